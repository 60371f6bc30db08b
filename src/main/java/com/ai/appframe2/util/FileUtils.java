/*
 * Static helpers for reading and writing whole files, listing files under a directory, detecting
 * Chinese text and turning a file path into a dotted class name. The recursive listers walk
 * breadth-first, using a list as a queue of directories. Each pass lists the head directory,
 * appends its subdirectories to the tail and collects matching files, so shallower files come
 * first. The non-recursive listers look only at direct children. The array variants delegate to
 * their List counterparts.
 */
package com.ai.appframe2.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件的辅助工具
 */
public class FileUtils {
  /**
   * 读取文件，获得字节数组
   * 
   * @param filename
   * @return
   * @throws IOException
   */
  public static byte[] readFile(String filename) throws IOException {
    // Find out the length of the file
    File file = new File(filename);
    // The array is sized from the file length, and one read must fill it; e.g. 10 bytes expected
    // but 8 read throws with the message Only read 8 of 10.
    long len = file.length();

    // Create an array that's just the right size for the file's
    // contents
    byte[] data = new byte[(int) len];

    // Open the file
    FileInputStream fin = new FileInputStream(file);

    // Read all the bytes into the array
    int r = fin.read(data);
    if (r != len)
      throw new IOException("Only read " + r + " of " + len + " for "
          + file);
    fin.close();
    return data;
  }

  /**
   * 写文件
   * 
   * @param filename
   * @param data
   * @throws IOException
   */
  public static void writeFile(String filename, byte[] data)
      throws IOException {
    // Open the file
    FileOutputStream fout = new FileOutputStream(filename);

    // Write the bytes into the file
    fout.write(data);
    fout.close();
  }

  /**
   * 获得指定目录下的文件列表(含子目录)
   * 
   * @param directory
   * @return
   */
  public static String[] getFileList(String directory) {
    // A null postfix turns filtering off and returns every file at any depth.
    return getFileList(directory, null);
  }


  /**
 * 取得指定后缀的文件
 * @param directory 路径
 * @param postfix 后缀
 * @return
 */
public static String[] getFileList(String directory, String postfix) {
    ArrayList directList = new ArrayList();
    ArrayList allFileList = new ArrayList();

    // The postfix is trimmed, and a blank one also turns filtering off.
    if (postfix != null) {
      postfix = postfix.trim();
    }
    directList.add(new File(directory));
    File[] filelist = (File[]) null;
    String tmpPostfix = "";
    int index = 0;
    while (directList.size() > 0) {
      filelist = ((File) directList.get(0)).listFiles();
      // listFiles gives null for a missing path, a plain file or an unreadable directory, which is
      // then skipped; a bad root therefore yields an empty array.
      if (filelist != null) {
        for (int i = 0; i < filelist.length; i++) {
          if (filelist[i].isDirectory()) {
            directList.add(filelist[i]);
          } else if (filelist[i].isFile()) {
            if (postfix != null && postfix.length() != 0) {
              // The extension is the text after the last dot of the absolute path, compared
              // case-sensitively; e.g. /d/a.TXT does not match postfix txt.
              index = filelist[i].getAbsolutePath().lastIndexOf(".");
              if (index >= 0) {
                tmpPostfix = filelist[i].getAbsolutePath().substring(
                    index + 1);
                if (tmpPostfix.equals(postfix)) {
                  allFileList.add(filelist[i].getAbsolutePath());
                }
              }
            } else {
              allFileList.add(filelist[i].getAbsolutePath());
            }
          }
        }
      }
      directList.remove(0);
    }
    return (String[]) allFileList.toArray(new String[0]);
  }
  /**
 * 取得指定后缀名的文件列表
 * @param directory 路径
 * @param postfixs 后缀数组
 * @param isAbsolute 是否包含完整路径
 * @return 文件列表
 * @throws Exception
 */
public static List getSubFileList(String directory,
      String[] postfixs, boolean isAbsolute) throws Exception {
    File parent = new File(directory);
    // Cutting dirLen + 1 characters also drops the separator after the root; e.g. root /data and
    // file /data/a/b.txt give the relative path a/b.txt.
    int dirLen = parent.getAbsolutePath().length();

    List directList = new ArrayList();
    List allFileList = new ArrayList();

    directList.add(parent);
    File[] filelist = (File[]) null;
    while (directList.size() > 0) {
      filelist = ((File) directList.get(0)).listFiles();
      if (filelist != null) {
        for (int i = 0; i < filelist.length; i++) {
          if (filelist[i].isDirectory()) {
            directList.add(filelist[i]);
          } else if (filelist[i].isFile()) {
            String absolutePath = filelist[i].getAbsolutePath();
            String relativePath = absolutePath
                .substring(dirLen + 1);
            String filePath = absolutePath;
            if (!isAbsolute) {
              filePath = relativePath;
            }

            // A null or empty postfix array keeps every file. Otherwise a file is added once, on
            // the first postfix it matches, and a dot is prefixed, so txt matches b.txt but not
            // btxt.
            if (postfixs == null || postfixs.length == 0) {
              allFileList.add(filePath);

            } else {
              for (int j = 0; j < postfixs.length; j++) {
                if (filePath.endsWith("." + postfixs[j])) {
                  allFileList.add(filePath);
                  break;
                }
              }
            }
          }
        }
      }
      directList.remove(0);
    }
    return allFileList;
  }
  /**
 * 取得指定文件名的文件列表
 * @param directory 路径
 * @param suffixs 后缀名称
 * @param isAbsolute 是否包含完整路径
 * @return 文件列表
 * @throws Exception
 */
public static List getSubFileListByName(String directory,
      String[] suffixs, boolean isAbsolute) throws Exception {
    File parent = new File(directory);
    int dirLen = parent.getAbsolutePath().length();

    List directList = new ArrayList();
    List allFileList = new ArrayList();

    directList.add(parent);
    File[] filelist = (File[]) null;
    while (directList.size() > 0) {
      filelist = ((File) directList.get(0)).listFiles();
      if (filelist != null) {
        for (int i = 0; i < filelist.length; i++) {
          if (filelist[i].isDirectory()) {
            directList.add(filelist[i]);
          } else if (filelist[i].isFile()) {
            String absolutePath = filelist[i].getAbsolutePath();
            String relativePath = absolutePath
                .substring(dirLen + 1);
            String filePath = absolutePath;
            if (!isAbsolute) {
              filePath = relativePath;
            }

            if (suffixs == null || suffixs.length == 0) {
              allFileList.add(filePath);

            } else {
              for (int j = 0; j < suffixs.length; j++) {
                // No dot is prefixed here; the suffix is matched against the end of the path as
                // given, so b.txt, .txt and txt all match a/b.txt.
                if (filePath.endsWith(suffixs[j])) {
                  allFileList.add(filePath);
                  break;
                }
              }
            }
          }
        }
      }
      directList.remove(0);
    }
    return allFileList;
  }
  /**
   * Array form of getSubFileList, with the same filtering and breadth-first order.
   */
  public static String[] getSubFileArray(String directory,
      String[] postfixs, boolean isAbsolute) throws Exception {
    List allFileList = getSubFileList(directory, postfixs, isAbsolute);

    return (String[]) allFileList.toArray(new String[0]);
  }
    public static String[] getSubFileArrayByName(String directory,
            String[] suffixs, boolean isAbsolute) throws Exception {
        List allFileList = getSubFileListByName(directory, suffixs, isAbsolute);

        return (String[]) allFileList.toArray(new String[0]);
    }

  public static List getFileList(String directory, String[] postfixs,
      boolean isAbsolute) throws Exception {

    // Looks only at the direct children of the directory, and subdirectories are neither entered
    // nor returned; relative paths and postfix matching follow getSubFileList.
    int dirLen = new File(directory).getAbsolutePath().length();

    List allFileList = new ArrayList();
    File[] filelist = (File[]) null;

    filelist = new File(directory).listFiles();
    if (filelist != null) {
      for (int i = 0; i < filelist.length; i++) {

        if (filelist[i].isFile()) {
          String absolutePath = filelist[i].getAbsolutePath();
          String relativePath = absolutePath
              .substring(dirLen + 1);
          String filePath = absolutePath;
          if (!isAbsolute) {
            filePath = relativePath;
          }
          if (postfixs == null || postfixs.length == 0) {
            allFileList.add(filePath);

          } else {
            for (int j = 0; j < postfixs.length; j++) {
              if (filePath.endsWith("." + postfixs[j])) {
                allFileList.add(filePath);
                break;
              }
            }
          }
        }
      }
    } else {
      // A missing or unreadable directory gives an empty list instead of an exception.
      return allFileList;
    }

    return allFileList;
  }
  public static List getFileListByName(String directory, String[] suffixs,
      boolean isAbsolute) throws Exception {

    // Non-recursive counterpart of getSubFileListByName: direct child files only, with suffixes
    // matched without an added dot.
    int dirLen = new File(directory).getAbsolutePath().length();

    List allFileList = new ArrayList();
    File[] filelist = (File[]) null;

    filelist = new File(directory).listFiles();
    if (filelist != null) {
      for (int i = 0; i < filelist.length; i++) {

        if (filelist[i].isFile()) {
          String absolutePath = filelist[i].getAbsolutePath();
          String relativePath = absolutePath
              .substring(dirLen + 1);
          String filePath = absolutePath;
          if (!isAbsolute) {
            filePath = relativePath;
          }
          if (suffixs == null || suffixs.length == 0) {
            allFileList.add(filePath);

          } else {
            for (int j = 0; j < suffixs.length; j++) {
              if (filePath.endsWith(suffixs[j])) {
                allFileList.add(filePath);
                break;
              }
            }
          }
        }
      }
    } else {
      return allFileList;
    }

    return allFileList;
  }
  public static String[] getFileArray(String directory,
      String[] postfixs, boolean isAbsolute) throws Exception {
    List allFileList = getFileList(directory, postfixs, isAbsolute);

    return (String[]) allFileList.toArray(new String[0]);
  }
  /**
   * 
   * @param directory  完整路径
   * @param suffixs 后缀名称
   * @param isAbsolute 是否需要完整路径
   * @return
   * @throws Exception
   */
  public static String[] getFileArrayByName(String directory, String[] suffixs,
      boolean isAbsolute) throws Exception {
    List allFileList = getFileListByName(directory, suffixs, isAbsolute);

    return (String[]) allFileList.toArray(new String[0]);
  }
  public static void writeFile(String fileName, String content)
      throws Exception {
    File file = new File(fileName);
    File parent = file.getParentFile();
    // Missing parent directories are created first; a bare file name has no parent and is written
    // relative to the working directory.
    if (parent != null && !parent.exists()) {
      parent.mkdirs();
    }
    PrintWriter pw = null;
    try {

      // PrintWriter over FileOutputStream encodes with the platform default charset and replaces
      // any existing content.
      pw = new PrintWriter(new FileOutputStream(file));
      pw.write(content);
    } finally {
      if (pw != null) {
        pw.flush();
        pw.close();
      }
    }
  }
  public static void writeFile(String fileName, String[] content)
      throws Exception {
    StringBuffer sb = new StringBuffer();
    // Every element, including the last, is followed by CRLF; e.g. the array a, b becomes a, CRLF,
    // b, CRLF.
    for (int i = 0; i < content.length; i++) {
      sb.append(content[i]).append("\r\n");
    }
    FileUtils.writeFile(fileName, sb.toString());
  }
  /**
   * 检验文件时候有中文
   * @param aFile 文件
   * @return 是否有中文
   * @throws Exception
   */
  public static boolean isContainChinese(File aFile) throws Exception {
        FileInputStream fin=null;   //文件输入流
        InputStreamReader isr=null; //输入流读取器
        BufferedReader br=null;    //缓冲读取器
        try {
            fin = new FileInputStream(aFile);
            // Decoding uses the platform default charset, so the result depends on that charset
            // matching the file's encoding.
            isr = new InputStreamReader(fin);
            br = new BufferedReader(isr);
            String s = null;
            while ((s = br.readLine()) != null) {  
                // Returns true as soon as any line holds a character in the CJK Unified Ideographs
                // range U+4E00 to U+9FA5; the finally block closes the reader chain either way.
                Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]");
                Matcher m = p.matcher(s);
                if (m.find())
                    return true;
            }
            return false;
        } finally {
            if (br != null) {
                br.close();
            }
            if (isr != null) {
                isr.close();
            }
            if (fin != null) {
                fin.close();
            }
        }
    }
  /**
   * 获得文件名类
   * @param filename 文件名
   * @param rootpath 根路径
   * @return 类名
   */
  public static String getClassName(String filename,String  rootpath)
  {
	  // Expects filename to begin with rootpath and strips that many characters without checking.
	  // The extension after the last dot is then removed.
	  filename=filename.substring(rootpath.length());
	  String packagename="";
      int index=-1;
      index=filename.lastIndexOf(".");
      if (index>=0)
      {
          filename=filename.substring(0,index);
      }
      // Only backslashes split segments, and empty segments are skipped; e.g.
      // C:\src\com\ai\Foo.java with root C:\src becomes \com\ai\Foo, then com.ai.Foo. Paths with
      // forward slashes stay one segment.
      while((index=filename.indexOf("\\"))>=0)
      {
          if (index>0)
          {
              if (packagename.length()>0)
                  packagename+=".";
              packagename+=filename.substring(0,index);
          }
          
          filename=filename.substring(index+1);
      }
      
      if (packagename.length()>0)
          packagename+=".";
      packagename+=filename;
      
      return packagename;
  }


}

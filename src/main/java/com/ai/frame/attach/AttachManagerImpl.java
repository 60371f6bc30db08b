/*
 * Stores, fetches, moves and deletes attachment files either on an FTP server or on the local
 * disk, chosen by SYS_ATTACH_SAVE_TYPE from AttachConfig.xml. Each file method first calls
 * initial(), which parses the config once into static fields, and most then call checkFileName()
 * to reject paths with a ".." segment. FTP branches open a fresh FTPAgent per call and close it in
 * finally, except downLoadFile and getUploadFileOutputStream, which park the agent in a per-thread
 * slot so the returned stream stays usable until closeServer() runs on the same thread. Any type
 * other than FTP, including WEB, goes through java.io under SYS_ATTACH_SAVE_PATH.
 */
package com.ai.frame.attach;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.AIThreadLocal;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.util.Encrypt;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.fileupload.AttachManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class AttachManagerImpl implements AttachManager {

    private static transient Log log = LogFactory.getLog(
			AttachManagerImpl.class);

    /**
     * Set when initial() starts; only a failure to read the config resets it to false, so the next
     * call retries.
     */
    private static boolean bInitial = false;
    private static String ATTACH_CONFIG = "AttachConfig.xml"; //附件的配置文件


    private static String SYS_ATTACH_SAVE_TYPE = null; //附件存放方式：FTP，WEB，或者FILE
    /**
     * initial() appends "/" to a non-empty value, e.g. "attach" becomes "attach/", and in WEB mode
     * prefixes the web application's real path.
     */
    private static String SYS_ATTACH_SAVE_PATH = null; //附件存放的路径

    private static String SYS_ATTACH_FTP_IP = null; //FTP服务器的IP FTP方式
    /**
     * Stays 21 when the config has no SYS_ATTACH_FTP_PORT entry.
     */
    private static int SYS_ATTACH_FTP_PORT = 21; //FTP服务器的端口 FTP方式
    private static String SYS_ATTACH_FTP_USERNAME = null; //FTP服务器的用户名 FTP方式
    /**
     * Holds the decrypted value, since initial() passes the configured text through
     * Encrypt.DoDecrypt.
     */
    private static String SYS_ATTACH_FTP_PSW = null; //FTP服务器的密码 FTP方式

    /**
     * Compared with equals against SYS_ATTACH_SAVE_TYPE, so the configured value must match
     * exactly, case included; FILE and WEB both take the non-FTP branches.
     */
    private static String FILE_FTP_SAVE = "FTP";
    private static String FILE_WEB_SAVE = "WEB";
    private static String FILE_FILE_SAVE = "FILE";



    /**
     * 把文件保存到一个位置
     *
     * @param fileItem FileItem 是文件上传组件返回的文件流
     * @param fileName String     文件名
     * @param paras Map           可选参数，具体参照AttachManager.java
     * @return Map                返回参数，具体定义见AttachManager.java
     * @throws Exception
     */
    @Override
    public Map saveFile(FileItem fileItem, String fileName, Map paras) throws Exception {
        initial();
        // Runs before any connection or disk write, so a name like "a/../b" throws without side
        // effects.
        checkFileName(fileName);
        
        //附件的保存方式有如下几种可能
        // 1、存储于ＦＴＰ服务器	 SYS_ATTACH_SAVE_TYPE == FTP   （1）
        // 2、存储于ＷＥＢ服务器  SYS_ATTACH_SAVE_TYPE == WEB    （2）
        // 3、保存在FILE  SYS_ATTACH_STYPE == FILE      （3）这种结果与（2）类似，所以与（2）合并，不需要另外写程序
        //    
        // 1、存储于ＦＴＰ服务器
        if (fileItem == null) {
            // A null item returns before any FTP connection is opened or directory created.
            return null;
        } else if (FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE)) {
            FTPAgent ftpagent = null;
            try {
                ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP,
                                        SYS_ATTACH_FTP_PORT,
                                        SYS_ATTACH_FTP_USERNAME,
                                        SYS_ATTACH_FTP_PSW);
                // FTPAgent.upload creates the remote parent folders before storing; a
                // SocketTimeoutException is only logged, while other exceptions propagate after
                // the finally block closes the agent.
                ftpagent.upload(SYS_ATTACH_SAVE_PATH + "/" + fileName,
                                fileItem.getInputStream());
            } catch (SocketTimeoutException e) {
                log.error(e);
            } finally {
                try {
                    // Close errors are swallowed so they cannot replace an exception already
                    // thrown by the upload.
                    if (null != ftpagent)
                        ftpagent.closeServer();
                } catch (Exception e) {
                }
            }
        } else {
            //把文件保存到指定目录下
            File targetFile = new File(SYS_ATTACH_SAVE_PATH + "/" + fileName);
            //首先检查文件夹是否存在，如果不存在，则创建
            File dirFile = targetFile.getParentFile();
            // mkdirs creates every missing level, e.g. all folders of "attach//docs/sub" for a
            // target "attach//docs/sub/a.txt".
            if (!dirFile.exists())
                dirFile.mkdirs();

            fileItem.write(targetFile);
        }
        // Both branches end here with null; no result map is built.
        return null;
    }

    /**
     * 删除文件
     *
     * @param fileName String 文件名
     * @return boolean true成功，false失败
     * @throws Exception
     */
    @Override
    public boolean deleteFile(String fileName) throws Exception {
    	//读入配置文件
    	initial();
    	checkFileName(fileName);
     // 1、存储于ＦＴＰ服务器
    	if (FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE)) {
    		FTPAgent ftpagent = null;
    		try {
    			ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP,
    					SYS_ATTACH_FTP_PORT,
    					SYS_ATTACH_FTP_USERNAME,
    					SYS_ATTACH_FTP_PSW);
    			// false when the server refuses, as for a missing file
    			return ftpagent.deleteFile(SYS_ATTACH_SAVE_PATH + "/" + fileName);
    		}finally{
    			try {
    				if (null != ftpagent)
    					ftpagent.closeServer();
    			} catch (Exception e) {
    			}
    		}
        }else{
        	// No separator is inserted because initial() already ends a non-empty save path with
        	// "/", e.g. "attach/" + "a.txt".
        	String fullFileName = SYS_ATTACH_SAVE_PATH+fileName;
        	File file = new File(fullFileName);
            // File.delete returns false rather than throwing when the file is missing or cannot be
            // removed.
            return file.delete();
        }
    }

    /**
     * 移动文件
     *
     * @param oldFileName String 原来的文件
     * @param newFileName String 新的文件
     * @return boolean true成功，false失败
     * @throws Exception
     */
    @Override
    public boolean moveFile(String oldFileName,String newFileName) throws Exception {

    	initial();
    	checkFileName(oldFileName);
    	checkFileName(newFileName);


        // Both names resolve under the same save path, so a move can also change subfolders, e.g.
        // "tmp/a.doc" to "docs/a.doc".
        String aTempFileName = SYS_ATTACH_SAVE_PATH + "/" + oldFileName;
        String destFileName = SYS_ATTACH_SAVE_PATH + "/" + newFileName;

        if (FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE)) {
            FTPAgent ftpagent = null;
            try {
                ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP,
                                        SYS_ATTACH_FTP_PORT,
                                        SYS_ATTACH_FTP_USERNAME,
                                        SYS_ATTACH_FTP_PSW);
                // renameFile first creates the destination's parent folders on the server.
                ftpagent.renameFile(aTempFileName,destFileName);
            } finally{
                try {
                    if (null != ftpagent)
                        ftpagent.closeServer();
                } catch (Exception e) {
                }
            }
        }else{

          File destDir = new File(destFileName).getParentFile();
          // Creates the destination folder first, since File.renameTo does not create missing
          // parents.
          if (!destDir.isDirectory()) {
              destDir.mkdirs();
          }

          File tmpFile = new File(aTempFileName);
          // A missing source is not an error; the rename is just skipped.
          if (tmpFile.exists()){
              boolean success = tmpFile.renameTo(new File(destFileName));
              if (success)
                    return true;
          }

        }

         // Reached after the FTP rename, when the source is absent, or when renameTo returns
         // false, so every path yields true.
         return true;
    }


    /**
     * 下载
     *
     * @param fileName String 文件名
     * @return InputStream 返回的输入流
     * @throws Exception
     */
    @Override
    public InputStream downLoadFile(String fileName) throws Exception {
        initial();
        checkFileName(fileName);
        // Releases any agent this thread still holds from an earlier stream before opening a new
        // one.
        closeServer();
        InputStream in = null;
        // 1、存储于ＦＴＰ服务器

        if (FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE)) {
           FTPAgent ftpagent = null;
           try {
               ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP,
                                       SYS_ATTACH_FTP_PORT,
                                       SYS_ATTACH_FTP_USERNAME,
                                       SYS_ATTACH_FTP_PSW);
                // The agent stays open after return because the stream reads over its connection;
                // the caller closes the stream and then calls closeServer on this thread.
                setFtpAgentToLocalThread(ftpagent);
                in = ftpagent.getInputStreamFromFtp(SYS_ATTACH_SAVE_PATH + "/" + fileName);
                return in;
            } catch (Throwable e) {
                //可能会导致内存泄露的问题,如果不调用返回的 inputStream 的 close 方法
                closeServer();
                // Any Throwable, including a refused connection in the FTPAgent constructor, ends
                // in null rather than an exception.
                return null;
            }
        } else {
            //3. 存储于FILE中
            try {
                in = new FileInputStream(SYS_ATTACH_SAVE_PATH + fileName);
                return in;
            } catch (Exception e) {
                // A missing or unreadable local file also yields null.
                return null;
            }
        }
    }

    /**
     * 得到上传文件的输出流
     * AttachManager 不负责关闭返回的输出流,需要由用户自己去关闭
     * @param fileName String 文件名
     * @return OutputStream 返回的输出流
     * @throws Exception
     */
    @Override
    public OutputStream getUploadFileOutputStream(String fileName) throws Exception {
        initial();
        checkFileName(fileName);
        // Releases any agent left from a previous stream on this thread.
        closeServer();
        OutputStream out = null;
        // 1、存储于ＦＴＰ服务器
        
        if (FILE_FTP_SAVE.equals(SYS_ATTACH_SAVE_TYPE)) {
           FTPAgent ftpagent = null;
           try {
               ftpagent = new FTPAgent(SYS_ATTACH_FTP_IP,
                                       SYS_ATTACH_FTP_PORT,
                                       SYS_ATTACH_FTP_USERNAME,
                                       SYS_ATTACH_FTP_PSW);
                // Kept in the thread slot so closeServer can release the connection once the
                // caller has closed the stream.
                setFtpAgentToLocalThread(ftpagent);
                out = ftpagent.getUploadFileOutputStream(SYS_ATTACH_SAVE_PATH + "/" + fileName);
                return out;
            } catch (Throwable e) {
                //可能会导致内存泄露的问题,如果不调用返回的 OutputStream 的 close 方法
                closeServer();
                return null;
            }
        } else {
            //3. 存储于FILE中
            try {
                // FileOutputStream creates or truncates the file but not its parent folders, so a
                // missing folder ends in null.
                out = new java.io.FileOutputStream(SYS_ATTACH_SAVE_PATH + fileName );
                return out;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 把文件保存到一个位置
     *
     * @param fileInputStream InputStream 文件流
     * @param fileName String     文件名
     * @param paras Map           可选参数，具体参照AttachManager.java
     * @return Map                返回参数，具体定义见AttachManager.java
     * @throws Exception
     */
    @Override
    public Map saveFile(InputStream fileInputStream, String fileName, Map paras) throws Exception {
        initial();
        return null;
    }

    /**
     * 把文件保存到一个位置
     *
     * @param fileOutputStream OutputStream 目标文件流
     * @param fileName String     文件名
     * @return Map                返回参数，具体定义见AttachManager.java
     * @throws Exception
     */
    @Override
    public Map saveFile(OutputStream fileOutputStream, String fileName) throws Exception {
        initial();
        return null;
    }
    
    //file names are relative to the attachment folder and may not step above it
    private static void checkFileName(String fileName) throws Exception {
        // A null name passes.
        if (fileName == null) return;
        // Splits on both / and \ so either separator counts; only a whole segment equal to ".."
        // after trim is rejected: "a/../b" and "a\ .. \b" throw, while "a..b" and "..x" pass.
        String[] parts = fileName.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i].trim()))
                throw new Exception("Invalid file name: " + fileName);
        }
    }

    //get filename from fullname
    private static String getFileName(String pFileName) throws Exception {
        try {
            // Uses whichever separator occurs later, e.g. "d/e\f.txt": '\' at 3, '/' at 1, so the
            // result is "f.txt"; a name without separators comes back unchanged.
            int aLastPos = pFileName.lastIndexOf('\\');
            int tmpLastPos = pFileName.lastIndexOf('/');
            if (tmpLastPos > aLastPos)
                aLastPos = tmpLastPos;
            if (aLastPos >= 0)
                pFileName = pFileName.substring(aLastPos + 1, pFileName.length());

            return pFileName;
        }
        catch (Exception ex) {
            // A null argument raises NullPointerException, which is logged and rethrown.
            log.error(ex.getMessage(),ex);
            throw ex;
        }
    }


    public static void initial() throws Exception {
        if (bInitial) return;
        // Set before parsing; only the config read failure below resets it, so an exception thrown
        // further down leaves the flag set and later calls return immediately.
        bInitial = true;

        SAXBuilder builder = new SAXBuilder(false);
        Document doc = null;
        try {
            // Any failure to locate or parse AttachConfig.xml becomes a localized file-not-found
            // message.
            doc = builder.build(AIRootConfig.getConfigInfo(ATTACH_CONFIG));
        } catch (Exception e) {
            bInitial = false;
            String msg = AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachManagerImpl.file_not_found");
            throw new Exception(msg);
        }
        Element root = doc.getRootElement();
        List childList = root.getChildren();
        // Each child's name attribute selects a setting and its trimmed text is the value; unknown
        // names are ignored and a repeated name keeps the last value.
        for (int i = 0; i < childList.size(); i++) {
            Element childItem = (Element) childList.get(i);
            String name = childItem.getAttributeValue("name");
            String value = childItem.getTextTrim();
            if ("SYS_ATTACH_SAVE_TYPE".equals(name))
                SYS_ATTACH_SAVE_TYPE = value;
            else if ("SYS_ATTACH_SAVE_PATH".equals(name)){
                SYS_ATTACH_SAVE_PATH = value;
                if (SYS_ATTACH_SAVE_PATH != null && !SYS_ATTACH_SAVE_PATH.equals("")){
                    SYS_ATTACH_SAVE_PATH = SYS_ATTACH_SAVE_PATH + "/";
                }
            }
            else if ("SYS_ATTACH_FTP_PORT".equals(name)){
                if (value != null){
                     // Integer.parseInt throws NumberFormatException on non-numeric text.
                     SYS_ATTACH_FTP_PORT = Integer.parseInt(value);
                }
            }
            else if ("SYS_ATTACH_FTP_IP".equals(name))
                SYS_ATTACH_FTP_IP = value;
            else if ("SYS_ATTACH_FTP_USERNAME".equals(name))
                SYS_ATTACH_FTP_USERNAME = value;
            else if ("SYS_ATTACH_FTP_PSW".equals(name)&& value != null){
                SYS_ATTACH_FTP_PSW =  Encrypt.DoDecrypt(value);
            }
        }

        // WEB mode needs the current HTTP request to resolve the web root, so the first initial()
        // call must happen on a request thread; e.g. real path "/srv/app" plus "/" plus "attach/"
        // gives "/srv/app/attach/".
        if (FILE_WEB_SAVE.equals(SYS_ATTACH_SAVE_TYPE)) {
        	if (SessionManager.getRequest() == null){
        		// The fallback path is set but the exception still propagates.
        		SYS_ATTACH_SAVE_PATH = "./";
        		String msg = AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachManagerImpl.location_not_found");
                throw new Exception(msg);
        	}else
        		SYS_ATTACH_SAVE_PATH = SessionManager.getRequest().getRealPath("/") + "/" + SYS_ATTACH_SAVE_PATH;
        }
    }

    /**
     * Only runs initial(), so a config problem surfaces as the thrown exception.
     */
    public static void main(String[] args) throws Exception {
        initial();
    }
    
    //每个线程保存自己的FTP连接,线程安全
    private static AIThreadLocal threadLocal = new AIThreadLocal();

    /**
     * 关闭FTP服务器,以后的文件操作也可能没有作用
     */
    @Override
    public void closeServer() throws Exception {
        try {
            // Does nothing when this thread holds no agent; every Throwable is swallowed, so
            // callers never see a close failure.
            FTPAgent ftp = (FTPAgent) threadLocal.get();
            if (ftp == null) return;
            ftp.closeServer();
            // Clearing the slot keeps a later closeServer or setFtpAgentToLocalThread from closing
            // the same agent twice.
            threadLocal.set(null);

        } catch (Throwable e) {
        }
    }

    /**
     * Closes the agent this thread held before, so replacing it never leaves an open connection
     * unreferenced.
     */
    private void setFtpAgentToLocalThread(FTPAgent ftp) throws Exception {
        FTPAgent tmp = (FTPAgent) threadLocal.get();
        if (tmp != null)
            tmp.closeServer();

        threadLocal.set(ftp);
    }
}

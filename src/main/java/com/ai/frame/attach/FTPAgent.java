/*
 * Wraps one commons-net FTPClient connection: each constructor connects, logs in and switches to
 * binary mode, and the instance then serves uploads, downloads, renames, deletes and folder
 * creation until closeServer() ends the session. Every remote path passes through convertString so
 * GB2312 names reach the server byte for byte. Methods that write to a path first call makeDirs on
 * its parent, which walks down creating each level and then steps back up. The connect timeout
 * comes from SYS_ATTACH_FTP_TIMEOUT in AttachConfig.xml, read once when the class loads.
 */
package com.ai.frame.attach;

import com.ai.appframe2.bo.SysdateManager;
import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 此工具包位于commons-net.jar中
 */
public class FTPAgent {
    private static transient Log log = LogFactory.getLog(
			FTPAgent.class);
    private static String ATTACH_CONFIG = "AttachConfig.xml"; //附件的配置文件
    /**
     * Milliseconds; the static block may overwrite it and getFTPClient applies it only when
     * greater than 0.
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 10000;
    
    /**
     * Null after closeServer or a failed connect; closeServer is the only method that checks it
     * for null.
     */
    FTPClient ftp = null;
    String ip = null;
    String user = null;
    String password = null;
    int port = 21 ;
    /**
     * Set in getFTPClient and used by closeServer to log how long the session lasted.
     */
    private long startTime = 0;
    
    static{
       String timeout = "";
       try{
            SAXBuilder builder = new SAXBuilder(false);
            Document doc = builder.build(AIRootConfig.getConfigInfo(ATTACH_CONFIG));     
            Element root = doc.getRootElement();
            List childList = root.getChildren();
            for (int i = 0; i < childList.size(); i++) {
                Element childItem = (Element) childList.get(i);
                String name = childItem.getAttributeValue("name");
                // Stops at the first SYS_ATTACH_FTP_TIMEOUT entry; with no such entry the value
                // stays 10000.
                if ("SYS_ATTACH_FTP_TIMEOUT".equals(name)){
                    timeout = childItem.getTextTrim();
                    DEFAULT_CONNECT_TIMEOUT = Integer.parseInt(timeout);
                    break;
                }
            }
        }catch(Throwable e){
            // A missing config or a non-numeric value falls back to 10000 ms.
            DEFAULT_CONNECT_TIMEOUT = 10000;
        }
    }
    
    /**
     * Keeps the default port 21.
     */
    public FTPAgent(String ip,
                    String user,
                    String password) throws Exception{
        this.ip = ip;
        this.user = user;
        this.password = password;
        ftp = getFTPClient();
        if (ftp == null)
            throw new Exception("Cannot connect to ftp server,please try again latter!");
    }
    
     public FTPAgent(String ip,int port,
                    String user,
                    String password) throws Exception{
        this.ip = ip;
        this.user = user;
        this.password = password;
        this.port = port ;
        ftp = getFTPClient();
        if (ftp == null)
            throw new Exception("Cannot connect to ftp server,please try again latter!");
    }
   
    /**
     * 重新得到FTPClient 的实例
     * 必须先关闭connection,然后再调用此命令 
     * @throws Exception
     */
    private void reOpen() throws Exception {
        // Starts a fresh connection and resets startTime; the previous client is replaced, not
        // closed, here.
        ftp = getFTPClient();
        if (ftp == null)
            throw new Exception("Cannot connect to ftp server,please try again latter!");   
    }
    /**
     * 关闭FTP服务器,以后的文件操作也可能没有作用
     */
    public void closeServer(){ 
    	//避免重复释放
    	if (ftp== null) return ;
        // Each step has its own catch, so a failed logout still lets disconnect run.
        try{ftp.structureMount("");}catch(Exception e){}
        try{ftp.logout();}catch(Exception e){}
        try {
            ftp.disconnect();
        } catch (Exception e) {
            log.error("Close FTP connection ERROR!" + e);
        }
        // Nulling the client makes a second closeServer a no-op.
        ftp = null;
        log.info("FTP operation cost time: " + (SysdateManager.getCurrentTimeMillis() -startTime));
    }

    /**
     * 进入文件夹中
     *
     * @param dir String
     * @throws Exception
     */
    public void setWorkingFolder(String dir) throws Exception {
        ftp.changeWorkingDirectory(convertString(dir));
    }

    /**
     * 递归创建文件夹
     * @param dir String 文件夹的名字，如/a/b/c
     * @throws Exception
     */
    public void makeDirs(String dir) throws Exception {
        if (dir == null) return;
        // StringTokenizer skips empty tokens, so "/a//b/" yields a and b.
        StringTokenizer st = new StringTokenizer(dir, "/");
        //首先进入绝对路径
        if (dir.startsWith("/")) ftp.changeWorkingDirectory("/");
        // For "a/b": mkdir a, cd a, mkdir b, cd b, so i is 2 and two cdup calls return to the
        // starting folder.
        int i = 0;
        while (st.hasMoreElements()) {
            String tmp = (String) st.nextToken();
            if (tmp.equals("")) continue;           
            try {
                // FTPClient reports a refused mkdir, such as for an existing folder, as a false
                // return rather than an exception, so the walk continues.
                ftp.makeDirectory(convertString(tmp));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ftp.changeWorkingDirectory(convertString(tmp));
                // Counts calls that did not throw; changeWorkingDirectory reports a refusal by
                // returning false, which still increments it.
                i++;
            } catch (Exception e) {

            }
        }

        //最后回到原来的目录
        for (int k = 0; k < i; k++)
            ftp.cdup();
    }

    /**
     * 删除文件
     *
     * @param folderName String 文件名
     * @throws Exception
     */
    public void deleteFolder(String folderName) throws Exception {
        // Sends DELE, which removes a file; the reply code is ignored.
        ftp.dele(convertString(folderName));
    }

    /**
     * 重命名文件
     *
     * @param oldFileName String 旧文件名
     * @param newFileName String 新文件名
     * @throws Exception
     */
    public void renameFile(String oldFileName, String newFileName) throws
            Exception {
        //首先递归创建新文件可能用到的目录
        int index = newFileName.lastIndexOf("/");
        // e.g. "docs/sub/x.doc" creates docs/sub first; a name without "/" skips folder creation.
        if (index > -1) {
            String folder = newFileName.substring(0, index);
            makeDirs(folder);
        }
        ftp.rename(convertString(oldFileName), convertString(newFileName));
    }

    /**
     * 删除文件
     *
     * @param fileName String 文件名
     * @throws Exception
     */
    public boolean deleteFile(String fileName) throws Exception {
        return ftp.deleteFile(convertString(fileName));
    }

    /**
     * 下载文件到本地目录
     *
     * @param ftpFileName String ftp的原始文件
     * @param localFileName String 本地生成的文件名
     */
    public void downFileFromFtp2Local(String ftpFileName, String
                                      localFileName) {
        try {
            // Copies in 1024-byte chunks until read returns -1.
            byte[] buff = new byte[1024];
            InputStream in = getInputStreamFromFtp(ftpFileName);
            if (in == null){
                String msg = AppframeLocaleFactory.getResource("com.ai.frame.attach.FTPAgent.file_not_exist");
                throw new Exception(msg);
            }
            BufferedInputStream dataInput = new BufferedInputStream(in);

            FileOutputStream outfile = new FileOutputStream(localFileName);
            int n;
            while ((n = dataInput.read(buff)) > 0)
                outfile.write(buff, 0, n);
       
            dataInput.close();
            
            outfile.close();

            return;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing remote file, prints the stack trace and ends the
            // whole JVM with status 1.
            System.exit(1);
        }
    }

    /**
     * 得到ftp的输入流
     * @param ftpFileName String      要下载的FTP文件
     * @return InputStream
     */
    public InputStream getInputStreamFromFtp(String ftpFileName) throws Exception {
         // commons-net returns null when the transfer cannot start, e.g. for a missing file; the
         // stream reads over this agent's connection, so it must be read and closed before
         // closeServer.
         return ftp.retrieveFileStream(convertString(ftpFileName));
    }
    

    /**
     * 上传一个本地文件到FTP
     *
     * @param ftpFileName String FTP本地文件名
     * @param localFileName String 本地文件名
     * @throws Exception
     */
    public void upload(String ftpFileName, String localFileName) throws
            Exception {
        FileInputStream sendfile = new FileInputStream(localFileName);
        // Delegates to the stream overload, which creates remote parent folders first.
        upload(ftpFileName,sendfile);
    }
    
    /**
     * 上传一个输入流到FTP
     *
     * @param ftpFileName String FTP本地文件名
     * @param sendfile InputStream 要上传的输入流
     * @throws Exception
     */
    public void upload(String ftpFileName, InputStream sendfile) throws
            Exception {
        //首先递归创建新文件可能用到的目录
        int index = ftpFileName.lastIndexOf("/");
        if (index > -1) {
            String folder = ftpFileName.substring(0, index);
            makeDirs(folder);
        }
        // storeFile reads the stream to its end over the data connection.
        ftp.storeFile(convertString(ftpFileName), sendfile);

    }
    /**
     * 得到上传文件的输出流，
     * 调用完返回的 OutputStream 后需要调用 FTPAgent 的 closeServer 方法
     *
     * @param ftpFileName String FTP本地文件名
     * @return OutputStream 返回的输出流
     * @throws Exception
     */
    public OutputStream getUploadFileOutputStream(String ftpFileName) throws
            Exception {
        //首先递归创建新文件可能用到的目录
        int index = ftpFileName.lastIndexOf("/");
        if (index > -1) {
            String folder = ftpFileName.substring(0, index);
            makeDirs(folder);
        }
        // storeFileStream returns null if the server refuses the transfer.
        return ftp.storeFileStream(convertString(ftpFileName));
    }

    private String convertString(String str) throws Exception {
        // A null path becomes the empty string.
        if (str == null) return "";
        // Encodes to GB2312 bytes, then maps each byte to one ISO-8859-1 char, so FTPClient's
        // default ISO-8859-1 control encoding sends those GB2312 bytes unchanged; ASCII names such
        // as "a.txt" come out the same.
        return new String(str.getBytes("GB2312"), "iso-8859-1");
    }

    //取得FTPClient的实例
    private FTPClient getFTPClient(){
        // Resets the session start used by closeServer's timing log.
        startTime = SysdateManager.getCurrentTimeMillis();
        log.info("Start to get new FTPClient!"); 
        // Assigns the field directly, so the closeServer call below can disconnect this client on
        // failure.
        ftp = new FTPClient();
        try {
            // A timeout of 0 or less keeps commons-net's default socket and read timeouts.
            if (DEFAULT_CONNECT_TIMEOUT > 0){
                ftp.setSocketFactory(new AISocketFactoryTimeOut(DEFAULT_CONNECT_TIMEOUT));
                ftp.setDefaultTimeout(DEFAULT_CONNECT_TIMEOUT);
            }
            
            ftp.connect(ip,port);
            ftp.login(user, password);
            //以二进制方式传输文件
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            log.info("Get new FTPClient OK!");
          return ftp;
        }
        catch (Exception e) {
            log.error("Get new FTPClient ERROR: " + e ,e);
            // closeServer disconnects the half-open client and nulls the field; the null return
            // makes the constructors throw.
            closeServer();
            return null;
        }
    }

    public static void main(String[] arg) {
    	try{
            // Connects to a local test server, creates the folder and closes; the exit code is 0
            // on success and 1 on failure.
            FTPAgent f = new FTPAgent("127.0.0.1",21,"demo","demo");
            f.makeDirs("/zzz_tmp//");
            f.closeServer();
            System.exit(0);
            
    	}catch(Exception e ){
    	    System.exit(1);
        } 
    }
    
}

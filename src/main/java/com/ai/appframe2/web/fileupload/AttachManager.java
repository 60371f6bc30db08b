package com.ai.appframe2.web.fileupload;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * Storage back end for uploaded attachments. Implementations choose where files are written,
 * moved, deleted and read from.
 */
public interface AttachManager {


    /**
     * 存储到系统,子类实现 
     * 
     * @param fi
     * @param tempPath
     * @param map
     * @throws Exception
     */
    public Map saveFile(FileItem fi, String tempPath,Map map) throws Exception;

    /**
     * Same as the FileItem variant, but reads the content from a raw stream.
     */
    public Map saveFile(InputStream in, String tempPath,Map map) throws Exception;


    
    public Map saveFile(OutputStream out, String tempPath) throws Exception;
    

    /**
     * 删除文件
     * 
     * @param filePath
     * @throws Exception
     */
    public boolean deleteFile(String filePath) throws Exception;

    /**
     * 移动文件
     * 
     * @param newPath
     * @param oldPath
     * @throws Exception
     */
    public boolean moveFile(String newPath, String oldPath) throws Exception;

    /**
     * 下载文件
     * 
     * @param filePath
     * @throws Exception
     */
    public InputStream downLoadFile(String filePath) throws Exception;
    
    /**
     * 获取文件输出流
     * 
     * @param fileName
     * @throws Exception
     */
    public OutputStream getUploadFileOutputStream(String fileName) throws Exception;

    /**
     * Closes the back end's connection. Call it once the other operations are finished.
     */
    public void closeServer() throws Exception;

}

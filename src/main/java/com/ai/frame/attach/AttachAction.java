/*
 * Handles attachment upload, commit, deletion and download for web pages, using an AttachManager
 * service together with the sys_attach and sys_busi_type tables. Uploads land in the shared
 * TMP_DIR under generated names carrying a "(id)" tag. saveAttach or saveTmpFile later move those
 * files into the save path looked up for a business type code, and they add or remove the matching
 * database rows. doDownload searches that save path first, then TMP_DIR, and strips the "(id)" tag
 * from the name offered to the browser. The request handlers and saveTmpFile close the service in
 * a finally block.
 */
package com.ai.frame.attach;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.CustomProperty;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.appframe2.web.fileupload.ApacheUploadTool;
import com.ai.appframe2.web.fileupload.AttachManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 上传文件的Action
 */
public class AttachAction extends BaseAction {
    private transient static Log log = LogFactory.getLog(AttachAction.class);

    /**
     * Staging directory prefix shared by upload, commit and download; it ends with a slash, so
     * names are appended directly, as in TMP_DIR + "a(7).doc".
     */
    private static String TMP_DIR = "/tmpUpload/";
    /**
     * Service name that each method looks up through ServiceFactory on every call rather than
     * keeping it in a field.
     */
    private static String ATTACH_SERVICE = "com.ai.appframe.service.AttachManager";

    public AttachAction() {
    }

    /**
     * 上传附件，文件列表从参数里获取，然后把生成的虚拟文件名返回给页面。
     * - 将文件保存到临时目录
     * - 返回原文件名和虚拟文件名
     * @param request
     * @param response
     * @throws Exception
     */
    public void doUpload(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Collects FLAG, MSG and the two name lists for both the success reply and the failure
        // reply.
        CustomProperty aCp = CustomProperty.getInstance();
        AttachManager attachManager = (AttachManager) ServiceFactory.getService(ATTACH_SERVICE);
        try {
            /**
             * 获取上传文件，自动生成唯一文件名，保存到临时目录
             */
            Object[] obj = ApacheUploadTool.getUploadFileInfo(request);
            // Element 0 holds the uploaded FileItems and element 1 the other form parameters,
            // which are passed through unchanged to saveFile.
            List fileList = (List) obj[0];
            Map paras = (Map) obj[1];

            // An empty upload is turned into an exception so the catch block reports it with FLAG
            // N like any other failure.
            if (fileList == null || fileList.size() == 0) { // 没有找到文件
                String msg = AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachAction.nofile_to_upload");
                throw new Exception(msg);
            }

            String aFileNameList = "";
            String aVirtualFileName = "";
            for (int i = 0; i < fileList.size(); i++) {
                FileItem item = (FileItem) fileList.get(i);

                String fileName = fixFileName(item.getName()); // 附件名称要截掉前面的路径
                log.info("Size of the attach <<" + fileName + ">> is " + item.getSize());

                //	 生成新文件名
                long newId = SessionManager.getRemoteDataStore().getNewId("ATTACH_VIRT_FILE_NAME");
                // A sequence id keeps names unique. "my report.v2.doc" with id 15 becomes
                // "my_report(15)" here and "my_report(15).v2.doc" once the suffix is added,
                // because both splits use the first dot. A name without a dot gets an empty
                // suffix, as in "readme(15).". The "(15)" tag is what doDownload removes again.
                String newFileName = StringUtils.substringBefore(fileName, ".") + "(" + newId + ")";
                newFileName = newFileName.replace(' ', '_');// 空格替换为下划线

                String aFileType = StringUtils.substringAfter(fileName, "."); // 文件后缀名
                newFileName = newFileName + "." + aFileType;

                // 保存文件到磁盘
                attachManager.saveFile(item, TMP_DIR + newFileName, paras);

                // 生成返回文件名，多个文件时用逗号拼接
                if (i == 0) {
                    // Both lists are comma-joined in upload order so the page can pair the i-th
                    // original name with the i-th stored name, for example "a.doc,b.doc" with
                    // "a(15).doc,b(16).doc".
                    aFileNameList = fileName;
                    aVirtualFileName = newFileName;
                }
                else {
                    aFileNameList += "," + fileName;
                    aVirtualFileName += "," + newFileName;
                }

            }

            // 返回结果给页面
            String resultMsg = AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachAction.upload_sucess");
            aCp.set("FLAG", "Y");
            aCp.set("MSG", resultMsg);
            aCp.set("FILE_NAME_LIST", aFileNameList);
            aCp.set("VIRTUAL_FILE_NAME_LIST", aVirtualFileName);

            ApacheUploadTool.showFileUploadMsg(response, aCp);

        }
        catch (Exception ex) {
            // Files saved before the failure stay in TMP_DIR. The page still receives FLAG N with
            // the message, and the exception is rethrown so the caller sees it too.
            String resultMsg = AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachAction.upload_failed");
            aCp.set("FLAG", "N");
            aCp.set("MSG", resultMsg + "：" + ex.getMessage());
            ApacheUploadTool.showFileUploadMsg(response, aCp);
            throw ex;
        }
        finally {
            // Runs on success and on failure alike, so the service is closed after every upload
            // attempt.
            attachManager.closeServer();
        }
    }

    /**
     * 提交保存
     *　- 更新文件的物理位置
     *  - 保存附件数据
     *  
     * @param request
     * @param response
     * @throws Exception
     */
    public void saveAttach(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws Exception {

        AttachManager attachManager = (AttachManager) ServiceFactory.getService(ATTACH_SERVICE);
        try {
            /* 将传递进来的参数进行分解 */
            String pFilePath = HttpUtil.getParameter(request, "pFilePath");

            /* 从请求中读取数据容器 */
            java.io.InputStream in = request.getInputStream();
            // The request body carries serialized data containers; only the first column of the
            // first list is read, and dcs[0] alone decides which file operation runs.
            DataContainerList[] dcLists = HttpUtil.getDataContainerLists(in, null);
            DataContainerInterface[] dcs = dcLists[0].getColDataContainerInterface(0);

            /* 根据记录状态，把临时目录中的文件移动到存放目录，或删除存放目录中的文件 */
            long newID = 0;
            // New record: a table-specific id is assigned, and the staged file moves from TMP_DIR
            // into pFilePath under the same name.
            if (dcs[0].isNew()) { // 场景：用户添加了一个文件
                String tableName = dcs[0].getObjectType().getMapingEnty();
                newID = SessionManager.getRemoteDataStore().getNewId(tableName);
                dcs[0].set("ATTACH_ID", "" + newID);

                String newFileName = dcs[0].getAsString("FILE_NAME");
                attachManager.moveFile(TMP_DIR + newFileName, pFilePath + "/" + newFileName);

            }
            else if (dcs[0].isDeleted()) {

                String FileName = dcs[0].getAsString("FILE_NAME");
                attachManager.deleteFile(pFilePath + "/" + FileName);
            }
            else if (dcs[0].isModified()) {
                // Modified record: the file is swapped only when FILE_NAME changed, by deleting
                // the old stored file and moving the new one in from TMP_DIR. An unchanged name
                // leaves the files alone.
                String oldFileName = (String) dcs[0].getOldObj("FILE_NAME");
                String newFileName = dcs[0].getAsString("FILE_NAME");
                if (!oldFileName.equals(newFileName)) {
                    attachManager.deleteFile(pFilePath + "/" + oldFileName);
                    attachManager.moveFile(TMP_DIR + newFileName, pFilePath + "/" + newFileName);
                }
            }

            String AttachName = dcs[0].getAsString("NAME");
            //情况统计处理
            String retStr = null;
            CustomProperty cp = CustomProperty.getInstance();
            // The message choice repeats the state checks. Anything neither new nor modified,
            // including a deleted record, gets the delete message, and only the add message
            // carries the new id.
            if (dcs[0].isNew()) {
                retStr = AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachAction.add_file_success", new String[] { AttachName, String.valueOf(newID) });
            }
            else if (dcs[0].isModified()) {
                retStr = AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachAction.mod_file_success", new String[] { AttachName });
            }
            else {
                retStr = AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachAction.del_file_success", new String[] { AttachName });
            }
            cp.set("retValue", retStr);

            //最后保存数据
            SessionManager.getRemoteDataStore().save(SessionManager.getUser(), dcs);
            // The reply is sent only after the save succeeds. Files are moved or deleted before
            // the records are saved, so a failing save leaves those file changes in place and the
            // reply becomes "F" followed by the exception message.
            HttpUtil.showInfo(response, cp);
        }
        catch (Exception ex) {
            CustomProperty cp = CustomProperty.getInstance();
            cp.set("retValue", "F" + ex.getMessage());
            HttpUtil.showInfo(response, cp);
            throw ex;
        }
        finally {
            attachManager.closeServer();
        }
    }

    /**
     * 删除指定路径下的文件
     * @param request
     * @param response
     * @throws Exception
     */
    public void deleteFile(HttpServletRequest request, HttpServletResponse response) throws Exception {

        AttachManager attachManager = (AttachManager) ServiceFactory.getService(ATTACH_SERVICE);
        try {
            /* 将传递进来的参数进行分解 */
            String pFilePath = HttpUtil.getParameter(request, "pFilePath");
            String pFileName = HttpUtil.getParameter(request, "pFileName");

            CustomProperty cp = CustomProperty.getInstance();
            // The boolean from deleteFile becomes "S" or "F"; the path is pFilePath joined to
            // pFileName with a slash.
            if (attachManager.deleteFile(pFilePath + "/" + pFileName)) {
                cp.set("retValue", "S");
            }
            else {
                cp.set("retValue", "F");
            }
            HttpUtil.showInfo(response, cp);
        }
        catch (Exception ex) {
            CustomProperty cp = CustomProperty.getInstance();
            cp.set("retValue", "F" + ex.getMessage());
            throw ex;
        }
        finally {
            attachManager.closeServer();
        }
    }

    /**
     * 下载附件。
     * - 先从业务存放目录查找，找不到再查临时目录
     * - 将文件内容写入响应
     * @param request   含文件名和业务代码
     * @param response  下载的输出
     */
    public void doDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {

        String aFileName = HttpUtil.getAsString(request, "FILE_NAME"); //文件名
        String aBusiType = HttpUtil.getAsString(request, "BUSI_TYPE"); //业务代码

        // When the business code is empty or unknown, the save path is "", so the first lookup is
        // for "/" + name.
        String fullName = getSavePathByBusiCode(aBusiType) + "/" + aFileName;
        AttachManager attachManager = (AttachManager) ServiceFactory.getService(ATTACH_SERVICE);

        try {
            InputStream in = attachManager.downLoadFile(fullName);
            // A null stream means the file was not found there; the service is closed before
            // retrying with the TMP_DIR copy, so files that are still only staged can be
            // downloaded as well.
            if (in == null) { //如果没有，找临时目录
                attachManager.closeServer();
                String tmpFileName = new StringBuilder(String.valueOf(TMP_DIR)).append(aFileName).toString();
                in = attachManager.downLoadFile(tmpFileName);
            }

            // When neither location has the file, the browser is redirected to a page under the
            // context path and nothing is streamed.
            if (in == null) { //如果还是没有，说明文件不存在
                attachManager.closeServer();
                String path = "/webframe/attach/fileNotFound.htm";
                response.sendRedirect(new StringBuilder(String.valueOf(request.getContextPath())).append(path).toString());
                return;
            }

            /**
             * 将文件写入响应。
             */
            response.reset(); //清除响应

            //处理下载文件名前面的路径
            int aSplashPos = StringUtils.lastIndexOf(aFileName, "\\") + 1; //去掉路径，取文件名
            // Only a backslash counts as a path separator here. With none, lastIndexOf gives -1,
            // the start becomes 0 and the whole name is kept.
            String aDwFileName = StringUtils.mid(aFileName, aSplashPos, aFileName.length());
            //去掉末尾序号
            int index1 = aDwFileName.lastIndexOf("(");
            int index2 = aDwFileName.lastIndexOf(")");
            // Strips the last "(...)" group added at upload: "my_report(15).doc" gives index1 9
            // and index2 12, leaving "my_report.doc". A "(" at position 0 is not stripped because
            // index1 must be positive.
            if ((index1 > 0) && (index2 > 0) && (index2 > index1)) {
                aDwFileName = aDwFileName.substring(0, index1) + aDwFileName.substring(index2 + 1, aDwFileName.length());
            }

            response.setContentType("application/x-msdownload");

            //URL转码，解决下载中文文件名乱问题
            String s = new StringBuilder("attachment;filename=").append(java.net.URLEncoder.encode(aDwFileName, "UTF-8")).toString();
            // URLEncoder with UTF-8 turns non-ASCII characters into percent escapes and spaces
            // into "+", so the name survives the header.
            response.addHeader("Content-Disposition", s);
            ServletOutputStream out = response.getOutputStream();

            BufferedOutputStream bos = new BufferedOutputStream(out);
            BufferedInputStream bis = new BufferedInputStream(in);
            byte[] buff = new byte[2048];
            int bytesRead;
            // Copies in 2048-byte chunks until read returns -1. Closing bos flushes its buffer and
            // closes the servlet output stream, and closing bis closes the stream from the
            // service.
            while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                bos.write(buff, 0, bytesRead);
            }

            bos.close();
            bis.close();

        }
        finally {
            // Closes the service on every path, including after the early closes above and on
            // exceptions; exceptions propagate because there is no catch.
            attachManager.closeServer();
        }

    }

    /**
     * 文件名称：去掉前面的路径
     * @param pFileName         含路径的文件名
     * @return                  不含路径的文件名
     */
    private static String fixFileName(String pFileName) throws Exception {
        try {
            // Uses whichever separator occurs last, so both Windows and Unix paths are cut:
            // "C:\docs\a.txt" gives position 7 and returns "a.txt". A name with no separator is
            // returned unchanged.
            int aLastPos = pFileName.lastIndexOf('\\');
            int tmpLastPos = pFileName.lastIndexOf('/');
            if (tmpLastPos > aLastPos) {
                aLastPos = tmpLastPos;
            }
            if (aLastPos >= 0) {
                pFileName = pFileName.substring(aLastPos + 1, pFileName.length());
            }
        }
        catch (Exception ex) {
            // A null name fails with NullPointerException, which is printed and then rethrown.
            ex.printStackTrace();
            throw ex;
        }

        return pFileName;
    }

    /**
     * 根据附件的业务代码自动查找需要保存的路径，末尾带"/"
     * 
     * @param busi_type
     * @return String
     */
    public static String getSavePathByBusiCode(String busi_type) throws Exception {

        if ((busi_type == null) || busi_type.equals(""))
            return "";

        String path = "";
        // Looks up SAVE_PATH through the bound :code parameter; only the first returned row is
        // used.
        String sql = "select SAVE_PATH from sys_busi_type where BUSI_TYPE_CODE= :code ";
        java.util.HashMap map = new java.util.HashMap();
        map.put("code", busi_type);
        DataContainerInterface[] dcs = SessionManager.getRemoteDataStore().retrieve(sql, map);
        if ((dcs != null) && (dcs.length > 0)) {
            path = dcs[0].getAsString("SAVE_PATH");
            if ((path == null) || path.equals("")) {
                return "";
            }
            else {
                // Appends a slash when the last character is not one, so "/data/att" becomes
                // "/data/att/". A null or empty code, a missing row or a blank SAVE_PATH all give
                // "".
                if (!path.substring(path.length() - 1, path.length()).equals("/")) {
                    path = new StringBuilder(String.valueOf(path)).append("/").toString();//没有/补上来
                }
            }

        }
        return path;
    }

    //for test only
    public static void main(String[] args) {
        try {
            // Runs saveTmpFile once with fixed arguments and prints any exception.
            AttachAction.saveTmpFile("1", "col", "filename", "cust.mgr.workproject");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将临时文件转入正式附件目录：首先删除列级别附件，然后移动文件，记录数据库
     * 
     * @param sheetId
     * @param columnName
     * @param fileName    
     * @param busi_type_code
     * @return boolean
     * @throws Exception
     */
    public static boolean saveTmpFile(String sheetId, String columnName, String fileName, String busi_type_code) throws Exception {
        // Always records a sys_attach row for the moved file.
        return saveTmpFile(sheetId, columnName, fileName, busi_type_code, true);
    }

    /**
    * 将临时文件转入正式附件目录：首先删除列级别附件，然后移动文件，记录数据库
    * 
    * @param sheetId
    * @param columnName 列名
    * @param fileName   带序号的文件名
    * @param busi_type_code 业务代码
    * @param recordDB 是否记录db
    * @return boolean
    * @throws Exception 
    */
    public static boolean saveTmpFile(String sheetId, String columnName, String fileName, String busi_type_code, boolean recordDB) throws Exception {
        AttachManager attachManager = (AttachManager) ServiceFactory.getService(ATTACH_SERVICE);
        try {
            //先删除此列的旧附件
            AttachAction.deleteAttach(busi_type_code, sheetId, columnName);

            // The column's earlier files and rows are removed first, so a null or empty fileName
            // only clears the column and returns true without moving anything.
            if ((fileName == null) || fileName.equals(""))
                return true;//说明清除了列的值

            // The file keeps its staged name when it is moved from TMP_DIR into the save path for
            // busi_type_code.
            String fullName = AttachAction.getSavePathByBusiCode(busi_type_code) + "/" + fileName;
            //把文件移动到附件目录里  
            attachManager.moveFile(TMP_DIR + fileName, fullName);

            //更新数据库
            if (recordDB) {
                // The new row stores the sheet id in BUSI_SHEET_ID and the column name in EXT1.
                // These are the keys that the three-argument deleteAttach matches on the next call
                // for the same column.
                String m_boName = "com.ai.frame.attach.SysAttach";
                DataContainer data = new DataContainer(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
                long newID = SessionManager.getRemoteDataStore().getNewId("SYS_ATTACH");
                data.set("ATTACH_ID", "" + newID);
                data.set("FILE_NAME", fileName);
                data.set("BUSI_TYPE_CODE", busi_type_code);
                data.set("BUSI_SHEET_ID", sheetId);
                data.set("EXT1", columnName);
                SessionManager.getRemoteDataStore().save(SessionManager.getUser(), new DataContainer[] { data });
            }
        }
        finally {
            attachManager.closeServer();
        }

        // Returns true whenever no exception escapes; failures of the move or the save propagate
        // after closeServer.
        return true;
    }

    /**
     * 单据删除时候也要删除附件表中记录，根据业务单据的字段删除某字段附件
     * 
     * @param aBusiTypeCode
     * @param aBusiSheetId
     * @param column_name
     * @return boolean
     * @throws Exception
     */
    public static boolean deleteAttach(String aBusiTypeCode, String aBusiSheetId, String column_name) throws Exception {
        boolean retValue = false;
        try {
            // Finds every row for this business type, sheet and column, using named parameters
            // bound from the map.
            String sql = "SELECT * from sys_attach" + " where BUSI_TYPE_CODE = :aBusiTypeCode " + " and BUSI_SHEET_ID = :aBusiSheetId " + " and EXT1 = :columnName ";
            java.util.HashMap map = new java.util.HashMap();
            map.put("aBusiTypeCode", aBusiTypeCode);
            map.put("aBusiSheetId", aBusiSheetId);
            map.put("columnName", column_name);
            DataContainer[] dcs = (DataContainer[]) SessionManager.getRemoteDataStore().retrieve(sql, map);
            AttachManager attachManager = (AttachManager) ServiceFactory.getService(ATTACH_SERVICE);

            if ((dcs != null) && (dcs.length > 0)) {
                String pFilePath = getSavePathByBusiCode(aBusiTypeCode);
                // Each row's stored file is deleted from the save path before any row is removed;
                // the rows are then removed together by one SQL delete that reuses the same
                // parameter map.
                for (int i = 0; i < dcs.length; i++) {
                    String fileName = dcs[i].getAsString("FILE_NAME");
                    //删除文件             
                    attachManager.deleteFile(pFilePath + "/" + fileName);
                    dcs[i].delete();
                }

                //执行sql删除记录
                sql = "delete from sys_attach" + " where BUSI_TYPE_CODE = :aBusiTypeCode " + " and BUSI_SHEET_ID = :aBusiSheetId" + " and EXT1 = :columnName ";
                SessionManager.getRemoteDataStore().execute(sql, map);
            }
        }
        catch (Exception e) {
            throw e;
        }
        // Returns true also when no row matched; errors surface only as exceptions.
        retValue = true;
        return retValue;
    }

    /**
     * 单据删除时候也要删除附件表中记录，不根据字段，一次删除所有附件
     * 
     * @param aBusiTypeCode
     * @param aBusiSheetId
     * @return boolean
     * @throws Exception
     */
    public static boolean deleteAttach(String aBusiTypeCode, String aBusiSheetId) throws Exception {
        boolean retValue = false;
        try {
            // Same as the column-level delete but without the EXT1 filter, so every attachment of
            // the sheet for this business type is removed, files first and then rows.
            String sql = "SELECT * from sys_attach" + " where BUSI_TYPE_CODE = :aBusiTypeCode " + " and BUSI_SHEET_ID = :aBusiSheetId ";
            java.util.HashMap map = new java.util.HashMap();
            map.put("aBusiTypeCode", aBusiTypeCode);
            map.put("aBusiSheetId", aBusiSheetId);
            DataContainer[] dcs = (DataContainer[]) SessionManager.getRemoteDataStore().retrieve(sql, map);
            AttachManager attachManager = (AttachManager) ServiceFactory.getService(ATTACH_SERVICE);

            if ((dcs != null) && (dcs.length > 0)) {
                String pFilePath = getSavePathByBusiCode(aBusiTypeCode);
                for (int i = 0; i < dcs.length; i++) {
                    String fileName = dcs[i].getAsString("FILE_NAME");
                    //删除文件             
                    attachManager.deleteFile(pFilePath + "/" + fileName);
                    dcs[i].delete();
                }

                //执行sql删除记录
                sql = "delete from sys_attach" + " where BUSI_TYPE_CODE = :aBusiTypeCode " + " and BUSI_SHEET_ID = :aBusiSheetId ";
                SessionManager.getRemoteDataStore().execute(sql, map);
            }
        }
        catch (Exception e) {
            throw e;
        }
        retValue = true;
        return retValue;
    }

}

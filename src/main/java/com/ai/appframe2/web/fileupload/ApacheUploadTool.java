/*
 * Parses multipart uploads and reports their progress through the HTTP session. getUploadFileInfo
 * creates a listener sized by the request content length, stores its stats under
 * FILE_UPLOAD_STATS, sets FILE_UPLOAD_FINISH to "N", parses the body with commons-fileupload and
 * splits the items into file items and form parameters, then sets the flag to "Y". doQueryStatus
 * reads those same session attributes, so it reports on an upload being parsed by another request
 * in that session, writing an HTML fragment with bar, sizes and times. showFileUploadMsg writes a
 * page that calls the parent window's killUpdate with the property object's XML.
 */
package com.ai.appframe2.web.fileupload;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.CustomProperty;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.missiondata.fileupload.MonitoredDiskFileItemFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ApacheUploadTool extends BaseAction {

    /**
     * 上传文件,并获取上传文件的内容及页面参数
     * 
     * @param request
     * @throws Exception
     */
    public static Object[] getUploadFileInfo(HttpServletRequest request) throws Exception
    {
        // Index 0 gets the list of FileItem objects and index 1 a map from field name to string
        // value.
        Object[] obj = new Object[2];

        /* 得到HTTP session */
        HttpSession session = request.getSession();
        try
        {
            /*
             * 监听本次上传状态
             */
            ApacheFileUploadListener listener = new ApacheFileUploadListener(request.getContentLength());

            /*
             * 设置状态变量，
             */
            session.setAttribute("FILE_UPLOAD_STATS", listener.getFileUploadStats());
            /*
             * 初始状态，文件上传没有完成
             */
            session.setAttribute("FILE_UPLOAD_FINISH", "N");

            /*
             * 使用apache文件上传工具获取文件
             */
            FileItemFactory factory = new MonitoredDiskFileItemFactory(listener);
            ServletFileUpload upload = new ServletFileUpload(factory);
            // The factory also serves as the progress listener, so this cast depends on the object
            // created just above.
            upload.setProgressListener((MonitoredDiskFileItemFactory) factory);
            // The whole body is read here; the listener's stats advance during this call, which is
            // what doQueryStatus observes.
            List items = upload.parseRequest(request);
            List FileLists = new ArrayList();
            HashMap ParamMap = new HashMap();

            Iterator i = items.iterator();
            while (i.hasNext())
            {
                FileItem fileItem = (FileItem) i.next();
                // A file input with an empty name, where nothing was chosen, is stored as a
                // parameter; for repeated field names the last value wins in ParamMap.
                if (fileItem.isFormField() || "".equals(fileItem.getName().trim()))
                {

                    String aParamName = fileItem.getFieldName();
                    String aParamValue = fileItem.getString();

                    ParamMap.put(aParamName, aParamValue);
                }
                else
                {
                    FileLists.add(fileItem);
                }
            }
            obj[0] = FileLists;
            obj[1] = ParamMap;

            /*
             * 此时表示文件上传已经被servlet收到了，FILE_UPLOAD_FINISH=Y
             * 标记页面应该等待了
             */
            session.setAttribute("FILE_UPLOAD_FINISH", "Y");
            return obj;
        }
        catch (Exception e)
        {
            // Any failure is rethrown with the localized upload error plus the original message;
            // FILE_UPLOAD_FINISH then stays "N".
            e.printStackTrace();
        	String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.fileupload.upload_file_error");
			throw new Exception(msg + "\n" + e.getMessage());
        }
    }

    /**
     * 查询页面的处理程序，根据页面传过来的参数查出上传的大小及时间等状态，显示在页面上
     * 
     * @param request
     * @param response
     * @throws java.io.IOException
     */
    public static void doQueryStatus(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        HttpSession session = request.getSession();

        /* Send a "No Cache" header so our status bar is always live */
        response.addHeader("Expires", "0");
        // These headers keep browsers and proxies from caching the status, so each poll shows
        // fresh figures.
        response.addHeader("Cache-Control", "no-store, no-cache, must-revalidate");
        response.addHeader("Cache-Control", "post-check=0, pre-check=0");
        response.addHeader("Pragma", "no-cache");

        response.setContentType(HttpUtil.getHtmlContentType());

        ApacheFileUploadListener.FileUploadStats fileUploadStats = (ApacheFileUploadListener.FileUploadStats) session
                .getAttribute("FILE_UPLOAD_STATS");

        String fileUploadFinish = (String) session.getAttribute("FILE_UPLOAD_FINISH");
        // Once parsing has finished only the waiting message is written, with no statistics.
        if ("Y".equals(fileUploadFinish)) {
            
        	String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.fileupload.upload_waiting");
        	response.getWriter().println("<b>"+msg+"......</b>");
            return;
        }

        
        // Without stats in the session the response carries headers only and an empty body.
        if (fileUploadStats != null)
        {
            long bytesProcessed = fileUploadStats.getBytesRead(); // 已经上传字节数
            long sizeTotal = fileUploadStats.getTotalSize();// 整个文件字节数
            // Rounded down, e.g. 250 of 1000 bytes gives floor(25.0) = 25.
            long percentComplete = (long) Math.floor(((double) bytesProcessed / (double) sizeTotal) * 100d);

            /* 已用时间（秒） */
            long timeSinceCreation = fileUploadStats.getElapsedTimeInSeconds();

            // The small epsilon keeps a zero elapsed time from dividing by zero; e.g. 500 bytes in
            // 10 s gives about 50 B/s, an estimated total of 1000/50 + 1 = 21 s and 11 s
            // remaining.
            double transferRate = bytesProcessed / (timeSinceCreation + .00001d); // 验证字节数/用时，即获得上传速度
            double estimatedTotalTime = (sizeTotal / (transferRate + .00001d)) + 1.0d; // 预计总耗时

            String uploadStatusMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.fileupload.upload_status");
            response.getWriter().println("<b>" + uploadStatusMsg+":</b><br/>");
            
            String fileSizeMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.fileupload.file_size_show", 
            		new String[]{String.valueOf(bytesProcessed),String.valueOf(sizeTotal)});
            // The bar and times appear only while bytes are still outstanding; when all are read
            // just the size and a completion line are shown.
            if (fileUploadStats.getBytesRead() != fileUploadStats.getTotalSize())
            {
                response.getWriter().println(
                        "<div class=\"prog-border\"><div class=\"prog-bar\" style=\"width: " + percentComplete + "%;\"></div></div>");
                response.getWriter().println(fileSizeMsg+"("+percentComplete+"%) <br/>");
                
                String timeMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.fileupload.time_show",
                		new String[]{formatTime(timeSinceCreation), 
                		formatTime(estimatedTotalTime),formatTime(estimatedTotalTime - timeSinceCreation)});
                response.getWriter().println(timeMsg+"。 <br/>");
            }
            else
            {
                // 文件大小
                response.getWriter().println(fileSizeMsg+"<br/>");
                
                //上传完成
                String endMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.fileupload.upload_end");
                response.getWriter().println(endMsg+"。<br/>");
                
            }

            // When all bytes are read, a saving message follows the completion text.
            if (fileUploadStats != null && fileUploadStats.getBytesRead() == fileUploadStats.getTotalSize()) {
                
            	String saveMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.fileupload.saving_file");
            	response.getWriter().println("<b>" + saveMsg + "......</b>");
            }
        }
    }


    /**
     * 页面最后展示部分，aCp是页面javascript参数对象
     * 
     * @param response
     * @param aCp
     * @throws Exception
     */
    public static void showFileUploadMsg(HttpServletResponse response, CustomProperty aCp) throws Exception
    {
        try
        {
            response.setContentType("text/html; charset=UTF-8");
            response.getWriter().print(HttpUtil.getHtmlContentType());
            // The property XML is placed inside a single-quoted JavaScript string passed to the
            // parent window's killUpdate on load.
            String result = "<html><head><script type='text/javascript'>" + "function killUpdate() { "
                    + "window.parent.killUpdate('" + aCp.toXmlString() + "');"
                    + " }</script></head><body onload='killUpdate()'></body></html>";
            response.getWriter().print(result);
        }
        catch (Exception ex)
        {
            throw ex;
        }

    }

    /**
     * Fractions are dropped by floor; e.g. 3725 s gives 1 hour 2 minutes 5 seconds, 125 s gives 2
     * minutes 5 seconds and 45 s only seconds.
     */
    private static String formatTime(double timeInSeconds)
    {
        long seconds = (long) Math.floor(timeInSeconds);
        long minutes = (long) Math.floor((double) timeInSeconds / (double) 60);
        long hours = (long) Math.floor((double) minutes / (double) 60);
        
        String minuteMsg=AppframeLocaleFactory.getResource("com.ai.appframe2.time_minute");
        String secondMsg=AppframeLocaleFactory.getResource("com.ai.appframe2.time_second");
        if (hours != 0)
        {
        	String hourMsg=AppframeLocaleFactory.getResource("com.ai.appframe2.time_hour");
            return hours + hourMsg+" " + (minutes % 60) + minuteMsg+" " + (seconds % 60) + secondMsg;
        }
        else
        {
            if ((minutes % 60) != 0)
            {
                return (minutes % 60) + minuteMsg+" " + (seconds % 60)+" " + secondMsg;
            }
            else
            {
                return (seconds % 60)+" " + secondMsg;
            }
        }
    }
}

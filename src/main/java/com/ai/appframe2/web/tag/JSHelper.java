/*
 * Writes script include tags for a tag type. processJS takes the list of script files from
 * JSConfig.properties, caches the loaded configuration in the cache manager, and passes each file
 * to writeScript. writeScript builds each tag once into a static map shared by all requests, and
 * uses a page-scope attribute so a file is written only once per page.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.util.ResourceUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

/**
 * 该类负责处理公司级的JS库文件
 * 逻辑较简单，请参考processJS方法
 */
public class JSHelper
{
    private static final String JS_PAGE_CONTEXT_NAME = "JS_PAGE_CONTEXT_NAME";
    private static final String SPLIT = "^";
    /**
     * Static cache from page key to the finished script tag, shared by all threads, so every
     * access is synchronized on it.
     */
    private static HashMap scriptMap = new HashMap();

    //根据标签类型，输出JSConfig.properties中配置的所有脚本文件
    public static void processJS(PageContext pageContext, HttpServletRequest request, String tag_type
    ) throws JspException
    {
        try
        {
            // Loads the configuration from the classpath only on the first miss and then stores it
            // under "JS"/"JSFile" for later calls.
            Object obj = SessionManager.getCacheManager().get("JS", "JSFile");
            if (obj == null)
            {
                obj = ResourceUtil
                        .loadPropertiesConfigurationFromClassPath("com/ai/appframe2/web/JSConfig.properties");
                SessionManager.getCacheManager().put("JS", "JSFile", obj);
            }
            PropertiesConfiguration pc = (PropertiesConfiguration) obj;
            // Splits the configured value on ";", and StringUtils.split drops empty entries, so
            // "a.js;;b.js" yields two files.
            String[] tmp = StringUtils.split(pc.getString(tag_type), ";");
            for(int i=0;i<tmp.length;i++)
            {
                writeScript(pageContext, request.getContextPath(), tmp[i]);
            }
        } catch (Exception ex)
        {
            // Any failure, including a load or write error, reaches the page as a JspException.
            throw new JspException(ex);
        }
    }

    

    /**
     * The key has the form "JS_PAGE_CONTEXT_NAME^" plus the file name; the page attribute stops a
     * second gf tag on the same page from writing the same file again.
     */
    public static void writeScript(PageContext pageContext, String pContextPath, String pJsFileName)
            throws Exception
    {
        //必需与dbform和其它区分开,所以要加前缀
        String jsKey = new StringBuilder(JS_PAGE_CONTEXT_NAME).append(SPLIT).append(pJsFileName).toString();
        //因为可以在一个jsp页面中有多个gf，所以需要这样判断
        if (StringUtils.isBlank((String) pageContext.getAttribute(jsKey)))        	
        {
            String jsStr=null;
            synchronized (scriptMap) {
            if(!scriptMap.containsKey(jsKey)){
            	// Any name that contains ".vbs" gets a VBScript tag, and every other name gets a
            	// JavaScript tag; the src is the context path followed directly by the file name,
            	// so "/app" with "/js/a.js" gives "/app/js/a.js".
            	if(jsKey.indexOf(".vbs")>0)
            	{
            		scriptMap.put(jsKey,
            				new StringBuilder("<script language=\"vbscript\" src=\"").append(pContextPath)
            				.append(pJsFileName).append("\" type=\"text/vbscript\"></script>").toString());
            	}else{
            		scriptMap.put(jsKey,
                            new StringBuilder("<script language=\"javascript\" src=\"").append(pContextPath)
                            .append(pJsFileName).append("\" type=\"text/javascript\"></script>").toString());
            	}
            }
            // The map key has no context path in it, so the stored tag keeps the context path from
            // the first call for that file.
            jsStr=(String)scriptMap.get(jsKey);      
            }
            pageContext.setAttribute(jsKey, jsStr);
            pageContext.getOut().println(jsStr);            
        }
    }
}

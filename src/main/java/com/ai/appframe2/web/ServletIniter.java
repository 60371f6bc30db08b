/*
 * Initializes the framework when the servlet starts. It configures Velocity to load templates from
 * the classpath and registers WEB-INF/classes and every entry under WEB-INF/lib as template search
 * paths. It then initializes modules and caches the JavaScript configuration. Failures in the path
 * setup are only printed, while a failure in module or JS setup is rethrown as a ServletException.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.util.ResourceUtil;
import com.ai.appframe2.util.resource.ClasspathResourceLoading;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.app.Velocity;

/** 
 * 描述:初始化框架的对象模型配置
 */
public class ServletIniter extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	private static transient Log log = LogFactory.getLog(ServletIniter.class);
	
	public void init() throws ServletException {
		super.init();
		try {
			//VELOCITY MOD					         
			Properties p = new Properties();
			
			p.put("resource.loader","class");
			p.put("class.resource.loader.class","org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			Velocity.init(p);
			if (log.isDebugEnabled())log.debug("Set the template resource loaded by classpath searching....");			 			
            
            //需要找到web-inf/classes/目录以及web-inf/lib下的jar文件进行模板读取
            char separator = System.getProperty("file.separator").charAt(0);
            ClasspathResourceLoading.clear();
            ServletContext context = this.getServletContext();			
            // getRealPath returns null when the container cannot map the path to the file system;
            // then no paths are added and only an info message is logged.
            String root = context.getRealPath("/");
            if (root != null){	        		     
				// A trailing separator is dropped so appending a separator and WEB-INF does not
				// double it, e.g. '/app/' becomes '/app' and yields '/app/WEB-INF/classes'.
				if(root.lastIndexOf(separator) == root.length()-1){
					root = root.substring(0,root.length()-1);
        		}
            	String tmp = root+separator+"WEB-INF"+separator+"classes";	            	
				log.debug("web-inf/classes/ real path:"+tmp);
                ClasspathResourceLoading.addPath(tmp);
                
                if (context.getResourcePaths("/WEB-INF/lib")!= null){	            	
                	Iterator it = context.getResourcePaths("/WEB-INF/lib").iterator();
                	while (it.hasNext()){
	                    //try to obtain jars in web-inf/lib 
	                    tmp = (String)it.next();
						// Resource paths are context-relative and start with '/', so converting
						// the slashes and prefixing the root gives a file-system path, e.g.
						// '/WEB-INF/lib/a.jar' becomes root plus '\WEB-INF\lib\a.jar' on Windows.
						tmp = root + tmp.replace('/',separator);		//jar、文件夹下的.jar文件、以及大包下的所有文件，并且还可能是无效文件类型							
						log.debug("web-inf/lib/jars real path:"+tmp);	                    
	                    ClasspathResourceLoading.addPath(tmp);
	                    File tmpFile = new File(tmp);
	                    if (tmpFile!=null){
	                    	//如果是一个目录，那么，将该目录下的所有文件全部加入路径
		                    if (tmpFile.isDirectory()){
		                        File[] list = tmpFile.listFiles();
		                        for (int i=0;list!=null&&i<list.length;i++){
									if (!list[i].isDirectory()){
										tmp = list[i].getAbsolutePath();
										if (tmp.indexOf(".jar")>0||tmp.indexOf(".zip")>0){
											log.debug("web-inf/dir/jars real path:"+tmp);			                                        			
			                            }	                                        
		                                ClasspathResourceLoading.addPath(tmp);		                                
		                            }
		                        }
		                    }
	                    }
	                }
	            }	            
            }
            else{
            	log.info("Can't find context root path. root value:"+root+".");
            }
		} catch (Exception ex){ex.printStackTrace();};
		 
 		// This block runs even when the path setup failed, because that failure was caught and
 		// only printed.
 		try{			
			ModuleFactory.initail();			
			// 取得js配置文件，并放入cache中
			SessionManager.getCacheManager().put("JS", "JSFile", ResourceUtil.loadPropertiesConfigurationFromClassPath("com/ai/appframe2/web/JSConfig.properties"));
			log.info("Initialize the Configuration of javascript files successfully....");
		}catch(Throwable t){
			log.error(t.getMessage(), t);
			throw new ServletException(t);
		}
	}

	public void destroy(){

	}
}

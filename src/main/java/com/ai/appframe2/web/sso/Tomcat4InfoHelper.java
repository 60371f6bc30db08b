/*
 * Implements ServerInfoHelper by reading, through reflection on Tomcat 4 Coyote classes, the port
 * of the connector that received the request. That port is the only property returned.
 */
package com.ai.appframe2.web.sso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 该类是{ServerInfoHelper}的实现类，用于tomcat4.
 * 
 */
public class Tomcat4InfoHelper implements ServerInfoHelper {
	public Properties getServerInfo(HttpServletRequest request, HttpServletResponse response) {
		// 服务器信息
		Properties p = new Properties();
		p.setProperty(SERVER_PORT, String.valueOf(getServerPort(request)));  	     
		return p;
	}
	
	private int getServerPort(HttpServletRequest request){
		try{
	    	 // Follows the path from the facade's private "request" field to the CoyoteRequest,
	    	 // then to its "connector" field and its getPort(). Any other request class fails
	    	 // here, and the failure is rethrown unchecked.
	    	 Field f = request.getClass().getClassLoader().loadClass("org.apache.coyote.tomcat4.CoyoteRequestFacade").getDeclaredField("request");
			 f.setAccessible(true);
			 Object coyoteRequest = f.get(request);
			 Field f1 = request.getClass().getClassLoader().loadClass("org.apache.coyote.tomcat4.CoyoteRequest").getDeclaredField("connector");
			 f1.setAccessible(true);
			 Object connector = f1.get(coyoteRequest);
			 Method m = request.getClass().getClassLoader().loadClass("org.apache.coyote.tomcat4.CoyoteConnector").getMethod("getPort");
			 // Unlike request.getServerPort, which reflects the Host header, this is the port the
			 // connector listens on; a null argument array means no arguments.
			 Object o = m.invoke(connector, null);
			 return ((Integer)o).intValue();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		throw new RuntimeException(e);
    	}        
	}
}

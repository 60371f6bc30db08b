/*
 * Lazily creates one ServerInfoHelper, whose class name is read from the ServerInfoHelper key in
 * sso.properties. When that key is empty, it uses DefaultServerInfoHelper. The instance is kept in
 * a static field and returned on every later call.
 */
package com.ai.appframe2.web.sso;

import com.ai.appframe2.util.ResourceUtil;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 服务器信息管理
 */
public class ServerInfoManager {	
	static private transient Log log = LogFactory.getLog(ServerInfoManager.class);
	private static ServerInfoHelper helper= null;	
	
	/**
	 * 获取服务信息助手接口实现实例
	 * @return a <code>ServerInfoHelper</code> object
	 * 
	 */
	public static ServerInfoHelper getServerInfoHelper(){			
		if(helper==null){	
			try{
				PropertiesConfiguration pc = ResourceUtil.loadPropertiesConfigurationFromClassPath("sso.properties");
				String sServerInfoHelperClass=pc.getString("ServerInfoHelper");
				if (sServerInfoHelperClass == null
						|| "".equals(sServerInfoHelperClass)) {
					sServerInfoHelperClass = "com.ai.appframe2.web.sso.DefaultServerInfoHelper";
				}				
				//初期化helper
				helper=(ServerInfoHelper)Class.forName(sServerInfoHelperClass).newInstance();				
			}catch(Exception e){
				// After a failure, the method returns null and helper stays null, so the next call
				// loads and instantiates the class again.
				log.error("Loading the class named 'ServerInfoHelper' occured an error:",e);
			}			
		}
		return helper;
	}
}

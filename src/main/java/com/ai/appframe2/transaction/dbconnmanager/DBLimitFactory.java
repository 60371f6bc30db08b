/*
 * Decides which data sources the current process may open and supplies per-source statement query
 * timeouts, read from the app-db-limit configuration section. The lazily created singleton's
 * constructor runs initial() once. initial() reads the process name from the appframe.ServerName
 * system property, picks the matching <app> element (falling back to one named defaultAppName) and
 * fills a static map from upper-cased source name to timeout. isAllowConnectDB and
 * getStatementQueryTimeout then look names up in that map without regard to case. When limiting is
 * off, every name is allowed, but timeouts still come from the map or the default.
 */
package com.ai.appframe2.transaction.dbconnmanager;

import com.ai.appframe2.common.ProConfigManager;
import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 该类根据ProConfig.xml配置中的app-db-limit区间，限制当前进程可以访问的数据源及其查询超时时间。
 */

public class DBLimitFactory {
	private static transient Log log=LogFactory.getLog(DBLimitFactory.class);

	private static String currentProcessName=null;
	/**
	 * Keys are trimmed, upper-cased <db> names and values are their timeouts. If a name appears
	 * twice, the later entry replaces the earlier one.
	 */
	private static HashMap MAP_DATASOURCE_LIMIT=new HashMap();
	/**
	 * An exception thrown during loading leaves this true, so only names already put in the map
	 * are allowed.
	 */
	private static boolean isDBLimit=true;
	private static int defaultTimeout=0;
	private static DBLimitFactory instance=null;
	
	private DBLimitFactory() {
		initial();
	}
	public static DBLimitFactory getInstance(){
		// Creating the instance is what triggers initial(), so the static state is empty until the
		// first call.
		if (instance==null)
			instance=new DBLimitFactory();
		return instance;
		
	}
	public boolean isAllowConnectDB(String dbSourceName) throws SQLException{
		if (!isDBLimit)
			return true;
		// Keys are trimmed but the argument is only upper-cased. For example, a configured " ora1
		// " is stored as "ORA1", so "ora1" matches but " ora1" does not. A null name throws
		// NullPointerException.
		return  MAP_DATASOURCE_LIMIT.containsKey(dbSourceName.toUpperCase());
	}
	public int  getStatementQueryTimeout(String dbSourceName) {
		// The lookup ignores isDBLimit. A name missing from the map gets defaultTimeout, which
		// stays 0 unless configured.
		Integer queryTimeout=(Integer) MAP_DATASOURCE_LIMIT.get(dbSourceName.toUpperCase());
		if ( queryTimeout!=null)
			return queryTimeout.intValue();
		else
			return defaultTimeout;
	}
	public String getCurrentProcessName(){
		return currentProcessName;
	}
	
	 
	private synchronized void initial() {
		currentProcessName=System.getProperty("appframe.ServerName");
		// With no process name, limiting is switched off and the map stays empty.
		if (currentProcessName==null||currentProcessName.trim().equals("")) {
			//没有设置当前进程名称，禁用该功能
			isDBLimit=false;
			return;
		}
		try {
			Element currentProcessElement=null;
			//从xml文档获取该进程的配置数据
			currentProcessElement=getProcessConfigElement(currentProcessName);
			//增加缺省App
			if (currentProcessElement==null)
				currentProcessElement= getProcessConfigElement("defaultAppName");
			// Neither a process-specific nor a default <app> element exists, so every data source
			// is allowed.
			if (currentProcessElement==null){
				//如果没有提供该应用的配置内容，则默认为开放所有的DB权限(DataSource)
				isDBLimit=false;
				return;
			}
			String dblimitValue=currentProcessElement.attributeValue("dblimit");
			if (dblimitValue!=null){
				// Only the value "false" (trimmed, any case) turns limiting off. Loading still
				// continues, so timeouts are still read.
				if (dblimitValue.trim().equalsIgnoreCase("false"))
					isDBLimit=false;
			}
			String defaultTimeoutValue=currentProcessElement.attributeValue("defaultTimeout");
			// isNumeric rejects signs and decimals, so a value such as "-5" or "1.5" leaves the
			// default unchanged.
			if (defaultTimeoutValue!=null && StringUtils.isNumeric(defaultTimeoutValue)){
			    defaultTimeout=Integer.parseInt(defaultTimeoutValue);
			}
			List dbList=currentProcessElement.elements("db");
			for (int i=0;i<dbList.size();i++){
				Element dbElement=(Element)dbList.get(i);
				String dbSourceName=dbElement.attributeValue("name");
				if (dbSourceName==null||dbSourceName.trim().equals(""))
					continue;
				//默认数值
				int dbTimeOut=defaultTimeout;

				String timeout=dbElement.attributeValue("timeout");
				if (timeout!=null && StringUtils.isNumeric(timeout)){
				    //填写了数值，则替换为该值
				    dbTimeOut=Integer.parseInt(timeout);				    
				}
				MAP_DATASOURCE_LIMIT.put(dbSourceName.trim().toUpperCase(),new Integer(dbTimeOut));
			}
		}
		catch (Throwable e) {		  
			log.error("加载ProConfig.xml中的app-db-limit项出错",e);
			return;
		}
	}
	/**
	 * 获得应用的配置元素，如果没有相应的配置项，则返回null。
	 * @param currentAppName String
	 * @return Element
	 * @throws Exception
	 */
	private Element getProcessConfigElement(String currentAppName) throws Exception {
		// The section is read and parsed again on every call, so initial() may parse it twice.
		InputStream in = ProConfigManager.getConfigKind("app-db-limit");
		if (in == null) return null;
		Element root = XmlUtil.parseXml(in);
		List appList = root.elements("app");
		Element currentProcessConfig=null;
		for (int i = 0; i < appList.size(); i++) {
		  Element appElement = (Element) appList.get(i);
		  String appName = appElement.attributeValue("name");		  
		  // The requested name is trimmed and compared without regard to case. An <app> with no
		  // name attribute never matches, and the first match wins.
		  if (currentAppName.trim().equalsIgnoreCase(appName)) {
		    currentProcessConfig=appElement;
		    break;
		  }
		}
		return currentProcessConfig;
	}

}

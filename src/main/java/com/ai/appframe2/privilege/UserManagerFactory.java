/*
 * Holds the process-wide UserManager in a static field and exposes online-user administration over
 * JMX. getUserManager creates the implementation on first use from the class name that
 * ServiceManager reports. It loads that class through the thread context class loader and
 * instantiates it reflectively with its no-argument constructor. The static initializer registers
 * one instance as an MBean whose two operations correspond to getOnlineUsers and forceLogoutUser.
 */
package com.ai.appframe2.privilege;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.web.sso.AuthInfoManager;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


public class UserManagerFactory extends AIMBeanBase{
	private static transient Log log = LogFactory.getLog(UserManagerFactory.class);
	private static UserManager userManager = null;
	public static String S_MBEAN_NAME = "Appframe:name=UserManager";
	
	// registers the MBean once when the class is loaded
	static{
		new UserManagerFactory();
	}
	
	public UserManagerFactory(){
		MBeanManager.registerMBean( S_MBEAN_NAME , this );
	}
	
	/**
	 * Replaces any existing instance on every call. If instantiation or the cast fails, the error
	 * is logged and rethrown and the previous value stays in place.
	 */
	public static void initUserManager(Class implClass) throws Exception {
		try{
			userManager = (UserManager) implClass.newInstance();  
			log.info("Login User Management Module initialization completed");
		}
		catch (Exception ex) {
			  log.error("Login User Management Module initialization exception",ex);
			  throw ex;
		}
	}
	
	/**
	 * Errors are logged and swallowed, so a blank class name or a failed load returns null and the
	 * next call tries again.
	 */
	public static UserManager getUserManager(){
		if(null == userManager){
			String implClass = ServiceManager.getUserManagerImplClass();
			try {
				if(StringUtils.isNotBlank(implClass)){
					initUserManager(Thread.currentThread().getContextClassLoader().loadClass(implClass));
				} else {
					log.error("UserManagerImpl classname is empty,check aiconfig.xml");
					throw new Exception("UserManagerImpl classname is empty,check aiconfig.xml");
				}
			} catch (Exception ex1) {
					log.error(ex1);
			}
		}
		return userManager;
 	}
	
	public static UserInfoInterface[] getOnlineUsers() throws Exception{
		// Reads the field directly instead of calling getUserManager, so this never triggers
		// creation; before the first successful initialization it returns an empty array.
		if(null == userManager){
			return new UserInfoInterface[0];
		}else{
			return getUserManager().getLogedUsers();
		}
	}
	
	public static void forceLogoutUser(String serialId) throws Exception{
		if(null == userManager){
			return;
		}else{
			// The user is looked up once, and the same object is passed to both the manager's
			// loginOut and AuthInfoManager's logout.
			UserInfoInterface selUser = getUserManager().getLogedUsersBySerialID(serialId);
			getUserManager().loginOut(selUser);
			AuthInfoManager.getInstance().logout(selUser);
		}
	}
	@Override
	protected void buildDynamicMBeanInfo(){
		// No attributes are exposed; the operation names and the serialId parameter mirror the
		// static methods above.
		MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[0];
		
		MBeanOperationInfo[] dOperations = new MBeanOperationInfo[]{
			new MBeanOperationInfo("getOnlineUsers","Access to all online users" , null , "com.ai.appframe2.privilege.UserInfoInterface[]" , MBeanOperationInfo.ACTION ) ,
			new MBeanOperationInfo("forceLogoutUser","Mandatory check-out users" ,new MBeanParameterInfo[]{
				new MBeanParameterInfo("serialId","java.lang.String","Log in serial number" )
			}, null, MBeanOperationInfo.ACTION) };
			
		dMBeanInfo = new MBeanInfo(this.getClass().getName(),
                "Online user management", dAttributes, null,
                dOperations, null);
	}
}

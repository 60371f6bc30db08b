/*
 * Service layer that hands each call to the DAO looked up by name through ServiceFactory. Every
 * method runs the same steps: bind the caller's user info with ServiceManager.setServiceUserInfo,
 * get the DAO, delegate, and on failure log the exception and rethrow it unchanged. The user
 * binding sits outside the try, so a failure there skips this class's logging. No state is kept
 * between calls apart from the logger and the service name.
 */
package com.ai.frame.desktopui.service.impl;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.frame.desktopui.dao.interfaces.IUserVisitControlDAO;
import com.ai.frame.desktopui.ivalues.ISysUserDesktopValue;
import com.ai.frame.desktopui.ivalues.ISysUserRecentFuncValue;
import com.ai.frame.desktopui.service.interfaces.IUserVisitControl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserVisitControlImpl implements IUserVisitControl {

	private static transient Log log =
		LogFactory.getLog(UserVisitControlImpl.class);
		
	/**
	 * A service key that ServiceFactory resolves on every call, not a class reference, so the DAO
	 * implementation is chosen by the framework's service configuration.
	 */
	private static String USER_VISIT_CONTROL_DAO="com.ai.frame.desktopui.dao.UserVisitControlDAO";
		
	
	
	/**
	 *更新用户最新访问的菜单
	 *
	 */
	public void updateUserRecentFunc(UserInfoInterface iUser,long pDomainId, long pOperatorId, long pFuncId, String pFuncName, String pFuncUrl)   throws Exception{
		// Bound before the DAO lookup so the service framework sees this user for the whole
		// delegated call.
		ServiceManager.setServiceUserInfo(iUser);
		try{
			IUserVisitControlDAO userVisitControlDAO =(IUserVisitControlDAO)ServiceFactory.getService(USER_VISIT_CONTROL_DAO);
			userVisitControlDAO.updateUserRecentFunc(pDomainId, pOperatorId, pFuncId, pFuncName, pFuncUrl);
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			// Rethrows the same exception after logging, so callers still get the DAO's own
			// failure type and message.
			throw e;
		}
	}
	
	/**
	 * 取用户桌面配置
	 * 
	 * @param domainId
	 * @param operatorId
	 * @return
	 */
	public ISysUserDesktopValue[] getUserDesktopValues(UserInfoInterface Iuser,long pDomainId, long pOperatorId)   throws Exception{
		ServiceManager.setServiceUserInfo(Iuser);
		try{
			// The DAO is looked up fresh on each call instead of being cached in a field.
			IUserVisitControlDAO userVisitControlDAO =(IUserVisitControlDAO)ServiceFactory.getService(USER_VISIT_CONTROL_DAO);
			ISysUserDesktopValue[] userDesktops = userVisitControlDAO.getUserDesktopValues(pDomainId, pOperatorId);
			return userDesktops; 
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * 取用户常用菜单(取出最新访问的n条记录)
	 * 
	 * @param pDomainId
	 * @param pOperatorId
	 * @param pRecentFuncNumber
	 * @return
	 */
	public ISysUserRecentFuncValue[] getUserRecentFuncValues(UserInfoInterface Iuser,long pDomainId, long pOperatorId,int menu_number)   throws Exception{
		ServiceManager.setServiceUserInfo(Iuser);
		try{
			IUserVisitControlDAO userVisitControlDAO =(IUserVisitControlDAO)ServiceFactory.getService(USER_VISIT_CONTROL_DAO);
			ISysUserRecentFuncValue[] rFuncs = userVisitControlDAO.getUserRecentFuncValues(pOperatorId, pDomainId,menu_number);
			return rFuncs; 
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}	
	
	
	/**
	 * 保存用户图标布局位置
	 *
	 */
	public void saveUserDesktop(UserInfoInterface Iuser,long pDomainId, ISysUserDesktopValue[] pUserDesktop)  throws Exception{
		ServiceManager.setServiceUserInfo(Iuser);
		try{
			IUserVisitControlDAO userVisitControlDAO =(IUserVisitControlDAO)ServiceFactory.getService(USER_VISIT_CONTROL_DAO);
			// The array is forwarded as received; the web action turns away a null or empty array
			// before this is reached.
			userVisitControlDAO.saveUserDesktop(pDomainId, pUserDesktop);
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
	
	
	/**
	 * 重命名图标为文件夹名称
	 *
	 */
	public void renamePicName(UserInfoInterface Iuser,long pDomainId, long pOperatorId,long func_id, String ico_name)  throws Exception{
		ServiceManager.setServiceUserInfo(Iuser);
		try{
			IUserVisitControlDAO userVisitControlDAO =(IUserVisitControlDAO)ServiceFactory.getService(USER_VISIT_CONTROL_DAO);
			// Renaming is scoped by domain, operator and function id together.
			userVisitControlDAO.renamePicName(pDomainId,pOperatorId,func_id,ico_name);
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}	
}

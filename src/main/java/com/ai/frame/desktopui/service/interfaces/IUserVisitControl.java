/*
 * Service contract that mirrors the DAO interface, with the caller's UserInfoInterface added as
 * the first parameter of each method so the implementation can bind that user before delegating.
 * The remaining parameters follow the DAO's. The web action gets an implementation by service name
 * through ServiceFactory, not by constructing one.
 */
package com.ai.frame.desktopui.service.interfaces;

import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.frame.desktopui.ivalues.ISysUserDesktopValue;
import com.ai.frame.desktopui.ivalues.ISysUserRecentFuncValue;

import java.rmi.RemoteException;

/**
 * Each method declares both Exception and RemoteException, so callers must handle Exception either
 * way.
 */
public interface IUserVisitControl {
	
	/**
	 * 取用户桌面配置
	 * 
	 * @param domainId
	 * @param operatorId
	 * @return
	 */
	public ISysUserDesktopValue[] getUserDesktopValues(UserInfoInterface Iuser,long pDomainId, long pOperatorId)   throws Exception,RemoteException;
	
	/**
	 * 取用户常用菜单(取出最新访问的n条记录)
	 * 
	 * @param pDomainId
	 * @param pOperatorId
	 * @param pRecentFuncNumber
	 * @return
	 */
	public ISysUserRecentFuncValue[] getUserRecentFuncValues(UserInfoInterface Iuser,long pDomainId, long pOperatorId, int pRecentFuncNumber) throws Exception,RemoteException;
	

	/**
	 *更新用户最新访问的菜单
	 *
	 */
	public void updateUserRecentFunc(UserInfoInterface Iuser,long pDomainId, long pOperatorId, long pFuncId, String pFuncName, String pFuncUrl) throws Exception,RemoteException;
	
	/**
	 * 保存用户图标布局位置
	 *
	 */
	public void saveUserDesktop(UserInfoInterface Iuser,long pDomainId, ISysUserDesktopValue[] pUserDesktop) throws Exception,RemoteException;

	/**
	 * 重命名图标为文件夹名称
	 *
	 */
	public void renamePicName(UserInfoInterface Iuser,long pDomainId, long pOperatorId, long func_id, String ico_name) throws Exception,RemoteException;
}

/*
 * Supplies demo user handling: loginIn returns a fixed UserInfoDemoImpl built from the user code,
 * and getUserMenuNodeList returns two hard-coded SysFunctionImpl menu nodes.
 */
package com.ai.frame.loginmgr.demo;

import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManager;
import com.ai.frame.loginmgr.AbstractUserManagerImpl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户登录校验实现类
 */
public class UserMangerDemoImpl extends AbstractUserManagerImpl implements UserManager {

	public UserInfoInterface getBlankUserInfo() {
		return new UserInfoDemoImpl();
	}
	
	/** 返回用户信息 */
	public UserInfoInterface loginIn(String pUserCode, String pPassWord, long domainId,
			int curLoginNum, HttpServletRequest req) throws Exception {
		//这里模拟数据验证了
		UserInfoDemoImpl user = new UserInfoDemoImpl();		
		user.setID(1L);
		// The code is appended to the name, so user code "abc" gives "Test User-abc"; ID and org
		// ID are both 1.
		user.setName("Test User-" +  pUserCode);
		user.setCode(pUserCode);
		user.setOrgId(1L);
		user.setOrgName("Test organization");
		return user;
	}
	
	/** 根据用户编码、功能类型、域 加载功能数据 */
	public List getUserMenuNodeList(String pStaffCode, String pFuncType,long domainId)
			throws Exception {
		List list = new ArrayList();		
		// Only id, parent, view name and name are set; FUN_SEQ, FUNC_IMG and FUNC_ARG are left
		// unset on both nodes.
		SysFunctionImpl bean = new SysFunctionImpl();
		bean.setFuncId(10);
		bean.setParentId(1);
		bean.setViewname("/example/Staff.jsp");
		bean.setName("Employee Management");

		list.add(bean);	
		
		// A new bean is created for the second node because the first is already in the list and
		// would otherwise be overwritten.
		bean = new SysFunctionImpl();
		bean.setFuncId(20);
		bean.setParentId(1);
		bean.setViewname("/monitor/server/ServerMonitorView.jsp");
		bean.setName("System monitor");		
		list.add(bean);	
		
		return list;

	}
	

	
}

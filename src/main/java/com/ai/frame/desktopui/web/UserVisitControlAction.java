/*
 * HTTP handlers for the desktop page. Each reads request parameters, gets the service by name and
 * calls it with the session user and that user's domain id, while the operator id comes from the
 * request. The two queries write a GBK XML declaration followed by the value array serialised
 * through a GenFieldTypeSet. Saving reports success or failure with showInfo, while the update and
 * rename handlers write no response body.
 */
package com.ai.frame.desktopui.web;

import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.frame.desktopui.bo.SysUserDesktopBean;
import com.ai.frame.desktopui.ivalues.ISysUserDesktopValue;
import com.ai.frame.desktopui.ivalues.ISysUserRecentFuncValue;
import com.ai.frame.desktopui.service.interfaces.IUserVisitControl;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserVisitControlAction extends BaseAction {

	private static transient Log log =
		LogFactory.getLog(UserVisitControlAction.class);
		
	private static final String USER_VISIT_CONTROL="com.ai.frame.desktopui.service.UserVisitControl";
	
	
	/**
	 *得到用户最新访问的菜单
	 *请求参数中应包括 用户ID，及显示的数量。
	 */
	public void queryUserRecentMenu(HttpServletRequest actionRequest,HttpServletResponse actionResponse) throws Exception {
		actionResponse.setContentType("text/xml; charset=GBK");
		String operatorId_str = HttpUtil.getParameter(actionRequest, "operatorId");//得到用户ID
		String recent_func_number_str = HttpUtil.getParameter(actionRequest, "recent_func_number");//得到显示的数量
		// A missing or non-numeric parameter throws NumberFormatException here, before any service
		// call; operatorId is parsed as an int and widened to long when passed on.
		int recent_fun_number = Integer.parseInt(recent_func_number_str);//int类型的 显示的数量
		int operatorId = Integer.parseInt(operatorId_str);//int类型的用户ID

		UserInfoInterface user=SessionManager.getUser();
		IUserVisitControl userVisitControl=(IUserVisitControl)ServiceFactory.getService(USER_VISIT_CONTROL);
		// The domain comes from the session user, not from the request.
		ISysUserRecentFuncValue[] rFuncs=userVisitControl.getUserRecentFuncValues(user, user.getDomainId(), operatorId,recent_fun_number);
		
		PrintWriter out = actionResponse.getWriter();
		// The content type is set before getWriter so the writer uses the GBK charset.
		out.print(HttpUtil.getXmlDeclare());
		String classname="com.ai.frame.desktopui.bo.SysUserRecentFunc";
       	GenFieldTypeSet genSet = SessionManager.getSetFactory().getGenFieldTypeSet(classname);
       	// Only these two columns of each recent-menu row are written out.
       	String[] array={"URL_ADDR","MENU_NAME"};
		genSet.toString(out,rFuncs, array);
	}
	
	/**
	 * 得到用户桌面信息
	 *请求参数中应包括 用户ID
	 */
	public void queryUserDesktopInfo(HttpServletRequest actionRequest,HttpServletResponse actionResponse) throws Exception {
		actionResponse.setContentType("text/xml; charset=GBK");
		String operatorId_str = HttpUtil.getParameter(actionRequest, "operatorId");
		int operatorId = Integer.parseInt(operatorId_str);
		UserInfoInterface user=SessionManager.getUser();
		IUserVisitControl userVisitControl=(IUserVisitControl)ServiceFactory.getService(USER_VISIT_CONTROL);
		ISysUserDesktopValue[] userDesktopValues=userVisitControl.getUserDesktopValues(user, user.getDomainId(), operatorId);
		
		PrintWriter out = actionResponse.getWriter();
		out.print(HttpUtil.getXmlDeclare());
		String classname="com.ai.frame.desktopui.bo.SysUserDesktop";
       	GenFieldTypeSet genSet = SessionManager.getSetFactory().getGenFieldTypeSet(classname);
		// Passes null instead of a column list, unlike the recent-menu query.
		genSet.toString(out,userDesktopValues, null);
	}
	/**
	 * Records one menu visit. No content type is set and nothing is written back.
	 */
	public void updateUserRecentFunc(HttpServletRequest actionRequest,HttpServletResponse actionResponse) throws Exception {
		String operatorId_str = HttpUtil.getParameter(actionRequest, "operatorId");
		int operatorId = Integer.parseInt(operatorId_str);
		
		String menuId_str=null;
		long menuId=0;
		menuId_str = HttpUtil.getParameter(actionRequest, "menuid");
		// A missing or blank menuid falls back to 0 instead of failing, whereas a bad operatorId
		// throws.
		if (menuId_str==null ||menuId_str.equals("")){
			menuId=0;
		}
		else menuId=Long.parseLong(menuId_str);//菜单ID
		
		String menuName = HttpUtil.getParameter(actionRequest, "menuname");//菜单名称
		String url = HttpUtil.getParameter(actionRequest, "url");//菜单对应的访问url
		
		UserInfoInterface user=SessionManager.getUser();
		IUserVisitControl userVisitControl=(IUserVisitControl)ServiceFactory.getService(USER_VISIT_CONTROL);
		userVisitControl.updateUserRecentFunc(user, user.getDomainId(), operatorId,menuId,menuName,url);	
	}
	
	
	public void saveUserDesktop(HttpServletRequest actionRequest,HttpServletResponse actionResponse) throws Exception
	{
		DataContainerList[] dcLists;
		try {
			// Parses the request body into data container lists bound to SysUserDesktopBean; the
			// first column container of the first list is taken as the desktop values.
			dcLists = HttpUtil.getDataContainerLists(actionRequest
					.getInputStream(), new Class[] { SysUserDesktopBean.class });
			// With no container lists the method returns with no message, while an empty value
			// array below is reported as a failure.
			if (dcLists == null || dcLists.length == 0)
				return;
			ISysUserDesktopValue[] userDesktopValues = (ISysUserDesktopValue[]) dcLists[0].getColDataContainerInterface(0);
			if (userDesktopValues==null||userDesktopValues.length==0)
			{
				HttpUtil.showInfo(actionResponse,AppframeLocaleFactory.getResource("com.ai.frame.save_failed"));
				return ;
			}
			UserInfoInterface user=SessionManager.getUser();

			IUserVisitControl userVisitControl=(IUserVisitControl)ServiceFactory.getService(USER_VISIT_CONTROL);
			userVisitControl.saveUserDesktop(user, user.getDomainId(), userDesktopValues) ;
			HttpUtil.showInfo(actionResponse,AppframeLocaleFactory.getResource("com.ai.frame.save_success"));
		}catch(Exception e)
		{
			HttpUtil.showInfo(actionResponse,AppframeLocaleFactory.getResource("com.ai.frame.save_failed"));
		}
	}
	
	
	public void renameDesktopPic(HttpServletRequest actionRequest,HttpServletResponse actionResponse) throws Exception
	{
		
		// The returned session is discarded; under the servlet API the call creates a session when
		// none exists.
		actionRequest.getSession();
		UserInfoInterface user=SessionManager.getUser();
		
		String operatorId_str = HttpUtil.getParameter(actionRequest, "operatorId");
		int operatorId = Integer.parseInt(operatorId_str);
		
		long func_id=0;
		String func_id_str = HttpUtil.getParameter(actionRequest, "func_id");
		// Same fallback as menuid: a missing or blank func_id becomes 0.
		if (func_id_str==null || func_id_str.equals(""))
			func_id=0;
		else
			func_id=Long.parseLong(func_id_str);
		
		String ico_name = HttpUtil.getParameter(actionRequest, "ico_name");
	
		IUserVisitControl userVisitControl=(IUserVisitControl)ServiceFactory.getService(USER_VISIT_CONTROL);
		// Nothing is written to the response, so the client gets no confirmation of the rename.
		userVisitControl.renamePicName(user, user.getDomainId(), operatorId,func_id,ico_name);
	}
	
}

<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<% Object data = new com.ai.appframe2.test.service.impl.GridDataSVImpl().query(9710);
if (request.getParameter("rowset") != null)
	data = com.ai.appframe2.listdatasource.LevelsFunction.rows("select * from SYS_USER_RECENT_FUNC where USER_ID = 9710 order by MENU_ID");
request.setAttribute("InputDataName", data); %>
<ai:dbgrid tableid="input" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" tablemodel="com.ai.appframe2.web.tag.DefaultDataModelInputData"/>

<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<% Object data = new com.ai.appframe2.test.service.impl.GridDataSVImpl().query(9710);
if (request.getParameter("rowset") != null) {
	java.sql.Connection conn = com.ai.appframe2.common.ServiceManager.getDBSrcManager().getConnection("base");
	try {
		sun.jdbc.rowset.CachedRowSet rows = new sun.jdbc.rowset.CachedRowSet();
		rows.populate(conn.createStatement().executeQuery("select * from SYS_USER_RECENT_FUNC where USER_ID = 9710 order by MENU_ID"));
		data = rows;
	} finally {
		conn.close();
	}
}
request.setAttribute("InputDataName", data); %>
<ai:dbgrid tableid="input" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" tablemodel="com.ai.appframe2.web.tag.DefaultDataModelInputData"/>

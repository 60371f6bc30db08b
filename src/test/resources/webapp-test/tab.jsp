<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<%-- the user may view Order but not delete it; set here as the login filter would --%>
<%
com.ai.frame.loginmgr.demo.UserInfoDemoImpl user = new com.ai.frame.loginmgr.demo.UserInfoDemoImpl();
user.set("MO_PERMISSION", "Order:view");
com.ai.appframe2.common.SessionManager.setUser(user);
%>
<ai:tab id="tabs" type='<%= request.getParameter("type") %>' width="400" height="300">
<ai:tabitem id="p1" src="/one.jsp" title="One"/>
<ai:tabitem id="p2" src="/two.jsp" title="Two" mo="Order" operator="view" initial="false"/>
<ai:tabitem id="p3" src="/three.jsp" title="Three" mo="Order" operator="delete"/>
</ai:tab>
<% com.ai.appframe2.common.SessionManager.setUser(null); %>

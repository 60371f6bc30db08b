<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<%-- logs a user in through the code's own login entry, then shows it --%>
<%
com.ai.frame.loginmgr.demo.UserInfoDemoImpl user = new com.ai.frame.loginmgr.demo.UserInfoDemoImpl();
user.setID(7);
user.setCode("tester");
user.setName("Test & User");
user.setOrgId(3);
user.setOrgName("Org");
com.ai.appframe2.web.BaseServer.processLogin(request, user);
%>
<ai:loginuser/>

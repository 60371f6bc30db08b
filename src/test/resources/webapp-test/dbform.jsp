<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<% request.setAttribute("cond", "USER_ID = :USER_ID and MENU_ID = 1"); %>
<ai:dbform formid="menu" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" conditionname="cond" parametersname="params">
<ai:dbformfield formid="menu" fieldname="MENU_NAME" width="200"/><ai:dbformfield formid="menu" fieldname="STATE"/>
</ai:dbform>

<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<% request.setAttribute("cond", "USER_ID = :USER_ID and MENU_ID = 1"); %>
<ai:autoform formid="auto" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" conditionname="cond" parametersname="params"/>
<ai:dbautoform formid="dbauto" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" conditionname="cond" parametersname="params" colNum="4"></ai:dbautoform>

<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<ai:dbtree treeid="menus" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" rootid="0" roottext="Recent" idcolname="MENU_ID" textcolname="MENU_NAME" conditionname="cond" parametersname="params"/>

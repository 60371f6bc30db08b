<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<ai:dbgrid tableid="titled" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" conditionname="cond" parametersname="params">
<ai:dbgridcol name="MENU_ID"/><ai:dbgridcol name="MENU_NAME" title="Name & <Title>"/>
</ai:dbgrid>

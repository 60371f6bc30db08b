<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<ai:dbgrid tableid="recent" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" conditionname="cond" parametersname="params" pagesize="2">
<ai:dbgridcol name="MENU_ID"/><ai:dbgridcol name="MENU_NAME" title="Menu"/><ai:dbgridcol name="STATE"/>
</ai:dbgrid>

<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<%-- ActionDataModel, OBDDataModel, OBDDataModelWithCache: uiId/method rows of GridTestActions --%>
<ai:dbgrid tableid="act" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" tablemodel="<%= request.getParameter(\"model\") %>" conditionname="rows" parametersname="com.ai.appframe2.web.tag.GridTestActions"/>

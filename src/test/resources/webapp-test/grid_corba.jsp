<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<ai:dbgrid tableid="corba" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" tablemodel="com.ai.appframe2.web.tag.CorbaDataModel" parametersname="params"/>

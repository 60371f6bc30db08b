<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<% request.setAttribute("InputDataName", new com.ai.appframe2.test.service.impl.GridDataSVImpl().query(9710)); %>
<ai:dbgrid tableid="input" setname="com.ai.frame.desktopui.bo.SysUserRecentFunc" tablemodel="com.ai.appframe2.web.tag.DefaultDataModelInputData"/>

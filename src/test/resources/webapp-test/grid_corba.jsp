<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<ai:dbgrid tableid="corba" setname="com.ai.appframe2.test.corba.RecentFunc" tablemodel="com.ai.appframe2.web.tag.CorbaDataModel" parametersname="params"/>

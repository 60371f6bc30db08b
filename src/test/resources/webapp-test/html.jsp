<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<%-- a tag error put in the request, shown by ai:html in the element named AI_APPFRAME_ERROR_TAG --%>
<%
request.setAttribute("AI_APPFRAME_ERROR_TAG", "errors");
com.ai.appframe2.web.tag.AITAGExceptionData.putReq("DBGrid", "grid1", "no rows", request);
%>
<ai:html><body><div id="errors"></div></body></ai:html>

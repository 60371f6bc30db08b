<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<% request.setAttribute("cond", "USER_ID = :USER_ID and MENU_ID = 2"); %>
<ai:dbform formid="lv" setname="com.ai.appframe2.web.tag.RecentLevels" conditionname="cond" parametersname="params">
<ai:dbformfield formid="lv" fieldname="STATE"/>
</ai:dbform>

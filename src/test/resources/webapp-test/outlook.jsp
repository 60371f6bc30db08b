<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<ai:outlook id="nav" width="200px" height="400" isshow="true">
<ai:outlookitem id="mail" title="Mail"><li>Inbox</li></ai:outlookitem>
<ai:outlookitem id="notes" title="Notes" classname="t2"/>
</ai:outlook>

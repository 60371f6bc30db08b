<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<ai:menubar id="bar">
<ai:menulevel1 id="file" title="File"><ai:menuitem id="open" title="Open" onclick="open()"/><ai:menuitem id="save" title="Save" disabled="true"/></ai:menulevel1>
<ai:menulevel1 id="help" title="Help"/>
<ai:staplemenuitem id="call" title="Call" cssName="callout"/>
</ai:menubar>

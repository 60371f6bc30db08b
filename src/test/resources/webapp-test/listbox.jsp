<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<ai:listbox id="state" ds="com.ai.frame.desktopui.ds.State"/>
<ai:listbox id="state2" ds="com.ai.frame.desktopui.ds.State" nullid="-1" nulltext="none"/>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<ai:menubar id="bar" invoke_type="service" invoke_name="com.ai.appframe2.test.service.MenuBarSV" invoke_method="getMenuBarBean(String title)"/>

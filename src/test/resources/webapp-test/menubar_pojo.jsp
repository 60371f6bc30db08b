<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<ai:menubar id="bar" invoke_type="pojo" invoke_name="com.ai.appframe2.web.tag.menu.TestMenuPojoDemo" invoke_method="getMenuBarBean(String str,int myInt)"/>

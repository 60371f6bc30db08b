<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<ai:scriptinclude src="/js/a.js"/><ai:scriptinclude src="/js/a.js"/><ai:scriptinclude src="/js/b.vbs"/>

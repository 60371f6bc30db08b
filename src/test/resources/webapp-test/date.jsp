<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<ai:date id="birthday" width="120" value="2026-12-12"/>

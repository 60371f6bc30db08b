<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<ai:listbox id="l" ds='<%= request.getParameter("ds") %>' parameters='<%= request.getParameter("p") %>'/>

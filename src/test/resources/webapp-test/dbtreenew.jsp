<%@ page contentType="text/html; charset=GBK" %><%@ taglib uri="/ai" prefix="ai" %><%@ include file="gridparams.jspf" %>
<%-- CommonTreeModel (tree_type_id, root_id, root_name, node_type_service in the query) or GridTestActions$RecentTree --%>
<ai:dbtreenew id="tree" datamodel="<%= request.getParameter(\"model\") %>"/>

<%@ tag body-content="empty" %><%@ attribute name="id" %><%@ attribute name="src" %><%@ attribute name="title" %><%@ attribute name="isdeletable" %><%@ attribute name="width" %><%@ attribute name="initial" %><%@ attribute name="mo" %><%@ attribute name="operator" %><%--
 A page of the enclosing ai:tab: hands its attributes to AITabTag.addItem (test input; the code has no item tag).
--%><% ((com.ai.appframe2.web.tag.AITabTag) getParent()).addItem(id, src, title, isdeletable, width, initial, mo, operator); %>

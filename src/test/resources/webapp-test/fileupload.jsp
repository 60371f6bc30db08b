<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/ai" prefix="ai" %>
<ai:fileupload name="upform" submitFuncName="doUpload" fileSavePath="/tmp/up" formXmlParamName="formxml" savePathStyle="1" onFinishFuncName="done"><input type="file" name="f"/></ai:fileupload>

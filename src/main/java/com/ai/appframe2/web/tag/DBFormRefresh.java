/*
 * Servlet that answers form refresh requests with XML. GET and POST both run doGet, which copies
 * every request parameter except action and pk into a map and then branches on action. "refresh"
 * hands the map to the form resolved from the request, which writes its own output, and
 * "refreshlist" merges list data source parameters into the map and prints a list source's static
 * output. Failures are also answered as XML: an AITagException, thrown directly or as a cause,
 * writes its own XML, and any other exception writes a CustomProperty with FLAG set to
 * ERROR_SYSTEM and a message.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBFormInterface;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.express.Operation;
import com.ai.appframe2.set.FieldTypeDB;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.CustomProperty;
import com.ai.appframe2.web.HttpUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: 刷新表单</p>
 */
public class DBFormRefresh extends HttpServlet{
  private static transient Log log = LogFactory.getLog(DBFormRefresh.class);

  public DBFormRefresh()
  {
    super();

  }

  public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws
      ServletException, IOException {
      // POST is handled exactly like GET.
      doGet(httpServletRequest, httpServletResponse);
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String action = request.getParameter("action");
    // Set before anything is written, so success and error responses alike go out with the XML
    // content type.
    response.setContentType(HttpUtil.getXmlContentType());
    HashMap paraList = new HashMap();
    try
    {
      Enumeration e = request.getParameterNames();
      while (e.hasMoreElements())
      {
        String tmpNameStr = (String)e.nextElement();
        // "action" and "pk" are not passed on as form parameters
        if (tmpNameStr.equalsIgnoreCase("action"))
        {}
        else if (tmpNameStr.equalsIgnoreCase("pk"))
        {
        }
        else
        {
          // Values are read through HttpUtil.getParameter rather than taken raw, and the names
          // keep the case the client sent.
          paraList.put(tmpNameStr, HttpUtil.getParameter(request,tmpNameStr));

        }
      }


      if (action.equalsIgnoreCase("refresh"))
      {
        // The form refresh reads the parameter map from this request attribute, so it must be set
        // before the form is looked up and refreshed.
        request.setAttribute("parametername", paraList);
        DBFormInterface form = DBFormImpl.getFormFromRequest(request, response);
        form.refresh(response.getWriter(),request);
        return;
      }

      // For an action other than these two, nothing is written beyond the content type.
      if (action.equalsIgnoreCase("refreshlist")) {
        queryStaticListSource(request, response, paraList);
        return;
      }
    }
    catch (AITagException ex)
    {
      log.info(
          "[AppFrame_DBFormRefresh] DBForm Refresh.throw AITagException.CustomData:" +
          ex.toXmlString(), ex);
      response.getWriter().write(HttpUtil.getXmlDeclare());
      response.getWriter().write(ex.toXmlString());
    }
    catch (Exception ex)
    {
      // Unwraps an AITagException carried as the cause, so that it is reported in the same XML
      // form as one thrown directly.
      if (ex.getCause() != null && ex.getCause() instanceof AITagException) {
        AITagException ex1 = (AITagException) ex.getCause();
        log.info(
            "[AppFrame_DBFormRefresh] DBForm Refresh.throw AITagException.CustomData:" +
            ex1.toXmlString(), ex1);
        response.getWriter().write(HttpUtil.getXmlDeclare());
        response.getWriter().write(ex1.toXmlString());
      }else{
        log.error(
            "[AppFrame_DBFormRefresh]DBForm Refresh Error.Exception:", ex);
        CustomProperty property = CustomProperty.getInstance();
        // The shared instance is cleared first so that only FLAG and MESSAGE from this failure
        // reach the output.
        property.clear();
        property.set("FLAG", "ERROR_SYSTEM");
        // Uses the cause's message when there is a cause, otherwise the exception's own message.
        property.set("MESSAGE",ex.getCause()==null?ex.getMessage():ex.getCause().getMessage());
        response.getWriter().write(HttpUtil.getXmlDeclare());
        response.getWriter().write(property.toXmlString());
      }
    }
  }

  /**
   * queryStaticListSource
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param paraMap HashMap
   */
  public void queryStaticListSource(HttpServletRequest request,
                                    HttpServletResponse response,
                                    HashMap paraMap) throws Exception
  {
    String setName = HttpUtil.getParameter(request,"F_SETNAME");
    String fieldName = HttpUtil.getParameter(request,"F_FIELDNAME");
    String dsId = HttpUtil.getParameter(request,"F_DSID");
    String isCond = HttpUtil.getParameter(request,"F_ISCOND");
    String nullId = "";
    String nullText = "";
    boolean hasNull = false;
    // Underscores in the set name become dots before lookup, so "a_b_C" is looked up as "a.b.C".
    FieldTypeSetDB fieldTypeSetDB = FieldTypeSetDBFactory.
        getFieldTypeSet(StringUtils.replace(setName,"_","."), true);
    FieldTypeDB fieldType = fieldTypeSetDB.getField(fieldName);
    if (fieldType.getListDataSource().hasNull()) {
      hasNull = true;
      nullId = fieldType.getListDataSource().getNullID();
      nullText = "";
    }
    // Only when F_ISCOND is "n" in any case are the data source's parameters added, overwriting
    // request parameters of the same name. A parameter of type "Gobal" has its value evaluated as
    // an expression by Operation and the result's string stored, and any other type stores its
    // value literally.
    if ("n".equalsIgnoreCase(isCond)) {
      String tmpStr = null;
      for (int i = 0; i < fieldType.getListDataSource().getParaCount(); i++){
        tmpStr = fieldType.getListDataSource().getParaValue(i);
        if (fieldType.getListDataSource().getParaType(i).
            equalsIgnoreCase("Gobal")){
          try {
            tmpStr = new Operation().execute(tmpStr).toString();
          }catch (Exception ex){
            // An evaluation failure ends up in doGet's generic handler and is reported as
            // ERROR_SYSTEM with this wrapped exception's message.
            throw new RuntimeException(ex);
          }
        }
        paraMap.put(fieldType.getListDataSource().getParaName(i), tmpStr);
      }
    }

    String dynamicData = AppframeLocaleFactory
        .getResource("com.ai.appframe2.dynamic_data");
    // dsId is passed as both of the first two arguments, and the null entry uses nullId with empty
    // text.
    String result = SessionManager.getListSrcFactory().getStaticOutput(dsId,
        dsId, dynamicData, paraMap, hasNull, nullId, nullText);

    response.setContentType(HttpUtil.getXmlContentType());
    response.getWriter().print(HttpUtil.getXmlDeclare());
    response.getWriter().print(result);
  }


}

/*
 * Wraps the page body in html tags. On end, when the request names an error element, it also
 * writes a script that fills that element with initialisation error messages. Those messages are
 * built from an error map stored in a request attribute, each rendered through a locale resource.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AIHtmlTag extends BodyTagSupport
{
  private static transient Log log = LogFactory.getLog(AIHtmlTag.class);

  public AIHtmlTag()
  {
      super();
  }
  /**
  * 开始标记
  */
  public int doStartTag() throws JspException {
    try {
      Writer writer = this.pageContext.getOut();
      // Failures when writing either tag are logged and rethrown as JspException.
      writer.write("<html>\n");
    }
    catch (IOException ex) {
      log.error(ex.getMessage());
      throw (new JspException(ex.getMessage()));
    }
    return (Tag.EVAL_BODY_INCLUDE); //处理body的内容
  }
  /**
  * 结束标记
  */
  public int doEndTag() throws JspException {
    try {
    	ServletRequest req = this.pageContext.getRequest();
        String excepData = "";
        Writer writer = this.pageContext.getOut();
        StringBuffer outPrintContent = new StringBuffer();
        // The script is written only when the error element attribute is present and not an empty
        // string.
        if (req.getAttribute("AI_APPFRAME_ERROR_TAG")!=null
        		&&!req.getAttribute("AI_APPFRAME_ERROR_TAG").equals("")) {
     	outPrintContent.setLength(0);
     	outPrintContent.append("<script language=\"JavaScript\">\n").append("  document.getElementById(\"").append(req.getAttribute("AI_APPFRAME_ERROR_TAG")).append("\").innerText = ");	
     	// Without the error map, the element's text is set to an empty string.
     	if(req.getAttribute("AI_AppFrame_Initial_Error") != null) {
     	HashMap hm = (HashMap) req.getAttribute("AI_AppFrame_Initial_Error");
     	Set set =  hm.entrySet();
     	Iterator it = set.iterator();
     	while (it.hasNext()) {
     	Map.Entry me = (Map.Entry)it.next();
     	// The key is split on "_", for example "grid_query" gives "grid" and "query", which the
     	// resource formats together with the entry's value. A key with no "_" makes the index
     	// lookup throw, so neither the script nor the closing html tag is written.
     	String [] componentInfoList = ((String)me.getKey()).split("_");
     	String msg =AppframeLocaleFactory.getResource(
         	     "com.ai.appframe2.web.tag.tag_exception",
         	     new String[] { componentInfoList[0],
         	     				componentInfoList[1],
         					me.getValue().toString()}
         	     		);
	        	// Each message gets a leading space and a trailing backslash-n escape, which the
	        	// JavaScript string turns into a line break.
	        	excepData += " "+msg+"\\n";
     	 	}
     	}
   	 	outPrintContent.append("'").append(excepData).append("';\n").append("</script>\n");
   	 	writer.write(outPrintContent.toString());
     }

      // The closing tag is written whether or not the error script was.
      writer.write("\n</html>");
    }
    catch (IOException ex) {
      log.error(ex.getMessage());
      throw (new JspException(ex.getMessage()));
    }
    catch (Exception ex1) {
      // Any other failure, such as a wrongly typed error map, is also turned into JspException.
      log.error(ex1.getMessage());
      throw (new JspException(ex1.getMessage()));
    }
    return (Tag.SKIP_BODY);
  }


}

/*
 * Emits a script include for the src attribute when the tag closes, passing JSHelper the request's
 * context path. A blank src and any JSHelper failure are logged and rethrown as a JspException
 * with a localized message and the original exception as its cause.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AIScriptIncludeTag extends BodyTagSupport {
	private static transient Log log = LogFactory
			.getLog(AIScriptIncludeTag.class);

	/// Script的路径
    private String src = null;
	
	public int doEndTag() throws JspException {
		try{
			
			// A null, empty or whitespace-only src is rejected before anything is written.
			if(StringUtils.isBlank(src)){
				throw new Exception("src attribute is not allow null or blank");
			}
			
			JSHelper.writeScript(pageContext, ((HttpServletRequest)pageContext.getRequest()).getContextPath(), src) ;
			
			return EVAL_PAGE ;
		}catch(Exception ex){
			log.error(new StringBuilder().append("Construct script output error.ex:").append(ex).toString()) ;
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.output_script_error");
			throw new JspException(new StringBuilder().append(msg).append(".ex:").append(ex.getMessage()).toString(), ex) ;
		}
	}

    public void setSrc(String src){
        this.src = src ;
    }
    
}

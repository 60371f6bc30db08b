package com.ai.appframe2.common;

import java.io.Writer;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * A DBForm-like tag (DBForm, AutoForm, DBAutoForm): its tag life cycle, its refresh through
 * DBFormRefresh, and what its form head shows (id, set, editability and client events).
 */
public interface DBFormInterface extends DBGFInterface {
	public int doStartTag(PageContext pageContext) throws JspException;

	public int doEndTag(PageContext pageContext) throws JspException;

	public void refresh(Writer writer, ServletRequest request) throws Exception;

	public String getFormid();

	public String getDatamodel();

	public String getEditable();

	public boolean isFormEditable();

	public String getConditionname();

	public String getParametersname();

	public String getCacheid();

	/**
	 * Client-side event handler attributes written into the form head.
	 */
	public String getOnvalchange();

	public String getOndblink();

	public String getOnkeypress();

	public String getOnkeydown();

	public String getOnfocusin();

	public String getOnfocusout();

	public String getOnbeforepaste();
}

/*
 * Delegates the ai:dbform lifecycle to a DBFormInterface. newForm creates it when the page context
 * is set, and dynamic attributes are applied to it through TagAttributes. The start and end tags
 * call its doStartTag and doEndTag.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBFormInterface;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * ai:dbform: a DBFormImpl per use; the attributes are its setters, the body holds its ai:dbformfield fields.
 */
public class DBFormTag extends BodyTagSupport implements DynamicAttributes {
	protected DBFormInterface form;

	/**
	 * Overridden by AutoFormTag and DBAutoFormTag to supply their own form implementations.
	 */
	protected DBFormInterface newForm() {
		return new DBFormImpl();
	}

	public void setPageContext(PageContext pageContext) {
		form = newForm();
		super.setPageContext(pageContext);
	}

	public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
		TagAttributes.set(form, name, value);
	}

	public int doStartTag() throws JspException {
		return form.doStartTag(pageContext);
	}

	public int doEndTag() throws JspException {
		int reVal = form.doEndTag(pageContext);
		// Released after the end tag; the next use gets a new form from setPageContext.
		form = null;
		return reVal;
	}
}

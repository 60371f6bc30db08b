/*
 * Registers one tab page with its enclosing tab tag. The attribute setters fill the fields first;
 * then doStartTag passes them, with the tag's id, to AITabTag.addItem and skips the body.
 */
package com.ai.appframe2.web.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * ai:tabitem: a page of the enclosing ai:tab, handed to AITabTag.addItem (kept only where mo and
 * operator, when given, are permitted).
 */
public class AITabItemTag extends BodyTagSupport {
	private String src;

	private String title;

	private String isdeletable;

	private String width;

	private String initial;

	private String mo;

	private String operator;

	public int doStartTag() throws JspException {
		// Assumes nesting inside ai:tab; with no AITabTag ancestor, tab is null and the next line
		// throws NullPointerException.
		AITabTag tab = (AITabTag) findAncestorWithClass(this, AITabTag.class);
		tab.addItem(getId(), src, title, isdeletable, width, initial, mo, operator);
		// The body is never evaluated, so any content inside ai:tabitem is dropped.
		return SKIP_BODY;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsdeletable(String isdeletable) {
		this.isdeletable = isdeletable;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public void setMo(String mo) {
		this.mo = mo;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}

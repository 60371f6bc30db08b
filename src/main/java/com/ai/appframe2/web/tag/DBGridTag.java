/*
 * Delegates the ai:dbgrid lifecycle to a DBGridImpl created per page context by newGrid, which
 * DBGridSimpleTag overrides. Attributes reach it through TagAttributes, and nested ai:dbgridcol
 * tags add columns to it before the end tag.
 */
package com.ai.appframe2.web.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * ai:dbgrid: a DBGridImpl per use; the attributes are its setters, the body holds its ai:dbgridcol columns.
 */
public class DBGridTag extends BodyTagSupport implements DynamicAttributes {
	protected DBGridImpl grid;

	protected DBGridImpl newGrid() {
		return new DBGridImpl();
	}

	public void setPageContext(PageContext pageContext) {
		grid = newGrid();
		super.setPageContext(pageContext);
	}

	public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
		TagAttributes.set(grid, name, value);
	}

	public int doStartTag() throws JspException {
		return grid.doStartTag();
	}

	public int doEndTag() throws JspException {
		// The session id is set before doEndTag runs, so the grid has it while rendering.
		grid.setSessionId(pageContext.getSession().getId());
		int reVal = grid.doEndTag(pageContext);
		// Cleared afterwards; nested column tags can reach the grid only while the body is
		// processed.
		grid = null;
		return reVal;
	}
}

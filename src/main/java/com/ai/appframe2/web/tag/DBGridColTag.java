/*
 * Adds one column to the grid of the enclosing grid tag when the start tag runs. The column is
 * always added, together with its visibility. Each optional setting is applied only when its
 * attribute was given, so an absent attribute leaves the grid's own default.
 */
package com.ai.appframe2.web.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * ai:dbgridcol: a column of the enclosing ai:dbgrid, shown unless visible="false", with its own
 * width, edit type, title, prompt, editability and total when given.
 */
public class DBGridColTag extends TagSupport {
	private String name;
	private String visible;
	private String width;
	private String edittype;
	private String title;
	private String prompt;
	private String editable;
	private String total;

	public int doStartTag() throws JspException {
		DBGridTag tag = (DBGridTag) findAncestorWithClass(this, DBGridTag.class);
		// Fails with a JspException outside ai:dbgrid; an ai:dbgridsimple ancestor also matches,
		// since DBGridSimpleTag is a subclass.
		if (tag == null)
			throw new JspException("ai:dbgridcol " + name + " outside ai:dbgrid");
		// The parent's grid field is cleared after its end tag, so columns work only inside the
		// grid's body.
		DBGridImpl grid = tag.grid;
		// Visible unless the attribute is false in any case; absent or other values count as
		// visible.
		grid.AddCol(name, !"false".equalsIgnoreCase(visible));
		if (width != null)
			grid.setColWidths(name, width);
		if (edittype != null)
			grid.setColEditType(name, edittype);
		if (title != null)
			grid.setColTitle(name, title);
		if (prompt != null)
			grid.setColPrompt(name, prompt);
		if (editable != null)
			grid.setColEditable(name, editable);
		// Only true, in any case, turns on a total; false or absent sets nothing.
		if ("true".equalsIgnoreCase(total))
			grid.setColTotal(name);
		return SKIP_BODY;
	}

	public void setName(String name) { this.name = name; }
	public void setVisible(String visible) { this.visible = visible; }
	public void setWidth(String width) { this.width = width; }
	public void setEdittype(String edittype) { this.edittype = edittype; }
	public void setTitle(String title) { this.title = title; }
	public void setPrompt(String prompt) { this.prompt = prompt; }
	public void setEditable(String editable) { this.editable = editable; }
	public void setTotal(String total) { this.total = total; }
}

/*
 * Renders one input of a form declared earlier on the page. The setters store the attributes in a
 * fresh DBFormFieldInterface. doStartTag finds that form's DBFormBuilder in the request under
 * formid, records the field name among the builder's columns and writes the input to the page
 * output.
 */
package com.ai.appframe2.web.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * ai:dbformfield: the input of one field of the form formid (its builder, which the form put in the
 * request under its id), added to the form's columns.
 */
public class DBFormFieldTag extends TagSupport {
	private DBFormFieldInterface field;

	public void setPageContext(PageContext pageContext) {
		// The attribute setters run after setPageContext, so they fill this new object.
		field = DBFormBuilder.getNewDBFormField();
		super.setPageContext(pageContext);
	}

	public int doStartTag() throws JspException {
		DBFormBuilder builder = (DBFormBuilder) pageContext.getRequest().getAttribute(field.getFormid());
		if (builder == null)
			throw new JspException("ai:dbformfield " + field.getFieldName() + ": no form " + field.getFormid());
		try {
			builder.addCols(field.getFieldName());
			builder.getHtmlStr(pageContext.getOut(), field);
		} catch (Exception ex) {
			throw new JspException(ex.getMessage(), ex);
		}
		return SKIP_BODY;
	}

	public void setFormid(String formid) { field.setFormid(formid); }
	public void setFieldname(String fieldname) { field.setFieldName(fieldname); }
	public void setWidth(String width) { field.setWidth(width); }
	public void setHeight(String height) { field.setHeight(height); }
	/**
	 * Any value other than false, in any case, means true, so an empty string makes the field
	 * editable.
	 */
	public void setEditable(String editable) { field.setEditable(!"false".equalsIgnoreCase(editable)); }
	public void setVisible(String visible) { field.setVisible(!"false".equalsIgnoreCase(visible)); }
	public void setEdittype(String edittype) { field.setColEditType(edittype); }
}

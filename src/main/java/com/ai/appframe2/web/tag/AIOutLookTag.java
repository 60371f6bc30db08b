/*
 * Wraps outlook items in a div whose id is "outlook_" plus the tag id, sized by width (default
 * 200px) and height. At the end tag it closes the div and emits a script that calls init after 300
 * ms with that div id, the height and isshow. height and isshow are pasted into the script
 * unquoted, so they must be script literals such as numbers or true/false.
 */
package com.ai.appframe2.web.tag;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AIOutLookTag extends BodyTagSupport
{
	private String width = null;

	private String height = null;

	private String id = null;

	/**
	 * Shared default width used when width is blank.
	 */
	public static String DEWidth = "200px";

	private String isshow = null;

	public String testid;

	public int doStartTag() throws JspException
	{

		JSHelper.processJS(this.pageContext, (HttpServletRequest) pageContext.getRequest(), "AIOutLook_Tag_Js");
		Writer writer = this.pageContext.getOut();
		StringBuffer outlookstr = new StringBuffer();
		try
		{
			outlookstr.append("<div id=\"outlook_" + this.getId() + "\"");
			if (null != width && width.trim().length() > 0)
			{
				// height is written as it is, so an unset height appears as "height:null".
				outlookstr.append("style=\"width:" + width + ";height:" + height + "\"");
			} else
			{
				outlookstr.append("style=\"width:" + DEWidth + ";height:" + height + "\"");
			}
			outlookstr.append(">");
			writer.write(outlookstr.toString());
		} catch (Exception ex)
		{
			throw new JspException(ex);
		}

		return EVAL_BODY_INCLUDE;
	}

	// //////////////////////Tag end////////////////////////////////
	public int doEndTag() throws JspException
	{

		Writer writer = this.pageContext.getOut();
		StringBuffer outlookstr1 = new StringBuffer();
		try
		{
			outlookstr1.append("</div>");
			// For example, id "menu", height 400 and isshow true emit
			// window.setTimeout('init("outlook_menu",400,true)',300).
			outlookstr1.append("<script>window.setTimeout('init(\"outlook_" + this.getId() + "\"," + this.height + "," + this.isshow + ")',300); </script>");
			writer.write(outlookstr1.toString());
		} catch (Exception ex1)
		{
			throw new JspException(ex1);
		}

		return EVAL_BODY_INCLUDE;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;

	}

	public String getIsshow()
	{
		return isshow;
	}

	public void setIsshow(String isshow)
	{
		this.isshow = isshow;
	}

}

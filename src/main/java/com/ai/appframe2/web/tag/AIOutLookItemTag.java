/*
 * Renders one section of an outlook-style panel. doStartTag writes a title div and opens a hidden
 * ul, and returns EVAL_BODY_INCLUDE so the nested content lands inside the list; doEndTag closes
 * the ul. The title goes through getI18nText, so setting i18nRes turns it into a resource key. The
 * default class and width come from public static fields that every instance shares.
 */
package com.ai.appframe2.web.tag;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class AIOutLookItemTag extends AbstractAITag
{
	public String width = null;
	
	public String height = null;
	
	public String id = null;
	
	public String classname = null;
	
	public String title = null;
	
	/**
	 * Class of the title div when classname is blank.
	 */
	public static String ClassName = "title00";
	
	/**
	 * Class of the ul that holds the section's body content.
	 */
	public static String ClassName1 = "content";
	
	/**
	 * Width of the title div when width is blank.
	 */
	public static String DEWidth = "100%";
	
	// /////////////////////////////////////////////doStart////////////////////////////
	public int doStartTag() throws JspException {

		JSHelper.processJS(this.pageContext, (HttpServletRequest) pageContext.getRequest(), "AIOutLook_Tag_Js");
		Writer writer = this.pageContext.getOut();
		StringBuffer outlookitemstr = new StringBuffer();
		try{
			// The div id is this fixed string, not the tag's id property.
			outlookitemstr.append("<div id=\"outlookitemdiv\"");
			if (null != classname && classname.trim().length() > 0) {
				outlookitemstr.append(" class=\"" + classname + "\"");
			} else {
			    outlookitemstr.append(" class=\"" + ClassName + "\"");
			}
			if (null != width && width.trim().length() > 0) {
				outlookitemstr.append(" style=\"width:" + width + "\"");
			}  else{
				outlookitemstr.append(" style=\"width:" + DEWidth + "\"");
			} 
			outlookitemstr.append(">");
			String title = this.getTitle();
			if(null!=title&&title.trim().length()>0){
				outlookitemstr.append(title);
			} else{
				outlookitemstr.append("");
			}
			outlookitemstr.append("</div>");
			
			// The list starts with display:none and a width of 100%, whatever width was given for
			// the title div.
			outlookitemstr.append("<ul class=\"" + ClassName1 + "\" style=\"width:" + "100%" + ";display:none\";>");

		    writer.write(outlookitemstr.toString());
		}catch(Throwable ex){
			ex.printStackTrace() ;
			throw new JspException(ex.getMessage());
		}

		return EVAL_BODY_INCLUDE;

	}
	
	
	///////////////////////////////////////////////doEnd////////////////////////////////////////
	public int doEndTag() throws JspException {
		
		Writer writer = pageContext.getOut();
		StringBuffer outlookitemstr1 = new StringBuffer();
		try {
			outlookitemstr1.append("</ul>");
		    writer.write(outlookitemstr1.toString());
		} catch (Exception ex) {
	        throw new JspException(ex);
	    }
		return EVAL_BODY_INCLUDE;
	}
	
	
	//////////////////////////////////////////////////GetBeanMethod/////////////////////////
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getClassname() {
		return classname;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	/**
	 * Returns the translated text when i18nRes is set, otherwise the raw title.
	 */
	public String getTitle() {
		return this.getI18nText(this.title);
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}

/*
 * Turns its attributes into a MenuItemBean when the tag ends and hands it to the nearest enclosing
 * AIMenuLevel1Tag as a sub-item. doStartTag only lets processing continue, so all work happens in
 * doEndTag. A failure is logged and rethrown as a JspException.
 */
package com.ai.appframe2.web.tag.menu;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 菜单标签
 */
public class AIMenuItemTag extends BodyTagSupport
{
	private static transient Log log = LogFactory.getLog(AIMenuItemTag.class);

	private String title = null;

	private String cssName = "";

	private String disabled = null;
	
	private String onclick = null;
	
	private String id = null;	

	/**
	 * 标签结束方法，用于保存菜单选项信息到一级菜单中
	 * 
	 * @return
	 * @throws JspException
	 */
	public int doEndTag() throws JspException
	{
		try
		{
			MenuItemBean menuItem = new MenuItemBean();

			menuItem.setTitle(title);
			menuItem.setCssName(cssName);
			menuItem.setOnclick(onclick);
			menuItem.setId(id);
			
			// disabled counts as true only for a case-insensitive "true"; null or any other text
			// gives false.
			if (disabled != null && "true".equalsIgnoreCase(disabled))
				menuItem.setDisabled(true);
			else
				menuItem.setDisabled(false);

			// The level-one parent keeps its item bean only between its own start and end tags, so
			// this tag must sit inside that parent's body.
			getParentTag().addMenuItem(menuItem);
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new JspException(ex);
		}
		return AIMenuItemTag.EVAL_PAGE;
	}

	/**
	 * 获取一级菜单标签句柄
	 * 
	 * @return
	 */
	private AIMenuLevel1Tag getParentTag()
	{
		// Walks up through each ancestor from the direct parent, passing over other tag types, and
		// returns the first AIMenuLevel1Tag found, or null if there is none.
		Tag tag = this;
		while (tag.getParent() != null)
		{
			tag = tag.getParent();
			if (tag instanceof AIMenuLevel1Tag)
				return (AIMenuLevel1Tag) tag;
		}
		return null;
	}

	/**
	 * 标签开始方法
	 * 
	 * @return
	 * @throws JspException
	 */
	public int doStartTag() throws JspException
	{
		return AIMenuItemTag.EVAL_PAGE;
	}

	public String getCssName()
	{
		return cssName;
	}

	public void setCssName(String cssName)
	{
		this.cssName = cssName;
	}

	public String getDisabled()
	{
		return disabled;
	}

	public void setDisabled(String disabled)
	{
		this.disabled = disabled;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	
	public String getOnclick()
	{
	  return onclick;
	}

	
	public void setOnclick(String onclick)
	{
	  this.onclick = onclick;
	}

	public String getId()
	{
	  return id;
	}
	
	public void setId(String id)
	{
	  this.id = id;
	}
}

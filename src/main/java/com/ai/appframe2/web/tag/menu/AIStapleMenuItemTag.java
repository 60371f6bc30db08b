/*
 * Turns its attributes into a MenuItemBean when the tag ends and adds it to the staple list of the
 * nearest enclosing AIMenuBarTag. It works like the sub-item tag, but it skips level-one tags and
 * attaches directly to the bar. A failure is logged and rethrown as a JspException.
 */
package com.ai.appframe2.web.tag.menu;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 快捷菜单项标签
 */
public class AIStapleMenuItemTag extends BodyTagSupport
{
	private static transient Log log = LogFactory.getLog(AIStapleMenuItemTag.class);

	private String title = null;

	private String cssName = "";

	private String disabled = null;
	
	private String onclick = null;
	
	private String id = null;	

	/**
	 * 标签结束方法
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
			
			// Only a case-insensitive "true" disables the item; null or other text leaves it
			// enabled.
			if (disabled != null && "true".equalsIgnoreCase(disabled))
				menuItem.setDisabled(true);
			else
				menuItem.setDisabled(false);

			// The bar stores the item only in constant-bar mode; in pojo or service mode it is
			// dropped.
			getParentTag().addStapleMenuBean(menuItem);
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new JspException(ex);
		}
		return AIStapleMenuItemTag.EVAL_PAGE;
	}

	/**
	 * 获取菜单容器标签句柄
	 * 
	 * @return
	 */
	private AIMenuBarTag getParentTag()
	{
		// Checks each ancestor upward and returns the first AIMenuBarTag, or null if none encloses
		// this tag.
		Tag tag = this;
		while (tag.getParent() != null)
		{
			tag = tag.getParent();
			if (tag instanceof AIMenuBarTag)
				return (AIMenuBarTag) tag;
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
		return AIStapleMenuItemTag.EVAL_PAGE;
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

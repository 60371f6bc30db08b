/*
 * Builds one level-one menu item. doStartTag creates a fresh MenuItemBean, and nested
 * AIMenuItemTag tags add sub-items to it through addMenuItem. doEndTag copies title, cssName, id
 * and disabled onto it and passes it to the enclosing AIMenuBarTag.
 */
package com.ai.appframe2.web.tag.menu;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 一级菜单标签
 */
public class AIMenuLevel1Tag extends BodyTagSupport
{
	private static transient Log log = LogFactory.getLog(AIMenuLevel1Tag.class);

	/**
	 * Exists only between doStartTag and doEndTag; child item tags write into it during that span.
	 */
	MenuItemBean menuItemLevel1 = null;

	private String title = null;
	
	private String isSelected = null;

	private String cssName = "";

	private String disabled = null;
	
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
			menuItemLevel1.setTitle(title);
			menuItemLevel1.setCssName(cssName);
			menuItemLevel1.setId(id);

			if (disabled != null && "true".equalsIgnoreCase(disabled))
				menuItemLevel1.setDisabled(true);
			else
				menuItemLevel1.setDisabled(false);

			// The bar keeps the item only when it is in constant-bar mode.
			getParentTag().addMenuBeanLv1l(menuItemLevel1);
			// Drops the reference so a reused handler cannot add to an item that was already
			// handed to the bar; the next doStartTag creates a new one.
			menuItemLevel1 = null;
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new JspException(ex);
		}
		return AIMenuLevel1Tag.EVAL_PAGE;
	}

	public void addMenuItem(MenuItemBean menuItem)
	{
		menuItemLevel1.addSubMenuItemBean(menuItem);
	}

	private AIMenuBarTag getParentTag()
	{
		// Climbs past any intervening tags, including other menu tags, to the first AIMenuBarTag
		// ancestor, and returns null if there is none.
		Tag tag = this;
		while (tag.getParent() != null)
		{
			tag = tag.getParent();
			if (tag instanceof AIMenuBarTag)
				return (AIMenuBarTag) tag;
		}
		return null;
	}

	public int doStartTag() throws JspException
	{
		menuItemLevel1 = new MenuItemBean();
		return AIMenuLevel1Tag.EVAL_PAGE;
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

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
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

/*
 * Serializable bean for one menu entry, whose sub-items keep the order they were added in.
 */
package com.ai.appframe2.web.tag.menu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One menu entry: a level-one item (with sub-items) or a staple item of a MenuBarBean.
 */
public class MenuItemBean implements Serializable {
	private String id;
	private String title;
	private String cssName;
	private String onclick;
	private boolean disabled;
	/**
	 * Never null, so an item without children yields an empty array.
	 */
	private ArrayList subMenuItems = new ArrayList();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCssName() {
		return cssName;
	}

	public void setCssName(String cssName) {
		this.cssName = cssName;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void addSubMenuItemBean(MenuItemBean item) {
		// Each call appends, so the same item added twice appears twice.
		subMenuItems.add(item);
	}

	public MenuItemBean[] getSubMenuItemBeans() {
		// Returns a new array on every call, so changing it leaves the list unchanged.
		return (MenuItemBean[]) subMenuItems.toArray(new MenuItemBean[subMenuItems.size()]);
	}
}

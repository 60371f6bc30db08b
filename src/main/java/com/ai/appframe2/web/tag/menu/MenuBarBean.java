/*
 * Holds the two ordered item lists that the bar template renders: level-one items and staple
 * items. Each list is created on its first add, and the getters return an empty array while a list
 * is absent. clear empties and drops both lists so the bean starts empty again.
 */
package com.ai.appframe2.web.tag.menu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 菜单信息Bean
 */
public class MenuBarBean implements Serializable
{

	/**
	 * 一级菜单项列表
	 */
	private ArrayList menuBeanList = null;

	/**
	 * 快捷菜单项列表
	 */
	private ArrayList stapleMenuItemList = null;

	/**
	 * 返回一级菜单项
	 * 
	 * @return
	 */
	public MenuItemBean[] getMenuItemBeans()
	{
		// Returns an empty array instead of null, so callers can loop over the result without a
		// null check.
		if (menuBeanList == null)
			return new MenuItemBean[0];
		else
		  return (MenuItemBean[]) menuBeanList.toArray(new MenuItemBean[menuBeanList.size()]);
	}

	/**
	 * 返回快捷菜单项
	 * 
	 * @return
	 */
	public MenuItemBean[] getStapleMenuItemBeans()
	{
		if (stapleMenuItemList == null)
			return new MenuItemBean[0];
		else		
		  return (MenuItemBean[]) stapleMenuItemList.toArray(new MenuItemBean[stapleMenuItemList.size()]);
	}


	/**
	 * 设置一级菜单项
	 * 
	 * @param menuitem
	 */
	public void addMenuBeanLv1l(MenuItemBean menuitem)
	{
		// The list is created on first use, so a bar with no items never allocates one.
		if (menuBeanList == null)
			menuBeanList = new ArrayList();
		menuBeanList.add(menuitem);
	}

	/**
	 * 设置快捷菜单项目
	 * 
	 * @param menuitem
	 */
	public void addStapleMenuBean(MenuItemBean menuitem)
	{
		if (stapleMenuItemList == null)
			stapleMenuItemList = new ArrayList();
		stapleMenuItemList.add(menuitem);
	}

  /**
   * 清除菜单对象
   */
  public void clear()
  {
    // Nulling the lists after clearing returns the bean to its initial state: getters give empty
    // arrays, and the next add creates a new list.
    if(menuBeanList!=null)
    {
      menuBeanList.clear();
      menuBeanList = null;
    }

    if(stapleMenuItemList != null)
    {
      stapleMenuItemList.clear();
      stapleMenuItemList = null;
    }
  }
}

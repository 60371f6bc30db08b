/*
 * Builds a menu bar with exactly one first-level item titled with the given string; nothing else
 * is set on the item or the bar.
 */
package com.ai.appframe2.test.service.impl;

import com.ai.appframe2.test.service.interfaces.IMenuBarSV;
import com.ai.appframe2.web.tag.menu.MenuBarBean;
import com.ai.appframe2.web.tag.menu.MenuItemBean;

public class MenuBarSVImpl implements IMenuBarSV {
	public MenuBarBean getMenuBarBean(String title) throws Exception {
		MenuItemBean item = new MenuItemBean();
		item.setTitle(title);
		MenuBarBean bar = new MenuBarBean();
		bar.addMenuBeanLv1l(item);
		return bar;
	}
}

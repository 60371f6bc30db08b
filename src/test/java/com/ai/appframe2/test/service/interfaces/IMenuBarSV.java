package com.ai.appframe2.test.service.interfaces;

import com.ai.appframe2.web.tag.menu.MenuBarBean;

/**
 * Test service: a menu bar for ai:menubar invoke_type="service".
 */
public interface IMenuBarSV {
	/**
	 * In MenuBarSVImpl, the title becomes the bar's single first-level item.
	 */
	public MenuBarBean getMenuBarBean(String title) throws Exception;
}

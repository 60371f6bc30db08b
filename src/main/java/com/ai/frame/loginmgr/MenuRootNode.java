/*
 * Supplies the fixed root entry of the menu tree: id ROOT_FUNC_ID, parent id 0, order 0, an empty
 * image and URL, and null args so no args element is written.
 */
package com.ai.frame.loginmgr;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

/**
 * 实现MenuNodeInterface的类，一般用于组装用户的功能菜单
 */
class MenuRootNode implements MenuNodeInterface {
	private String menuCaption = null;
	private static String MENU_CAPTION="MENU_CAPTION";
	@Override
	public long getId() {
		return FuncNode.ROOT_FUNC_ID;
	}

	/**
	 * 按钮名称
	 * @return 取得按钮名称
	 */
	@Override
	public String getCaption() {
		// The caption is resolved once and cached. It is the MENU_CAPTION config item when that is
		// non-empty; otherwise, including when the lookup throws, it is the localized
		// com.ai.frame.logo resource.
		if (menuCaption == null) {
			String str = null;
			try {
				str = AIConfigManager.getConfigItem(MENU_CAPTION);
			} catch (Exception e) {
			}
			if (str != null && !str.equals("")) {
				menuCaption = str;
			} else {
				menuCaption=AppframeLocaleFactory.getResource("com.ai.frame.logo");
			}
		}
		return menuCaption;
	}

	/**
	 * 默认图片
	 * @return 默认图片名称
	 */
	@Override
	public String getImg() {
		return "";
	}

	/**
	 * 链接地址
	 * @return URL地址
	 */
	@Override
	public String getUrl() {
		return "";
	}

	/**
	 * 传入参数
	 * @return 传入参数
	 */
	@Override
	public String getArgs() {
		return null;
	}

	/**
	 * 得到节点顺序
	 * @return 节点顺序
	 */
	@Override
	public int getOrderSeq() {
		return 0;
	}

	/**
	 * 父菜单ID
	 * @return 父菜单ID
	 */
	@Override
	public long getParentId() {
		return 0;
	}
}

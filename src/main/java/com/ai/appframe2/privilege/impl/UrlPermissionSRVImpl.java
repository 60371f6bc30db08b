/*
 * Exempt URLs come from the uncheckUrls string set through the setter. Permitted URLs are gathered
 * from the user's menu nodes for the given domain.
 */
package com.ai.appframe2.privilege.impl;

import com.ai.appframe2.privilege.IUrlPermissionSRV;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.frame.loginmgr.MenuNodeInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * URL权限服务：免检URL由服务配置的属性uncheckUrls给出（以;分隔）；
 * 用户有权访问的URL为其功能菜单（用户管理器的getUserMenuNodeList，系统"H"）各节点的URL。
 */
public class UrlPermissionSRVImpl implements IUrlPermissionSRV {
	private String uncheckUrls;

	public void setUncheckUrls(String uncheckUrls) {
		this.uncheckUrls = uncheckUrls;
	}

	public String[] getAllUncheckUrls() throws Exception {
		// Whitespace is removed before splitting, so spaces or line breaks around entries
		// disappear. A null setting yields null, and adjacent ';' separators produce no empty
		// entries.
		return StringUtils.split(StringUtils.deleteWhitespace(uncheckUrls), ';');
	}

	public String[] getValidUrls(UserInfoInterface user, long domainId) throws Exception {
		List menus = UserManagerFactory.getUserManager().getUserMenuNodeList(user.getCode(), "H", domainId);
		List urls = new ArrayList();
		// A null menu list gives an empty array. Blank URLs are skipped and the rest are trimmed,
		// so " /a.jsp " becomes "/a.jsp".
		for (int i = 0; menus != null && i < menus.size(); i++) {
			String url = ((MenuNodeInterface) menus.get(i)).getUrl();
			if (StringUtils.isNotBlank(url))
				urls.add(url.trim());
		}
		return (String[]) urls.toArray(new String[0]);
	}
}

package com.ai.appframe2.privilege;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * MO (managed object) / operator permissions, served through SessionManager.getSecurityFactory().
 * A user's grants are the user attribute MO_PERMISSION, a ';'-list of "mo:operator" entries that
 * the user manager sets at login ("mo:*" grants every operator of mo). No user, no permission.
 */
public class SecurityFactory {
	public static final String PERMISSION_ATTR = "MO_PERMISSION";

	public boolean checkPermission(String mo, String operator, UserInfoInterface user, Object obj) throws Exception {
		// No user, or no MO_PERMISSION attribute, means no permission at all.
		if (user == null || user.get(PERMISSION_ATTR) == null)
			return false;
		// Adjacent ';' give no empty entries, but entries are not trimmed, so " A:query" does not
		// match "A:query".
		String[] grants = StringUtils.split(user.get(PERMISSION_ATTR).toString(), ';');
		// e.g. "USER:query;ORDER:*" grants query on USER and every operator on ORDER.
		return Arrays.asList(grants).contains(mo + ":" + operator) || Arrays.asList(grants).contains(mo + ":*");
	}

	/** The rows/columns the user may see of mo: an empty condition leaves them unrestricted. */
	public QueryCondition getQueryCondition(String mo, UserInfoInterface user, String operator) throws Exception {
		// Always a new empty condition, so nothing is restricted.
		return new QueryCondition();
	}
}

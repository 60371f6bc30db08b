/*
 * Holds one login's authentication record and turns it to and from a '$'-joined string.
 */
package com.ai.appframe2.web.sso;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 认证服务器上一个登录用户的认证信息。toString()以'$'连接authId、登录时间、最后访问时间及用户属性
 * （URL编码的k=v&...，为空时略去），toAuthInf按同样顺序解析；clientHosts（访问过的应用服务器）只留在认证服务器上。
 */
public class AuthInfo implements Serializable {
	public String authId;
	public long loginTime;
	public long lastVisitTime;
	public String userAttrs = "";
	/**
	 * Not part of toString, so it does not survive a round trip through toAuthInf.
	 */
	public Map clientHosts = Collections.synchronizedMap(new HashMap());

	public String toString() {
		// For example, authId a1, loginTime 100 and lastVisitTime 200 give a1$100$200, or
		// a1$100$200$x=1 when userAttrs is x=1.
		return authId + "$" + loginTime + "$" + lastVisitTime + (userAttrs == null || userAttrs.length() == 0 ? "" : "$" + userAttrs);
	}

	public static AuthInfo toAuthInf(String[] values) {
		AuthInfo info = new AuthInfo();
		info.authId = values[0];
		info.loginTime = Long.parseLong(values[1]);
		info.lastVisitTime = Long.parseLong(values[2]);
		// values needs at least three entries, and values[1] and values[2] must parse as longs,
		// else NumberFormatException. Without a fourth entry, userAttrs stays empty.
		if (values.length > 3)
			info.userAttrs = values[3];
		return info;
	}
}

/*
 * Supplies the request's server port as the ServerPort property, which SSOAuth reads when building
 * its own URL.
 */
package com.ai.appframe2.web.sso;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultServerInfoHelper implements ServerInfoHelper{

	public Properties getServerInfo(HttpServletRequest request,
			HttpServletResponse response) {
		Properties p = new Properties();
		p.setProperty("ServerPort", String.valueOf(request.getServerPort()));
		return p;
	}

}

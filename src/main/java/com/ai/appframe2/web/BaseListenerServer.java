/*
 * Logs session creation and, when a session ends, logs the user out through the user manager and
 * clears that session's cache entries. The cache is cleared in a finally block, so it runs whether
 * logout succeeds, throws, or is skipped because no user manager exists.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.SessionCasheFactory;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述:本类监听系统的Session何时Creat和何时Destroy。
 */

public class BaseListenerServer extends HttpServlet implements HttpSessionListener {
	private static transient Log log = LogFactory.getLog(BaseListenerServer.class);

	public void sessionCreated(HttpSessionEvent se) {
		if (log.isDebugEnabled())
			log.debug(new StringBuilder().append("Starting a new session:").append(se.getSession().getId()).toString());

	}

	/* Destory Session */
	public void sessionDestroyed(HttpSessionEvent se) {
    // The id is read before the try so the finally block can still clear the cache when logout
    // throws.
    String sessionID = se.getSession().getId();
		try {
			if (log.isDebugEnabled())
				log.debug(new StringBuilder().append("Close the session with an id of :").append(sessionID).toString());
				if (UserManagerFactory.getUserManager() == null)
					return;
				UserManagerFactory.getUserManager().loginOut(sessionID);
		} catch (Exception ex) {
			log.error(ex);
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.BaseListenerServer.session_invalid_error");
			throw new RuntimeException(msg);
		}
    finally{
      SessionCasheFactory.clear(sessionID);
    }
	}
}

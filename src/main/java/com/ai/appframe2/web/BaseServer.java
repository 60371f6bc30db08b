package com.ai.appframe2.web;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.LoginException;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManager;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.web.action.RequestProcessor;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The front controller, mapped at /business/*: /business/<action class>?action=<method> runs the
 * method of the BaseAction through RequestProcessor. Each request first gets the thread state the
 * actions read (request, context name, locale, logged-in user). A failure is answered with
 * HttpUtil.showError and its message. Subclasses (OPBaseServer) override execute.
 * Session attribute USERINFO_ATTR holds the logged-in user's serial id in the user manager.
 */
public class BaseServer extends HttpServlet {
	private static transient Log log = LogFactory.getLog(BaseServer.class);

	public static final String USERINFO_ATTR = "USERINFO_ATTR";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is handled exactly like POST, so an action cannot tell them apart.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// This state is set before execute because the actions read it from SessionManager. A
			// failing user lookup ends as a ServletException without running the action.
			SessionManager.setRequest(request);
			SessionManager.setContextName(request.getContextPath());
			SessionManager.setLocale(getLocale(request));
			SessionManager.setUser(getCurUser(request));
			execute(request, response);
		} catch (Exception ex) {
			throw new ServletException(ex);
		} finally {
			// Always cleared, even on failure, so a pooled thread never carries one request's user
			// into the next request.
			SessionManager.clearThreadLocals();
		}
	}

	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			new RequestProcessor().process(request, response);
		} catch (Exception ex) {
			Throwable t = ex;
			// Reflective calls wrap the action's exception. Unwrapping to the innermost cause lets
			// the page show the real message.
			while (t instanceof InvocationTargetException && t.getCause() != null)
				t = t.getCause();
			log.error(t.getMessage(), t);
			// Discards partial output so the reply holds only the error XML. The servlet API
			// throws here if the response is already committed.
			response.resetBuffer();
			HttpUtil.showError(response, t.getMessage() != null ? t.getMessage() : t.toString());
		}
	}

	public static Locale getLocale(HttpServletRequest request) {
		return request.getLocale();
	}

	/**
	 * The logged-in user of the request's session: the user manager's user under the serial id in
	 * USERINFO_ATTR; null when none, or when the user was logged out meanwhile.
	 */
	public static UserInfoInterface getCurUser(HttpServletRequest request) throws Exception {
		// getSession(false), because looking up the user must not create a session.
		HttpSession session = request.getSession(false);
		String serialID = session == null ? null : (String) session.getAttribute(USERINFO_ATTR);
		if (serialID == null || serialID.trim().length() == 0)
			return null;
		return UserManagerFactory.getUserManager().getLogedUsersBySerialID(serialID);
	}

	/**
	 * Logs in the user of the parameters user and password (domain 1) through the user manager. A
	 * failed login counts against the session (addFaultTime) and is thrown; nothing is written to
	 * the response, the caller answers.
	 */
	public static void processLogin(HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserManager manager = UserManagerFactory.getUserManager();
		// getSession() creates a session when none exists, so fault times are counted per session
		// even before any login.
		String sessionID = request.getSession().getId();
		String code = HttpUtil.getParameter(request, "user");
		UserInfoInterface user = null;
		try {
			// A blank user name skips the manager and fails as user-not-found.
			if (code != null && code.trim().length() > 0)
				user = manager.loginIn(code.trim(), HttpUtil.getParameter(request, "password"), 1L, manager.getLogedUsers().length, request);
			if (user == null)
				throw new LoginException(LoginException.USER_LOGIN_USERNOTFOUND);
		} catch (Exception ex) {
			// Every failure, user-not-found included, adds a fault time before it is rethrown.
			manager.addFaultTime(sessionID);
			throw ex;
		}
		// Reached only on success. This must use the old session id, before processLogin replaces
		// the session.
		manager.clearFaultTime(sessionID);
		processLogin(request, user);
	}

	/**
	 * Registers an authenticated user with the user manager (a new serial id) for the request's
	 * session: USERINFO_ATTR holds the serial id, SessionManager the user.
	 */
	public static void processLogin(HttpServletRequest request, UserInfoInterface user) throws Exception {
		// The pre-login session is discarded so the logged-in user gets a new session id. Anything
		// stored in the old session is lost.
		HttpSession oldSession = request.getSession(false);
		if (oldSession != null)
			oldSession.invalidate();
		HttpSession session = request.getSession(true);
		user.setSessionID(session.getId());
		user.setIP(request.getRemoteAddr());
		UserManagerFactory.getUserManager().setLogined(user);
		session.setAttribute(USERINFO_ATTR, user.getSerialID());
		SessionManager.setUser(user);
	}

	/** Logs the session's user out of the user manager and ends the session. */
	public static void processLogout(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		if (session == null)
			return;
		// The user is read before invalidate, because an invalidated session no longer gives its
		// attributes.
		UserInfoInterface user = getCurUser(request);
		if (user != null)
			UserManagerFactory.getUserManager().loginOut(user);
		session.invalidate();
	}

	public static String getMainHTML() {
		return getPage("MAIN_HTML", "/main.html");
	}

	public static String getLoginHTML() {
		return getPage("LOGIN_HTML", "/login.html");
	}

	public static String getLogoutHTML() {
		return getPage("LOGOUT_HTML", "/logout.html");
	}

	/** A page named by an AIConfig.xml item, with its default. */
	private static String getPage(String item, String defaultPage) {
		String page = AIConfigManager.getConfigItem(item);
		// A missing or blank item falls back to the default. A set value is used trimmed.
		return page == null || page.trim().length() == 0 ? defaultPage : page.trim();
	}
}

/*
 * Runs the SSO filters and the SSOAuth servlet in an embedded Jetty with three contexts. /auth is
 * the login server. /app is an app server, with SSOFilterForAppServer mapped only to
 * /page/appfilter. /chk is a login server built while the URL check flag is on. Page prints the
 * current user and the $AUTH-ID session attribute, so each test can see what the filters did. A
 * login sets the cookie named AuthInfoManager.COOKIE_NAME; decrypting it yields the auth id that
 * the authcookie action and the app server work with.
 */
package com.ai.appframe2.web.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.EnumSet;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.test.CookieClient;

/**
 * The SSO auth server (/auth) and an app server (/app) as two contexts of one Jetty, both with the
 * login check on (IS_LOGIN_CHECK_FLAG, read by the filters' init); /chk is an auth server that also
 * checks URLs (IS_URL_CHECK_FLAG).
 */
public class SSOTest {
	private static Server server;
	private static String auth, app, chk;

	/** Shows the user the filter put in SessionManager, and the app filter's auth id. */
	public static class Page extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			UserInfoInterface user = SessionManager.getUser();
			resp.getWriter().print((user == null ? "none" : user.getCode()) + "|" + req.getSession().getAttribute("$AUTH-ID"));
		}
	}

	private static ServletContextHandler context(String path, boolean isAuthServer) {
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath(path);
		FilterHolder filter = new FilterHolder(SSOFilterForAuthServer.class);
		// Every context gets the auth-server filter, and ISAUTH_SERVER tells it whether this
		// context is the login server. Users without a valid sign-on are redirected to
		// AUTH_SERVER_LOGIN_URL.
		filter.setInitParameter("ISAUTH_SERVER", String.valueOf(isAuthServer));
		filter.setInitParameter("AUTH_SERVER_LOGIN_URL", "/auth/login.html");
		ctx.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
		ctx.addServlet(new ServletHolder("SSOAuth", SSOAuth.class), "/SSOAuth");
		ctx.addServlet(Page.class, "/page/*");
		return ctx;
	}

	@BeforeClass
	public static void start() throws Exception {
		Field f = AIConfigManager.class.getDeclaredField("items");
		f.setAccessible(true);
		// The config items are read once through the normal call before the map is fetched by
		// reflection, so the map already holds its entries when the flags are swapped.
		AIConfigManager.getConfigItem("IS_LOGIN_CHECK_FLAG");
		Map items = (Map) f.get(null);
		// The filters read these flags when they initialise. They therefore only need to hold Y
		// while server.start and checked.start run. The finally block puts the earlier values back
		// for the rest of the JVM.
		Object old = items.put("IS_LOGIN_CHECK_FLAG", "Y");
		Object oldUrlCheck = items.get("IS_URL_CHECK_FLAG");
		try {
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			ServletContextHandler appCtx = context("/app", false);
			FilterHolder appFilter = new FilterHolder(SSOFilterForAppServer.class);
			appFilter.setInitParameter("AUTH_SERVER_LOGIN_URL", "/auth/login.html");
			appFilter.setInitParameter("SERVER_DOMAIN_ID", "");
			appCtx.addFilter(appFilter, "/page/appfilter", EnumSet.of(DispatcherType.REQUEST));
			ContextHandlerCollection contexts = new ContextHandlerCollection();
			contexts.addHandler(context("/auth", true));
			contexts.addHandler(appCtx);
			server.setHandler(contexts);
			server.start();
			// a third auth-server context whose filter also checks the user's URLs
			items.put("IS_URL_CHECK_FLAG", "Y");
			ServletContextHandler checked = context("/chk", true);
			contexts.addHandler(checked);
			checked.start();
		} finally {
			items.put("IS_URL_CHECK_FLAG", oldUrlCheck);
			items.put("IS_LOGIN_CHECK_FLAG", old);
		}
		// The connector has no fixed port, so the port it bound is read back after start.
		String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		auth = base + "/auth";
		app = base + "/app";
		chk = base + "/chk";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// Clears the cached unchecked-URL list, so later tests in the same JVM build it again
		// under their own flags.
		SessionManager.getCacheManager().remove("APPFRAME_LOGIN_URL_CACHE", "APPFRAME_LOGINFILTER_UNCHECK_URLS");
	}

	@Test
	public void loginAtAuthServerLogsInAtAppServerUntilLogout() throws Exception {
		CookieClient a = new CookieClient();
		assertTrue(a.get(auth + "/page").startsWith("302\n"));
		assertTrue(a.location, a.location.endsWith("/logout.html"));
		assertTrue(a.get(auth + "/SSOAuth?user=staff1&password=pw").startsWith("200\n"));
		String cookie = a.cookies.get(AuthInfoManager.COOKIE_NAME);
		assertNotNull(cookie);
		// The cookie value is GBK URL-encoded and encrypted with PrivateEncrypt. Undoing both
		// gives the text from which getAuthId takes the auth id.
		String authId = AuthInfoManager.getAuthId(PrivateEncrypt.DoDecrypt(URLDecoder.decode(cookie, "GBK")));
		// On /page only the auth-server filter runs, so no $AUTH-ID attribute is set and the page
		// prints null.
		assertEquals("200\nstaff1|null", a.get(auth + "/page"));

		// authcookie takes the auth id and the SSOAuth URL joined by $$. The reply starts with
		// sucess$ and the auth id, and goes on with the user's attributes such as CODE.
		String info = a.get(auth + "/SSOAuth?action=authcookie&clientname=client1&cookievalue="
				+ URLEncoder.encode(authId + "$$" + auth + "/SSOAuth", "GBK"));
		assertTrue(info, info.startsWith("200\nsucess$" + authId + "$"));
		assertTrue(info, info.contains("CODE=staff1"));

		// the app server has no session of this browser: its filter logs the user in from the cookie
		CookieClient b = new CookieClient();
		// Copying only the cookie into a fresh client gives the app server a browser it has no
		// session for.
		b.cookies.put(AuthInfoManager.COOKIE_NAME, cookie);
		assertEquals("200\nstaff1|null", b.get(app + "/page"));
		assertEquals("200\nstaff1|" + authId, b.get(app + "/page/appfilter"));

		a.get(auth + "/SSOAuth?action=logout");
		assertTrue(a.get(auth + "/page").startsWith("302\n"));
		// After logout at the login server, the app server no longer accepts the cookie. It
		// redirects to the login URL, with goto set to the page that was asked for.
		assertTrue(b.get(app + "/page").startsWith("302\n"));
		assertTrue(b.location, b.location.contains("/auth/login.html?goto=" + app + "/page"));
	}

	/** Past the refresh interval, a sign-on the login server no longer holds loses access at the app server. */
	@Test
	public void expiredSignOnLosesAccessAtTheAppServer() throws Exception {
		CookieClient a = new CookieClient();
		a.get(auth + "/SSOAuth?user=staff1&password=pw");
		String cookie = a.cookies.get(AuthInfoManager.COOKIE_NAME);
		String authId = AuthInfoManager.getAuthId(PrivateEncrypt.DoDecrypt(URLDecoder.decode(cookie, "GBK")));
		CookieClient b = new CookieClient();
		b.cookies.put(AuthInfoManager.COOKIE_NAME, cookie);
		assertEquals("200\nstaff1|" + authId, b.get(app + "/page/appfilter"));
		long refresh = AuthInfoManager.REFRESH_TIME_INTERNAL;
		// With the refresh interval at 0 and the auth id removed from m_authInfoList, the next app
		// request checks the sign-on again and finds it gone. The short sleep lets the interval
		// pass. The finally block restores the static interval for the other tests.
		AuthInfoManager.REFRESH_TIME_INTERNAL = 0;
		try {
			AuthInfoManager.getInstance().m_authInfoList.remove(authId); // as the cleanup timer does
			Thread.sleep(5);
			assertTrue(b.get(app + "/page/appfilter").startsWith("302\n"));
		} finally {
			AuthInfoManager.REFRESH_TIME_INTERNAL = refresh;
		}
	}

	/** With the URL check on, the URLs of the demo user's menu pass in their own case; others are refused. */
	@Test
	public void urlCheckServesTheUsersMenuUrls() throws Exception {
		// The cache entry holding this login's valid URLs is removed before and after the test.
		// The list is then built from this login and not left behind for other tests.
		String valid = "APPFRAME_LOGINFILTER_USER_VALID_URLS1";
		SessionManager.getCacheManager().remove("APPFRAME_LOGIN_URL_CACHE", valid);
		try {
			CookieClient c = new CookieClient();
			assertTrue(c.get(chk + "/SSOAuth?user=staff1&password=pw").startsWith("200\n"));
			assertTrue(c.get(chk + "/example/Staff.jsp").startsWith("404\n"));
			// A URL outside the user's menu gets a 200 reply carrying the no-permission text, not
			// a redirect.
			assertEquals("200\nYou have no permission to access /chk/page", c.get(chk + "/page"));
		} finally {
			SessionManager.getCacheManager().remove("APPFRAME_LOGIN_URL_CACHE", valid);
		}
	}

	@Test
	public void unknownCookieIsRefused() throws Exception {
		CookieClient b = new CookieClient();
		// The cookie holds an auth id the login server never issued. The app server redirects, and
		// authcookie answers failed.
		b.cookies.put(AuthInfoManager.COOKIE_NAME, URLEncoder.encode(PrivateEncrypt.DoEncrypt("AUTHID0-1-x-1$$" + auth + "/SSOAuth"), "GBK"));
		assertTrue(b.get(app + "/page").startsWith("302\n"));
		assertEquals("200\nfailed", b.get(auth + "/SSOAuth?action=authcookie&clientname=c&cookievalue=AUTHID0-1-x-1"));
	}
}

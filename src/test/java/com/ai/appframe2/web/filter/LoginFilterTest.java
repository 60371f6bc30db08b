package com.ai.appframe2.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.test.CookieClient;
import com.ai.appframe2.test.WebTestSupport;

/**
 * LoginFilter of the real web.xml with the login check on: AIConfig.xml ships it off, so the test
 * sets the flags the filter read from it.
 */
public class LoginFilterTest {
	private String base;
	private String page;

	/**
	 * The flags are static fields, hence the null target. The cache entry is removed so the
	 * unchecked URLs are read again with the new flags. VerifyCodeLoginServletTest uses this too.
	 */
	static void setFlag(String name, boolean value) throws Exception {
		Field f = LoginFilter.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setBoolean(null, value);
		// the unchecked URLs are read again with the service of the flags now set
		SessionManager.getCacheManager().remove("APPFRAME_LOGIN_URL_CACHE", "APPFRAME_LOGINFILTER_UNCHECK_URLS");
	}

	/**
	 * Every test starts with the session check on. checkOff turns both flags off again for later
	 * tests in the same JVM.
	 */
	@Before
	public void checkOn() throws Exception {
		base = WebTestSupport.baseUrl();
		page = base + "/business/com.ai.appframe2.web.DefaultAction?action=getSysTimeMillis";
		setFlag("is_session_check", true);
	}

	@After
	public void checkOff() throws Exception {
		setFlag("is_session_check", false);
		setFlag("is_url_check", false);
	}

	@Test
	public void checkedPageIsServedOnlyWhileLoggedIn() throws Exception {
		CookieClient c = new CookieClient();
		// A request without login is redirected to logout.html. An XMLHTTP request gets a body
		// marker instead.
		assertTrue(c.get(page).startsWith("302\n"));
		assertTrue(c.location, c.location.endsWith("/logout.html"));
		assertEquals("200\n<LOGIN_OUT>LOGINOUT</LOGIN_OUT>", c.get(page + "&url_source=XMLHTTP"));
		// This servlet is served without login and gives the client its first session.
		assertTrue(c.get(base + "/VertifyCodeServlet").startsWith("200\n"));
		String before = c.cookies.get("JSESSIONID");

		assertTrue(c.get(base + "/SSOAuth?user=admin&password=pw").startsWith("200\n"));
		// Logging in must change the session id.
		assertFalse(before.equals(c.cookies.get("JSESSIONID")));
		String served = c.get(page);
		assertTrue(served, served.matches("200\n\\d+"));

		c.get(base + "/SSOAuth?action=logout");
		assertTrue(c.get(page).startsWith("302\n"));
	}

	@Test
	public void defaultPagesPassUnchecked() throws Exception {
		// Exempt pages reach the container, which answers 404 because the pages do not exist.
		for (String page : new String[] { "/main.html", "/login.html", "/logout.html" })
			assertTrue(page, new CookieClient().get(base + page).startsWith("404\n"));
		// a path that only contains an exempt page is checked
		assertTrue(new CookieClient().get(base + "/x/login.html").startsWith("302\n"));
	}

	@Test
	public void loginWithoutUserIsRefusedAndCounted() throws Exception {
		CookieClient c = new CookieClient();
		c.get(base + "/SSOAuth?password=pw");
		assertFalse(c.cookies.containsKey("AppframeSSOAuth"));
		// The user manager is keyed on the part of JSESSIONID before any '.'.
		String sessionId = c.cookies.get("JSESSIONID").replaceAll("\\..*", "");
		// The refused login counts as one failure for this session.
		assertEquals(1, UserManagerFactory.getUserManager().getFaultTime(sessionId));
		assertTrue(c.get(page).startsWith("302\n"));
	}

	@Test
	public void urlCheckServesOnlyTheUsersMenuUrls() throws Exception {
		// With the URL check on, only URLs of the user's menu are served. The DefaultAction page
		// is not one of them for admin.
		setFlag("is_url_check", true);
		CookieClient c = new CookieClient();
		c.get(base + "/SSOAuth?user=admin&password=pw");
		assertTrue(c.get(page).startsWith("302\n"));
		// a URL of the demo user's menu passes the filter (there is no such page)
		assertTrue(c.get(base + "/example/Staff.jsp").startsWith("404\n"));
		assertTrue(c.get(base + "/x/example/Staff.jsp").startsWith("302\n"));
	}
}

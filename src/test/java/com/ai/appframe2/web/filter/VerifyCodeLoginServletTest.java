/*
 * Tests the two steps of the verify-code login with the session check switched on.
 * OP_CREATE_URL_CODE answers with a script pointing to an OP_VERIFY_URL_CODE URL. Opening that URL
 * logs the client in and sends it on to the target uri. location() pulls the address out of a
 * reply's window.location line. The @After switches the static check flag off again for the other
 * tests.
 */
package com.ai.appframe2.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.test.CookieClient;
import com.ai.appframe2.test.WebTestSupport;
import com.ai.appframe2.util.Encrypt;

public class VerifyCodeLoginServletTest {
	private static final Pattern LOCATION = Pattern.compile("window.location='([^']*)';");

	@After
	public void checkOff() throws Exception {
		LoginFilterTest.setFlag("is_session_check", false);
	}

	private static String location(String reply) {
		Matcher m = LOCATION.matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	@Test
	public void createdUrlLogsInAndRedirects() throws Exception {
		String base = WebTestSupport.baseUrl();
		LoginFilterTest.setFlag("is_session_check", true);
		CookieClient c = new CookieClient();
		// The uri holds '$' where the target needs '&', which keeps the target's parameters inside
		// the one uri value. The expected target below shows the verify step turns '$' back into
		// '&'.
		String url = location(c.get(base + "/VerifyCodeLoginServlet?op=OP_CREATE_URL_CODE&server=" + base
				+ "&uri=business/com.ai.appframe2.web.DefaultAction?action=getSysTimeMillis$url_source=XMLHTTP"));
		assertTrue(url, url.startsWith(base + "/VerifyCodeLoginServlet?op=OP_VERIFY_URL_CODE&verifycode="));

		// the created URL carries no user: it logs in the administrator
		String target = location(c.get(url));
		assertEquals("/business/com.ai.appframe2.web.DefaultAction?action=getSysTimeMillis&url_source=XMLHTTP", target);
		assertTrue(c.get(base + target).matches("200\n\\d+"));
		String sessionId = c.cookies.get("JSESSIONID").replaceAll("\\..*", "");
		assertEquals("ADMINISTRATOR", UserManagerFactory.getUserManager().getLogedUsersBySessionID(sessionId).getCode());

		// a user and his encrypted password given to the verify step
		CookieClient u = new CookieClient();
		// The password goes through Encrypt.DoEncrypt and URL encoding before it reaches the
		// verify step. The new session must then belong to staff1 rather than the administrator.
		u.get(url + "&user=staff1&password=" + java.net.URLEncoder.encode(Encrypt.DoEncrypt("pw"), "UTF-8"));
		UserInfoInterface user = UserManagerFactory.getUserManager().getLogedUsersBySessionID(u.cookies.get("JSESSIONID").replaceAll("\\..*", ""));
		assertEquals("staff1", user.getCode());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		String base = WebTestSupport.baseUrl();
		LoginFilterTest.setFlag("is_session_check", true);
		CookieClient c = new CookieClient();
		// An arbitrary code gets no redirect script back. The session stays logged out, so the
		// checked page still answers 302.
		String reply = c.get(base + "/VerifyCodeLoginServlet?op=OP_VERIFY_URL_CODE&verifycode=0123456789abcdef0123456789abcdef"
				+ "&uri=business/com.ai.appframe2.web.DefaultAction?action=getSysTimeMillis");
		assertTrue(reply, !reply.contains("window.location"));
		assertTrue(c.get(base + "/business/com.ai.appframe2.web.DefaultAction?action=getSysTimeMillis").startsWith("302\n"));
	}
}

/*
 * Sends requests to /VerifyCodeLoginServlet, whose successful replies start with a script tag.
 * SecuriryFilter must answer with BLOCKEDFLAG when a query-string or posted value holds SQL or
 * script fragments. Ordinary values, including one with a plain '%', must pass.
 */
package com.ai.appframe2.web.filter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ai.appframe2.test.CookieClient;
import com.ai.appframe2.test.WebTestSupport;

public class SecuriryFilterTest {

	@Test
	public void sqlOrScriptInQueryOrParameterIsBlocked() throws Exception {
		String url = WebTestSupport.baseUrl() + "/VerifyCodeLoginServlet";
		CookieClient c = new CookieClient();
		String ordinary = c.get(url + "?server=http://127.0.0.1&uri=index.jsp");
		assertTrue(ordinary, ordinary.startsWith("200\n<script>"));
		// %27 is a single quote, so the decoded uri reads x' or 1=1 and must be blocked.
		assertTrue(c.get(url + "?server=http://127.0.0.1&uri=x%27%20or%201=1").contains(SecuriryFilter.BLOCKEDFLAG));
		assertTrue(c.get(url + "?uri=%3Cscript%3Ealert(1)%3C/script%3E").contains(SecuriryFilter.BLOCKEDFLAG));
		// a posted parameter, no query string
		assertTrue(c.request(url, "server=a&uri=" + java.net.URLEncoder.encode("1;drop table t", "UTF-8")).contains(SecuriryFilter.BLOCKEDFLAG));
		String posted = c.request(url, "server=a&uri=selection.jsp");
		assertTrue(posted, posted.startsWith("200\n<script>"));
		// the second value of a parameter is checked too; a value with a plain '%' is served
		assertTrue(c.request(url, "server=a&uri=index.jsp&uri=" + java.net.URLEncoder.encode("1;drop table t", "UTF-8")).contains(SecuriryFilter.BLOCKEDFLAG));
		String percent = c.request(url, "server=a&uri=" + java.net.URLEncoder.encode("50%.jsp", "UTF-8"));
		assertTrue(percent, percent.startsWith("200\n<script>"));
	}
}

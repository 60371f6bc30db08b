/*
 * Starts a small JDK HttpServer as the origin and fetches its page through the application's
 * /webproxy/host:port/ path. The rewritten page must point both the relative link and the
 * root-relative image back under the same proxy prefix. The script that the rewritten page refers
 * to must be served by the application.
 */
package com.ai.appframe2.web;

import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.test.WebTestSupport;
import com.sun.net.httpserver.HttpServer;

public class WebProxyTest {
	private static HttpServer origin;

	@BeforeClass
	public static void startOrigin() throws Exception {
		// Port 0 lets the system pick a free port. The tests read it back through
		// getAddress().getPort().
		origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		origin.createContext("/page.html", ex -> {
			byte[] body = ("<html><body><a href=\"next.html\">next</a>"
					+ "<img src=\"/img/logo.png\"></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		origin.start();
	}

	@AfterClass
	public static void stopOrigin() {
		origin.stop(0);
	}

	@Test
	public void proxiedPageHasItsLinksAndImagesRewritten() throws Exception {
		String host = "127.0.0.1:" + origin.getAddress().getPort();
		String reply = WebTestSupport.get(WebTestSupport.baseUrl() + "/webproxy/" + host + "/page.html");
		assertTrue(reply, reply.startsWith("200\n"));
		assertTrue(reply, reply.contains("href=\"/webproxy/" + host + "/next.html\""));
		assertTrue(reply, reply.contains("src=\"/webproxy/" + host + "/img/logo.png\""));
	}

	@Test
	public void scriptThePageIsGivenIsServed() throws Exception {
		String page = WebTestSupport.get(WebTestSupport.baseUrl() + "/webproxy/127.0.0.1:" + origin.getAddress().getPort() + "/page.html");
		// (?si) lets '.' cross newlines and ignores case, and the greedy leading .* picks the src
		// of the last script tag that has one. With no match the whole page is kept, and the next
		// request then fails.
		String src = page.replaceAll("(?si).*<script [^>]*src=\"([^\"]*)\".*", "$1");
		String js = WebTestSupport.get(WebTestSupport.baseUrl() + src);
		assertTrue(src + js, js.startsWith("200\n") && js.contains("function setproxysrc(x, u)") && js.contains("function setlocation(u)"));
	}
}

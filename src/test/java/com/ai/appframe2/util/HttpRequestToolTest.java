/*
 * Each test gets a fresh JDK HttpServer on a free loopback port, whose /echo handler replies with
 * the method, raw query and body it received. Assertions therefore see exactly what
 * HttpRequestTool sent. The server stops after each test.
 */
package com.ai.appframe2.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestToolTest {
	private HttpServer server;
	private String url;

	/** A local server that answers with the method, query string and body it received. */
	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			// For example, a POST with query a=1 and body x gives "POST a=1 [x]"; a request
			// without a query prints null.
			byte[] reply = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " [" + new String(body, "UTF-8") + "]").getBytes("UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			OutputStream os = ex.getResponseBody();
			os.write(reply);
			os.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void postsParamsInQueryAndContentAsBody() throws Exception {
		Map p = new LinkedHashMap();
		p.put("name", "Sample User");
		p.put("empty", null);
		// Parameters keep insertion order, spaces are encoded as +, and a null value goes out as
		// an empty one.
		assertEquals("POST name=Sample+User&empty= [process content]",
				HttpRequestTool.getInstance().sendHttpPost(url, p, "process content"));
	}

	@Test
	public void emptyContentSendsNoBody() throws Exception {
		// null params give no query string, so getRawQuery is null.
		assertEquals("POST null []", HttpRequestTool.getInstance().sendHttpPost(url, null, ""));
	}
}

package com.ai.appframe2.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Boots the real src/main/webapp (its WEB-INF/web.xml) in embedded Jetty on a free loopback port,
 * with the test class path as the web application's class path. JSP pages that are test input
 * (src/test/resources/webapp-test) are served beside the webapp, compiled by Jasper.
 */
public final class WebTestSupport {
	private static Server server;
	private static int port;

	private WebTestSupport() {
	}

	public static synchronized String baseUrl() throws Exception {
		// One server serves the whole JVM; it is started on first use and never stopped.
		if (server == null) {
			Server s = new Server();
			ServerConnector connector = new ServerConnector(s);
			connector.setHost("127.0.0.1");
			// Port 0 lets the system pick a free port, which is read back after start.
			connector.setPort(0);
			s.addConnector(connector);
			WebAppContext ctx = new WebAppContext();
			ctx.setContextPath("/");
			// Test JSPs are served beside the real webapp; a path present in both is served from
			// src/main/webapp.
			ctx.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "src/test/resources/webapp-test"}));
			ctx.setDescriptor("src/main/webapp/WEB-INF/web.xml");
			// Parent-first loading makes the webapp share the test's classes and statics.
			ctx.setParentLoaderPriority(true);
			// Jasper is registered as a container initializer, with a SimpleInstanceManager for
			// the objects it creates, so the JSPs compile.
			ctx.setAttribute("org.eclipse.jetty.containerInitializers",
					Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			ctx.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
			s.setHandler(ctx);
			s.start();
			port = connector.getLocalPort();
			// The server is stored only after a successful start, so a failed start is tried again
			// on the next call.
			server = s;
		}
		return "http://127.0.0.1:" + port;
	}

	/** Sends a request and returns the status line code followed by the body, as "code\nbody". */
	public static String request(String method, String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		con.setInstanceFollowRedirects(false);
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = con.getResponseCode();
		// Error codes have their body on the error stream, which may be null, leaving the body
		// empty.
		InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(buf);
			in.close();
		}
		return code + "\n" + buf.toString("UTF-8");
	}

	public static String get(String url) throws Exception {
		return request("GET", url, null, null);
	}
}

/*
 * Stand-in for com.sun.jdmk.comm.HtmlAdaptorServer of Sun's JDMK, which no registry serves. It is
 * an MBean that, once registered and started, serves on its port (loopback) a plain HTML page
 * listing the MBeans of the server it is registered in. Only the members MBeanManager calls.
 */
package com.sun.jdmk.comm;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class HtmlAdaptorServer implements HtmlAdaptorServerMBean, MBeanRegistration {
	private final int port;
	private MBeanServer server;

	public HtmlAdaptorServer(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void start() {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			http.createContext("/", exchange -> {
				// This page only lists MBean names, unlike JDMK's adaptor, whose pages also show
				// attributes and invoke operations.
				StringBuilder page = new StringBuilder("<html><body><h1>MBeans</h1><ul>");
				if (server != null)
					for (Iterator it = server.queryNames(null, null).iterator(); it.hasNext();)
						page.append("<li>").append(it.next()).append("</li>");
				byte[] body = page.append("</ul></body></html>").toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			http.setExecutor(null);
			http.start();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public ObjectName preRegister(MBeanServer server, ObjectName name) {
		this.server = server;
		return name;
	}

	public void postRegister(Boolean done) {
	}

	public void preDeregister() {
	}

	public void postDeregister() {
	}
}

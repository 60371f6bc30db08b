package com.ai.appframe2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.transport.http.XFireServlet;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.common.Util;
import com.ai.appframe2.service.proxy.AOPProxy;
import com.ai.appframe2.service.proxy.JBossProxy;
import com.ai.appframe2.service.proxy.ServletProxy;
import com.ai.appframe2.test.service.impl.EchoSVImpl;
import com.ai.appframe2.test.service.interfaces.IEchoSV;

/**
 * Service types action (ServiceServlet over HTTP), jboss (JBoss Remoting) and xfire (SOAP). The serving side is a
 * second copy of this web application (the real web.xml, its own class loader, so its own factories)
 * in Jetty on a free loopback port; its JBossRemotingService starts from remoting.module on another
 * free port. This side reads an ai-service-config.xml whose context "local" names those ports (the
 * remoting one with force_remote, as the server is in this JVM and would otherwise be called in place).
 * The SOAP endpoint of the serving side is XFireEchoServlet, added to it here.
 */
public class RemoteServiceTypesTest {
	private static final String PKG = "com.ai.appframe2.test.remote.";
	private static Server peer;
	private static ClassLoader savedLoader;

	@BeforeClass
	public static void startPeer() throws Exception {
		// Both ports are picked before any config is written, because the peer and client configs
		// below must agree on them.
		int httpPort = Util.getFreeSocketPort();
		int jbossPort = Util.getFreeSocketPort();
		String config = read("ai-service-config.xml");
		// Replaces the closing tag, so each side appends its own module (remote-peer.service or
		// remote-client.service) as the last entry of the config.
		String module = "  <module file=\"service/remote-%s.service\" use=\"true\"/>\n</service-config>";

		File peerDir = Files.createTempDirectory("peer17").toFile();
		write(new File(peerDir, "ai-service-config.xml"), config.replace("</service-config>", String.format(module, "peer")));
		// The quoted "5400" in remoting.module becomes the free port, so the remoting server
		// listens where the client socket URL points.
		write(new File(peerDir, "remoting.module"), read("remoting.module").replace("\"5400\"", "\"" + jbossPort + "\""));
		peer = new Server();
		ServerConnector connector = new ServerConnector(peer);
		connector.setHost("127.0.0.1");
		connector.setPort(httpPort);
		peer.addConnector(connector);
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/");
		ctx.setResourceBase("src/main/webapp");
		ctx.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		// With no defaults descriptor, only the real web.xml configures the serving side.
		ctx.setDefaultsDescriptor(null);
		// Child-first loading gives the serving side its own copy of the service classes, so its
		// factories and statics are separate from this side's.
		ctx.setParentLoaderPriority(false);
		// the remoting jar too, as in WEB-INF/lib: it reads the call with the loader of the web application
		ctx.setExtraClasspath(peerDir + ";" + location(ServiceFactory.class) + ";" + location(RemoteServiceTypesTest.class) + ";"
				+ location(org.jboss.remoting.Client.class));
		ctx.addServlet(new ServletHolder(new XFireEchoServlet()), "/services/*");
		peer.setHandler(ctx);
		peer.start();

		File clientDir = Files.createTempDirectory("client17").toFile();
		// The client config keeps the layout of the original but points the 8080 URL and the 5400
		// socket at the peer's free ports.
		write(new File(clientDir, "ai-service-config.xml"), config.replace("http://127.0.0.1:8080", "http://127.0.0.1:" + httpPort)
				.replace("socket://127.0.0.1:5400", "socket://127.0.0.1:" + jbossPort + "/?force_remote=true").replace("</service-config>", String.format(module, "client")));
		savedLoader = Thread.currentThread().getContextClassLoader();
		// Child-first only for resources: the default parent-first lookup would return the
		// original ai-service-config.xml, not the rewritten one in clientDir.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {clientDir.toURI().toURL()}, savedLoader) {
			public URL getResource(String name) {
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		});
		// Makes ServiceFactory read its config again, now through the new context loader.
		ServiceFactory.reload();
	}

	@AfterClass
	public static void stopPeer() throws Exception {
		// The loader is restored before the reload, so later test classes get the original config
		// back; the peer stops last.
		Thread.currentThread().setContextClassLoader(savedLoader);
		ServiceFactory.reload();
		peer.stop();
	}

	@Test
	public void actionServiceRunsOnTheServerBehindServiceServlet() throws Exception {
		IEchoSV sv = (IEchoSV) ServiceFactory.getService(PKG + "ActionEchoSV");
		assertTrue(sv instanceof ServletProxy);
		assertEquals("echo:over http", sv.echo("over http"));
		assertEquals(7, sv.add(3, 4));
		try {
			sv.fail("remote boom");
			fail("no exception");
		}
		catch (RuntimeException ex) {
			// The remote checked exception arrives as the cause of a RuntimeException, not as
			// itself.
			assertEquals(Exception.class, ex.getCause().getClass());
			assertEquals("remote boom", ex.getCause().getMessage());
		}
	}

	@Test
	public void jbossServiceRunsOnTheRemotingServer() throws Exception {
		IEchoSV sv = (IEchoSV) ServiceFactory.getService(PKG + "JBossEchoSV");
		assertTrue(sv instanceof JBossProxy);
		// Retries every 200 ms for up to 10 s before rethrowing the last failure.
		long end = System.currentTimeMillis() + 10000;
		while (true) { // the remoting server starts in a thread of its module initial
			try {
				assertEquals("echo:over remoting", sv.echo("over remoting"));
				break;
			}
			catch (RuntimeException ex) {
				if (System.currentTimeMillis() > end)
					throw ex;
				Thread.sleep(200);
			}
		}
		assertEquals(9, sv.add(4, 5));
	}

	@Test
	public void xfireServiceIsCalledOverSoap() {
		IEchoSV sv = (IEchoSV) ServiceFactory.getService(PKG + "XFireEchoSV");
		assertTrue(sv instanceof AOPProxy);
		assertEquals("echo:over soap", sv.echo("over soap"));
		assertEquals(11, sv.add(5, 6));
	}

	/** The XFire endpoint of the serving side: IEchoSV, run by EchoSVImpl, as the SOAP service IEchoSV. */
	public static class XFireEchoServlet extends XFireServlet {
		public void init() throws javax.servlet.ServletException {
			super.init();
			// The service takes its name from the interface, IEchoSV.
			Service service = new ObjectServiceFactory(getXFire().getTransportManager()).create(IEchoSV.class);
			service.setInvoker(new BeanInvoker(new EchoSVImpl()));
			getXFire().getServiceRegistry().register(service);
		}
	}

	/**
	 * Path of the jar or class directory the class was loaded from, as Jetty's extra class path
	 * needs it.
	 */
	private static String location(Class c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private static String read(String resource) throws Exception {
		try (InputStream in = RemoteServiceTypesTest.class.getClassLoader().getResourceAsStream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}

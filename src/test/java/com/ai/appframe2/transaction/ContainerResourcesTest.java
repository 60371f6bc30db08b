/*
 * Starts the web application once per class in embedded Jetty and swaps the thread's context
 * loader for the application's, so framework lookups resolve the container's bindings. It then
 * loads the JTA test service module. The tests reach the database through the session's "jndi"
 * connection and through a JTA-managed service, then check results directly over JDBC. stop
 * restores the saved loader before stopping the server.
 */
package com.ai.appframe2.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.spine.ISpineSV;

/**
 * The resources that WEB-INF/jetty-env.xml binds, in the web application started with Jetty's
 * env/plus configuration (no connector: the calls run here with the application's loader as the
 * thread's loader): the JNDI data source "jndi", and the JTA transaction "JTA" (TransactionServer with
 * the XA pool "jta").
 */
public class ContainerResourcesTest {
	/**
	 * Plain JDBC address used by name to read rows apart from the container's resources.
	 */
	private static final String URL = "jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false";
	private static Server server;
	private static ClassLoader saved;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/");
		ctx.setResourceBase("src/main/webapp");
		ctx.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		// Skips Jetty's default descriptor, so only the webapp's own web.xml declares servlets.
		ctx.setDefaultsDescriptor(null);
		ctx.setParentLoaderPriority(true);
		ctx.setConfigurationClasses(new String[] {"org.eclipse.jetty.webapp.WebInfConfiguration",
				"org.eclipse.jetty.webapp.WebXmlConfiguration", "org.eclipse.jetty.plus.webapp.EnvConfiguration",
				"org.eclipse.jetty.plus.webapp.PlusConfiguration", "org.eclipse.jetty.webapp.JettyWebXmlConfiguration"});
		server.setHandler(ctx);
		server.start();
		// This must come after start, because the context's class loader is taken from the started
		// context; stop puts the saved loader back.
		saved = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(ctx.getClassLoader());
		ServiceFactory.getServiceFactoryInterface().addModule("service/jta-test.service");
	}

	@AfterClass
	public static void stop() throws Exception {
		Thread.currentThread().setContextClassLoader(saved);
		server.stop();
	}

	@Test
	public void jndiDataSourceServesConnectionsToTheDatabase() throws Exception {
		Session session = ServiceManager.getSession();
		session.startTransaction();
		try {
			ResultSet rs = session.getConnection("jndi").createStatement().executeQuery("select database()");
			rs.next();
			assertEquals("testdb", rs.getString(1));
			session.commitTransaction();
		}
		catch (Exception ex) {
			session.rollbackTransaction();
			throw ex;
		}
	}

	@Test
	public void callUnderJtaCommitsOrRollsBack() throws Exception {
		// Spreads ids to avoid rows left by earlier runs. For example, nanoTime ending in 12345
		// gives 1700000 + 12345 * 10 = 1823450, and the factor 10 keeps id + 1 free.
		long id = 1700000 + System.nanoTime() % 100000 * 10;
		ISpineSV sv = (ISpineSV) ServiceFactory.getService("com.ai.appframe2.test.jta.JtaSpineSV");
		sv.insert(id, "jta");
		try {
			sv.insertThenFail(id + 1);
			fail("no exception");
		}
		catch (IllegalStateException expected) {
		}
		// insert committed on its own, while insertThenFail's row at id + 1 was rolled back along
		// with its exception.
		assertEquals("jta", name(id));
		assertEquals(null, name(id + 1));
	}

	/**
	 * Reads over a fresh connection outside the session, so a row shows only once committed;
	 * returns null when there is no row.
	 */
	private static String name(long id) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "dbuser", "<password>");
				PreparedStatement ps = c.prepareStatement("select name from spine_tx where id=?")) {
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}

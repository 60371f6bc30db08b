/*
 * Runs the monitor's admin actions for caches, DB connections, transactions, online users, queues
 * and log levels against this one server, both directly and through its own RMI URL. Each test
 * first waits in rmiUrl until the server appears in RMIClientManager's online list. Grids are read
 * by calling init with a proxy request and then getGridData, while deletes, kills, rollbacks,
 * starts and stops go through an HTTP POST to /business. Because the RMI URL leads back to this
 * same JVM, a change made remotely shows up in the local managers the assertions read.
 */
package com.ai.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.util.Map;

import javax.management.Attribute;
import javax.management.ObjectName;
import javax.servlet.ServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.JVM;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIRemoteMBeanServer4RMI;
import com.ai.appframe2.monitor.LogLevelSetter;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManager;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.queue.QueueTask;
import com.ai.appframe2.test.WebTestSupport;
import com.ai.appframe2.web.sso.AuthInfoManager;
import com.ai.monitor.cache.CacheMonitorAction;
import com.ai.monitor.cache.RMICacheMonitorFactory;
import com.ai.monitor.dbconnection.DBConnectionMonitorAction;
import com.ai.monitor.onlineuser.OnlineUserMonitorAction;
import com.ai.monitor.queue.QueueMonitorAction;
import com.ai.monitor.transaction.TransactionMonitorAction;

/**
 * The monitor's admin actions on the local server and on this same server reached through its RMI
 * connector (the JMX that jmx.module starts with the web application).
 */
public class RemoteAdminJobsTest {

	/** This server's RMI url, once the register timer has put it in the server list. */
	public static String rmiUrl() throws Exception {
		// The returned value is dropped; the call is made only so that the web application is
		// reached before the JMX URL is read.
		WebTestSupport.baseUrl();
		// The URL searched for is this JVM's own jmxRmiUrl, so a match always means this server
		// has been registered.
		String url = JVM.getJVMInstance().jmxRmiUrl;
		// Polls up to 50 times with 200 ms pauses, which is about 10 seconds in all before giving
		// up.
		for (int i = 0; i < 50; i++) {
			AppframeServeItem[] servers = RMIClientManager.getOnlineServers();
			for (int j = 0; j < servers.length; j++)
				if (url.equals(servers[j].getJmxRmlUrl()))
					return url;
			Thread.sleep(200);
		}
		// Thrown as an AssertionError so that a caller inside a JUnit test reports a failure
		// rather than an error.
		throw new AssertionError("not registered: " + url);
	}

	/**
	 * Only getParameter is answered, from params, and a missing key gives null; every other method
	 * returns null, so the actions under test may need nothing else from the request.
	 */
	private static ServletRequest request(final Map params) {
		return (ServletRequest) Proxy.newProxyInstance(RemoteAdminJobsTest.class.getClassLoader(), new Class[] { ServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
	}

	/**
	 * The action class goes in the path and the method in the action parameter; the RMI URL is
	 * URL-encoded because it holds ':' and '/'. The body is sent as UTF-8 text/plain.
	 */
	private static String post(String action, String method, String rmiUrl, String body) throws Exception {
		return WebTestSupport.request("POST", WebTestSupport.baseUrl() + "/business/" + action + "?action=" + method + "&rmiurl="
				+ URLEncoder.encode(rmiUrl, "UTF-8"), "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The action ran without reporting an error (BaseServer answers failures with FLAG N). */
	private static void ok(String reply) {
		// The reply serves as the assertion message, so a failure shows what the server answered.
		assertTrue(reply, reply.startsWith("200") && !reply.contains("\"FLAG\" Value=\"N\""));
	}

	/**
	 * Joins the column's value of each row, each followed by ';'. For example, rows with IDs a and
	 * b give "a;b;", so callers can test contains(id + ";").
	 */
	private static String ids(Object rows, String col) {
		StringBuilder sb = new StringBuilder();
		DataContainerInterface[] dcs = (DataContainerInterface[]) rows;
		for (int i = 0; i < dcs.length; i++)
			sb.append(dcs[i].get(col)).append(';');
		return sb.toString();
	}

	@Test
	public void cacheEntriesAreListedLocallyAndRemotelyAndDeleted() throws Exception {
		String url = rmiUrl();
		ServiceManager.getCacheManager().put("jmxtest.cache", "k1", "v1");
		CacheMonitorAction grid = new CacheMonitorAction();
		// Map.of rejects null values, so an empty string stands for "no filter" and for the local
		// server.
		grid.init(request(Map.of("TYPE", "jmxtest.cache", "KEY", "", "rmiurl", "")), null);
		// With only TYPE given, the grid lists the cache type itself, and exactly one row is
		// expected.
		assertEquals("jmxtest.cache;", ids(grid.getGridData(-1, -1), "SysConsoleElmnt_TYPE"));
		// Adding key filter "k" and the RMI URL lists the entries instead, whose CODE column holds
		// the value v1.
		grid.init(request(Map.of("TYPE", "jmxtest.cache", "KEY", "k", "rmiurl", url)), null);
		assertEquals("v1;", ids(grid.getGridData(-1, -1), "SysConsoleElmnt_CODE"));
		assertEquals(1, grid.count());

		// The body names the cache type to drop; isHasType turning false shows that the RMI call
		// reached this JVM's cache manager.
		String reply = post("com.ai.monitor.cache.CacheMonitorAction", "delOnlineCache", url, "jmxtest.cache");
		ok(reply);
		assertFalse(ServiceManager.getCacheManager().isHasType("jmxtest.cache"));
		// Port 1 is not an online server, so the action answers "Unknown server" instead of
		// acting.
		reply = post("com.ai.monitor.cache.CacheMonitorAction", "delOnlineCache", "rmi://127.0.0.1:1/other", "x");
		assertTrue(reply, reply.contains("Unknown server"));
	}

	@Test
	public void openConnectionIsListedAndKilled() throws Exception {
		String url = rmiUrl();
		// The connection's toString is what the grid shows in its ID column, and it is also the
		// key that killConnection takes.
		Connection conn = ServiceManager.getSession().getNewConnection();
		String id = conn.toString();
		DBConnectionMonitorAction grid = new DBConnectionMonitorAction();
		grid.init(request(Map.of("rmiurl", url)), null);
		assertTrue(ids(grid.getGridData(-1, -1), "ID").contains(id + ";"));

		String reply = post("com.ai.monitor.dbconnection.DBConnectionMonitorAction", "killConnection", url, id);
		ok(reply);
		grid.init(request(Map.of("rmiurl", "")), null);
		assertFalse(ids(grid.getGridData(-1, -1), "ID").contains(id + ";"));
	}

	@Test
	public void openTransactionIsListedAndRolledBack() throws Exception {
		String url = rmiUrl();
		TransactionMonitorAction grid = new TransactionMonitorAction();
		grid.init(request(Map.of("rmiurl", "")), null);
		// Captures the IDs already open, so removing this prefix and the ';' below leaves only the
		// new transaction's ID. This relies on the earlier entries staying first and in the same
		// order.
		String before = ids(grid.getGridData(-1, -1), "ID");
		// The transaction is opened on this thread's session, which is the one whose state is
		// checked after each rollback.
		ServiceManager.getSession().startTransaction();
		try {
			grid.init(request(Map.of("rmiurl", url)), null);
			String id = ids(grid.getGridData(-1, -1), "ID").replace(before, "").replace(";", "");
			assertTrue(id.length() > 0);

			String reply = post("com.ai.monitor.transaction.TransactionMonitorAction", "rollBackTransaction", url, id);
			ok(reply);
			// The rollback sent over HTTP ended this thread's transaction, so the action located
			// it by ID.
			assertFalse(ServiceManager.getSession().isStartTransaction());
			grid.init(request(Map.of("rmiurl", "")), null);
			assertFalse(ids(grid.getGridData(-1, -1), "ID").contains(id + ";"));

			// a bulk entry of the local server has an empty URL part
			ServiceManager.getSession().startTransaction();
			grid.init(request(Map.of("rmiurl", "")), null);
			id = ids(grid.getGridData(-1, -1), "ID").replace(before, "").replace(";", "");
			// The body has the same id;url shape as the queue entries further down, ending in ';'
			// with nothing after it.
			ok(post("com.ai.monitor.transaction.TransactionMonitorAction", "allRollBackTransaction", "", id + ";"));
			assertFalse(ServiceManager.getSession().isStartTransaction());
		} finally {
			// Rolls back anything an assertion left open, so this thread's session does not carry
			// a transaction into later tests.
			if (ServiceManager.getSession().isStartTransaction())
				ServiceManager.getSession().rollbackTransaction();
		}
	}

	@Test
	public void onlineUserIsListedAndForcedOut() throws Exception {
		String url = rmiUrl();
		UserManager manager = UserManagerFactory.getUserManager();
		// After login, setLogined and the _AUTHID from AuthInfoManager, the online-user grid lists
		// this user by SERIALID.
		UserInfoInterface user = manager.loginIn("jmxuser", "pw", 1L, 0, null);
		user.setSessionID("session-jmxuser");
		manager.setLogined(user);
		user.set("_AUTHID", AuthInfoManager.getInstance().login(user));
		OnlineUserMonitorAction grid = new OnlineUserMonitorAction();
		grid.init(request(Map.of("rmiurl", url)), null);
		assertTrue(ids(grid.getGridData(-1, -1), "SERIALID").contains(user.getSerialID() + ";"));

		// The serial ID is the only thing in the body; the local grid then no longer lists it.
		String reply = post("com.ai.monitor.onlineuser.OnlineUserMonitorAction", "forceLogoutUser", url, user.getSerialID());
		ok(reply);
		grid.init(request(Map.of("rmiurl", "")), null);
		assertFalse(ids(grid.getGridData(-1, -1), "SERIALID").contains(user.getSerialID() + ";"));
	}

	/** A queue task with no work, for a queue started and stopped from the monitor. */
	public static class IdleTask extends QueueTask {
		/**
		 * Always returns an empty list, so a started queue never fetches any task.
		 */
		public java.util.List queryTaskList(int taskQueueNum, java.util.List myTaskIds, int fetchNum) {
			return new java.util.ArrayList();
		}

		public boolean execute(Object task) {
			return true;
		}
	}

	/**
	 * Re-reads the grid for the given server and returns the ScheduleState of the row whose
	 * QueueId equals the bean name, or null when there is no such row.
	 */
	private static String queueState(QueueMonitorAction grid, String url, String bean) throws Exception {
		grid.init(request(Map.of("rmiurl", url)), null);
		DataContainerInterface[] rows = (DataContainerInterface[]) grid.getGridData(-1, -1);
		for (int i = 0; i < rows.length; i++)
			if (bean.equals(rows[i].get("QueueId")))
				return (String) rows[i].get("ScheduleState");
		return null;
	}

	@Test
	public void queueIsListedStartedAndStopped() throws Exception {
		String url = rmiUrl();
		String created = RMIQueueFactory.createNewQueue(url, "JMXTEST_Q", null);
		// createNewQueue's reply holds the MBean name starting at "AppframeQueue:", and everything
		// before it is dropped.
		String bean = created.substring(created.indexOf("AppframeQueue:"));
		// Set through the MBean server behind the RMI URL, so starting the queue runs IdleTask.
		RMIClientManager.getMBeanServer(url).setAttribute(new ObjectName(bean), new Attribute("implmentClassName", IdleTask.class.getName()));
		QueueMonitorAction grid = new QueueMonitorAction();
		// The state before starting is taken as the "stopped" value, so the checks don't depend on
		// the state's exact text.
		String stopped = queueState(grid, url, bean);

		// Queue actions take their server from the body as bean;url, so rmiurl is left empty here.
		String reply = post("com.ai.monitor.queue.QueueMonitorAction", "startQueue", "", bean + ";" + url);
		ok(reply);
		String started = queueState(grid, url, bean);
		assertFalse(started, started.equals(stopped));
		reply = post("com.ai.monitor.queue.QueueMonitorAction", "stopQueue", "", bean + ";" + url);
		ok(reply);
		// Reading with an empty rmiurl gives the same state, since the queue lives in this JVM.
		assertEquals(stopped, queueState(grid, "", bean));
		// an entry of the local server, and one of a server that is not online
		ok(post("com.ai.monitor.queue.QueueMonitorAction", "startQueue", "", bean + ";"));
		ok(post("com.ai.monitor.queue.QueueMonitorAction", "stopQueue", "", bean + ";"));
		reply = post("com.ai.monitor.queue.QueueMonitorAction", "startQueue", "", bean + ";rmi://127.0.0.1:1/other");
		assertTrue(reply, reply.contains("Unknown server"));
	}

	@Test
	public void logLevelIsSetLocallyAndThroughRmi() throws Exception {
		String url = rmiUrl();
		// Sets the level directly on this JVM, and the log4j logger reflects it at once.
		LogLevelSetter.getInstance().setLogLevel("com.ai.jmxtest", "WARN");
		assertEquals(Level.WARN, Logger.getLogger("com.ai.jmxtest").getLevel());

		// The same MBean reached over RMI is this JVM's, so the logger changes from WARN to ERROR.
		RMIClientManager.invokeMBean(url, LogLevelSetter.S_MBEAN_NAME, "setLogLevel", new Object[] { "com.ai.jmxtest", "ERROR" }, null);
		assertEquals(Level.ERROR, Logger.getLogger("com.ai.jmxtest").getLevel());
		// Each row pairs a logger name with its level name; the loop ORs over every row, so a
		// match anywhere counts.
		String[][] levels = (String[][]) RMIClientManager.invokeMBean(url, LogLevelSetter.S_MBEAN_NAME, "getLogLevel", new Object[0], null);
		boolean listed = false;
		for (int i = 0; i < levels.length; i++)
			listed |= "com.ai.jmxtest".equals(levels[i][0]) && "ERROR".equals(levels[i][1]);
		assertTrue(listed);
	}

	/** The mains of RMICacheMonitorFactory and RMIQueueFactory reach this server's connector bound at the url their code names. */
	@Test
	public void rmiMainsReachTheirUrl() throws Exception {
		rmiUrl();
		// Creates an RMI registry on port 7777 and binds a connector under the name qh, where the
		// two mains connect.
		LocateRegistry.createRegistry(7777).bind("qh", new AIRemoteMBeanServer4RMI());
		// Puts a cache type and creates a queue so both mains have something of this test's to
		// print.
		ServiceManager.getCacheManager().put("jmxtest.main", "k", "v");
		RMIQueueFactory.createNewQueue("", "JMXTEST_MAIN", null);
		PrintStream out = System.out;
		// Output is captured with autoflush on, and the finally block restores System.out even if
		// a main throws.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			RMICacheMonitorFactory.main(new String[0]);
			RMIQueueFactory.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Checks that the cache main printed the type and the queue main printed a line for
		// JMXTEST_MAIN.
		assertTrue(buf.toString(), buf.toString().contains("jmxtest.main") && buf.toString().contains("JMXTEST_MAIN -- "));
	}
}

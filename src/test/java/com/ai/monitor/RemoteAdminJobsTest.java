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

import javax.servlet.ServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.JVM;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIRemoteMBeanServer4RMI;
import com.ai.appframe2.monitor.LogLevelSetter;
import com.ai.appframe2.test.WebTestSupport;
import com.ai.monitor.cache.CacheMonitorAction;
import com.ai.monitor.cache.RMICacheMonitorFactory;
import com.ai.monitor.dbconnection.DBConnectionMonitorAction;
import com.ai.monitor.transaction.TransactionMonitorAction;

/**
 * The monitor's admin actions on the local server and on this same server reached through its RMI
 * connector (the JMX that jmx.module starts with the web application).
 */
public class RemoteAdminJobsTest {

	/** This server's RMI url, once the register timer has put it in the server list. */
	private static String rmiUrl() throws Exception {
		WebTestSupport.baseUrl();
		String url = JVM.getJVMInstance().jmxRmiUrl;
		for (int i = 0; i < 50; i++) {
			AppframeServeItem[] servers = RMIClientManager.getOnlineServers();
			for (int j = 0; j < servers.length; j++)
				if (url.equals(servers[j].getJmxRmlUrl()))
					return url;
			Thread.sleep(200);
		}
		throw new AssertionError("not registered: " + url);
	}

	private static ServletRequest request(final Map params) {
		return (ServletRequest) Proxy.newProxyInstance(RemoteAdminJobsTest.class.getClassLoader(), new Class[] { ServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
	}

	private static String post(String action, String method, String rmiUrl, String body) throws Exception {
		return WebTestSupport.request("POST", WebTestSupport.baseUrl() + "/business/" + action + "?action=" + method + "&rmiurl="
				+ URLEncoder.encode(rmiUrl, "UTF-8"), "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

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
		grid.init(request(Map.of("TYPE", "jmxtest.cache", "KEY", "", "rmiurl", "")), null);
		assertEquals("jmxtest.cache;", ids(grid.getGridData(-1, -1), "SysConsoleElmnt_TYPE"));
		grid.init(request(Map.of("TYPE", "jmxtest.cache", "KEY", "k", "rmiurl", url)), null);
		assertEquals("v1;", ids(grid.getGridData(-1, -1), "SysConsoleElmnt_CODE"));
		assertEquals(1, grid.count());

		String reply = post("com.ai.monitor.cache.CacheMonitorAction", "delOnlineCache", url, "jmxtest.cache");
		assertTrue(reply, reply.startsWith("200"));
		assertFalse(ServiceManager.getCacheManager().isHasType("jmxtest.cache"));
		reply = post("com.ai.monitor.cache.CacheMonitorAction", "delOnlineCache", "rmi://127.0.0.1:1/other", "x");
		assertTrue(reply, reply.contains("Unknown server"));
	}

	@Test
	public void openConnectionIsListedAndKilled() throws Exception {
		String url = rmiUrl();
		Connection conn = ServiceManager.getSession().getNewConnection();
		String id = conn.toString();
		DBConnectionMonitorAction grid = new DBConnectionMonitorAction();
		grid.init(request(Map.of("rmiurl", url)), null);
		assertTrue(ids(grid.getGridData(-1, -1), "ID").contains(id + ";"));

		String reply = post("com.ai.monitor.dbconnection.DBConnectionMonitorAction", "killConnection", url, id);
		assertTrue(reply, reply.startsWith("200"));
		grid.init(request(Map.of("rmiurl", "")), null);
		assertFalse(ids(grid.getGridData(-1, -1), "ID").contains(id + ";"));
	}

	@Test
	public void openTransactionIsListedAndRolledBack() throws Exception {
		String url = rmiUrl();
		TransactionMonitorAction grid = new TransactionMonitorAction();
		grid.init(request(Map.of("rmiurl", "")), null);
		String before = ids(grid.getGridData(-1, -1), "ID");
		ServiceManager.getSession().startTransaction();
		try {
			grid.init(request(Map.of("rmiurl", url)), null);
			String id = ids(grid.getGridData(-1, -1), "ID").replace(before, "").replace(";", "");
			assertTrue(id.length() > 0);

			String reply = post("com.ai.monitor.transaction.TransactionMonitorAction", "rollBackTransaction", url, id);
			assertTrue(reply, reply.startsWith("200"));
			assertFalse(ServiceManager.getSession().isStartTransaction());
			grid.init(request(Map.of("rmiurl", "")), null);
			assertFalse(ids(grid.getGridData(-1, -1), "ID").contains(id + ";"));
		} finally {
			if (ServiceManager.getSession().isStartTransaction())
				ServiceManager.getSession().rollbackTransaction();
		}
	}

	@Test
	public void logLevelIsSetLocallyAndThroughRmi() throws Exception {
		String url = rmiUrl();
		LogLevelSetter.getInstance().setLogLevel("com.ai.jmxtest", "WARN");
		assertEquals(Level.WARN, Logger.getLogger("com.ai.jmxtest").getLevel());

		RMIClientManager.invokeMBean(url, LogLevelSetter.S_MBEAN_NAME, "setLogLevel", new Object[] { "com.ai.jmxtest", "ERROR" }, null);
		assertEquals(Level.ERROR, Logger.getLogger("com.ai.jmxtest").getLevel());
		String[][] levels = (String[][]) RMIClientManager.invokeMBean(url, LogLevelSetter.S_MBEAN_NAME, "getLogLevel", new Object[0], null);
		boolean listed = false;
		for (int i = 0; i < levels.length; i++)
			listed |= "com.ai.jmxtest".equals(levels[i][0]) && "ERROR".equals(levels[i][1]);
		assertTrue(listed);
	}

	/** RMICacheMonitorFactory.main reaches the connector of this server bound at the url its code names. */
	@Test
	public void cacheMonitorMainReachesItsUrl() throws Exception {
		rmiUrl();
		LocateRegistry.createRegistry(7777).bind("qh", new AIRemoteMBeanServer4RMI());
		ServiceManager.getCacheManager().put("jmxtest.main", "k", "v");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			RMICacheMonitorFactory.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("jmxtest.main"));
	}
}

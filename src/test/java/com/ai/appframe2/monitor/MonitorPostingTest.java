package com.ai.appframe2.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.test.IMonitorTestSV;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.test.CookieClient;
import com.ai.appframe2.test.WebTestSupport;
import com.ai.monitor.trace.MonitorDataQuery;
import com.ai.monitor.trace.dbpersistence.IMonitorDataValue;
import com.ai.monitor.trace.dbpersistence.MonitorDataTreeBean;

/**
 * Calls pass the rules of monitor-rule-config.xml (monitor.module, loaded at the web start) and
 * are written to MONITOR_DATA by the post timer and MonitorDataSaveTask.
 */
public class MonitorPostingTest {
	/**
	 * A per-run prefix keeps the log keys unique, so rows stored by earlier runs in MONITOR_DATA
	 * never match.
	 */
	private static final String RUN = "T15-" + System.currentTimeMillis() + "-";
	private static final String ACTION = "/business/com.ai.appframe2.monitor.test.MonitorTestAction?action=work&millis=1100";
	private static IMonitorTestSV sv;

	@BeforeClass
	public static void start() throws Exception {
		// The web start, reached through baseUrl, loads monitor.module before any call is made.
		WebTestSupport.baseUrl();
		ServiceFactory.addModule("service/monitor-test.service");
		sv = (IMonitorTestSV) ServiceFactory.getService("MonitorTestSV");
		// recorded in this order, so once the later rows are stored the fast call has been filtered
		call(RUN + "fast", "10.15.0.9", 0);
		call(RUN + "slow", "10.15.0.9", 1100);
		// a logged-in user's request: URLFilter runs after LoginFilter and records the user
		CookieClient client = new CookieClient();
		client.get(WebTestSupport.baseUrl() + "/SSOAuth?user=admin&password=pw");
		// The ui15 part of the log string shows up as UIID in the stored rows.
		String reply = client.get(WebTestSupport.baseUrl() + ACTION + "&AILOGSTRING=" + RUN + "url@1@ui15");
		assertTrue(reply, reply.startsWith("200\nworked 1100"));
	}

	/** A service call through the proxy, as the thread of the client with this log key and address. */
	private static void call(String logPK, String ip, long millis) throws Exception {
		// Clearing before and after keeps one call's client info from carrying over to the next
		// call on this thread.
		CallManager.clear();
		ClientInfo client = new ClientInfo();
		client.setCallPK(logPK);
		client.setClientIP(ip);
		CallManager.setClientInfo(client);
		sv.work(millis);
		CallManager.clear();
	}

	/** Rows "CALLID PARENT_CALLID PROCESS_TYPE USER_IP UIID OPID" of a log key, waiting up to 30 s for n of them. */
	private static List rows(String logPK, int n) throws Exception {
		// Rows are written by a timer, so the query retries every 500 ms for up to 30 s. With n 0
		// it returns at once.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			List rows = new ArrayList();
			try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false", "dbuser", "<password>");
					PreparedStatement ps = c.prepareStatement("select CALLID, PARENT_CALLID, PROCESS_TYPE, USER_IP, UIID, OPID from MONITOR_DATA where LOGPK = ? order by CALLID")) {
				ps.setString(1, logPK);
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					rows.add(rs.getLong(1) + " " + rs.getLong(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5) + " " + rs.getString(6));
			}
			if (rows.size() >= n || System.currentTimeMillis() > end)
				return rows;
			Thread.sleep(500);
		}
	}

	@Test
	public void slowCallsPassTheCostTimeRuleAndAreWritten() throws Exception {
		assertEquals("[2 -1 METHOD 10.15.0.9 null -1]", rows(RUN + "slow", 1).toString());
		// the action (call 2 under the page's call 1) and the service it called (call 3)
		assertEquals("[2 1 ACTION 127.0.0.1 ui15 1, 3 2 METHOD 127.0.0.1 ui15 1]", rows(RUN + "url", 2).toString());
		assertEquals("[]", rows(RUN + "fast", 0).toString());
	}

	/** The log key posted in a form body, with no query string, still lets the action run. */
	@Test
	public void postedLogStringReachesTheAction() throws Exception {
		String reply = new CookieClient().request(WebTestSupport.baseUrl() + "/business/com.ai.appframe2.monitor.test.MonitorTestAction",
				"action=work&millis=0&AILOGSTRING=" + RUN + "post@1@ui15");
		assertTrue(reply, reply.startsWith("200\nworked 0"));
	}

	@Test
	public void clientRuleMBeanAddsAndRemovesAnAddress() throws Exception {
		MBeanServer server = MBeanManager.getMBeanServer();
		ObjectName rule = new ObjectName("AppframeMonitorRule:name=clients-clientip");
		// invoke needs the parameter type names to pick the operation.
		String[] signature = { "java.lang.String" };
		server.invoke(rule, "addMonitorIP", new Object[] { "10.15.0.7" }, signature);
		call(RUN + "added", "10.15.0.7", 0);
		// every call of the client: the method and its transaction's start and commit
		List added = rows(RUN + "added", 3);
		assertTrue(added.toString(), added.contains("2 -1 METHOD 10.15.0.7 null -1") && added.contains("4 2 TRANSACTION_COMMIT 10.15.0.7 null -1"));

		server.invoke(rule, "removeMonitorIP", new Object[] { "10.15.0.7" }, signature);
		call(RUN + "removed", "10.15.0.7", 0);
		// This call is read back after the removed one, so the wait below also covers the removed
		// call's chance to be stored.
		call(RUN + "listed", "192.0.2.1", 0);
		assertTrue(rows(RUN + "listed", 1).contains("2 -1 METHOD 192.0.2.1 null -1"));
		assertEquals(0, rows(RUN + "removed", 0).size());
	}

	@Test
	public void queryReadsTheStoredCallsBackAsATree() throws Exception {
		// Waits until both url rows are stored before querying them.
		rows(RUN + "url", 2);
		MonitorDataQuery query = (MonitorDataQuery) ServiceFactory.getService("com.ai.monitor.trace.MonitorDataQuery");
		// The result is a flat array in tree order, and the level and child row indexes give the
		// structure.
		IMonitorDataValue[] tree = query.getMonitorDataDetail(null, "LOGPK = '" + RUN + "url'", null, -1, -1, false, null);
		assertEquals(2, tree.length);
		MonitorDataTreeBean action = (MonitorDataTreeBean) tree[0];
		MonitorDataTreeBean method = (MonitorDataTreeBean) tree[1];
		assertEquals("ACTION", action.getProcessType());
		assertEquals(0, action.getLevel());
		// Row index 1, the METHOD row, is the action's child.
		assertEquals("1", action.getChildRowIndexs());
		assertTrue(action.getStatementString(), action.getStatementString().startsWith(
				"<span style='white-space:nowrap'><img src='house.gif'/>/business/com.ai.appframe2.monitor.test.MonitorTestAction"));
		assertEquals("METHOD", method.getProcessType());
		assertEquals(1, method.getLevel());
		// The 1100 ms call shows as four digits starting with 1.
		assertTrue(method.getExectime(), method.getExectime().matches("<img src='bell.gif'/>1\\d{3}\\(ms\\)"));

		Map key = new HashMap();
		key.put("logpk", RUN + "url");
		// Count and retrieve bind :logpk to the same two rows.
		assertEquals(2, query.getMonitorDataCount("LOGPK = :logpk", key, null));
		assertEquals(2, query.getMonitorData(null, "LOGPK = :logpk", key, -1, -1, false, null).length);
	}
}

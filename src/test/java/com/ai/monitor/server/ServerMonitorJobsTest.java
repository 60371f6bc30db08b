/*
 * Covers ServerMonitorAction over HTTP, using this server's RMI URL, and calls the IServerMonitor
 * service directly. Setup waits for the server to be online and seeds APPFRAME_STAT with three
 * rows for server S16-TREE, which the stat tree tests then walk level by level. Action requests
 * post a RowSet XML body built by row, and the post helper fails unless the reply is 200 without
 * FLAG N. Queue and log level changes are checked on this JVM's own objects, because the RMI URL
 * leads back here.
 */
package com.ai.monitor.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.queue.IQueue;
import com.ai.appframe2.queue.QueueModuleInitial;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.test.CookieClient;
import com.ai.appframe2.test.WebTestSupport;
import com.ai.appframe2.util.tree.ICommonTreeService;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.appframe2.web.datamodel.CommonTreeModel;
import com.ai.monitor.RemoteAdminJobsTest;
import com.ai.monitor.server.impl.ServerInfoBean;
import com.ai.monitor.server.interfaces.IServerMonitor;

/**
 * ServerMonitorAction's queue, MBean and log level actions, and the tree and grid data of the
 * service com.ai.appframe.monitor.ServerMonitor.
 */
public class ServerMonitorJobsTest {
	/**
	 * Set once in start and used by every post.
	 */
	private static String rmiUrl;

	@BeforeClass
	public static void start() throws Exception {
		// the actions reach only servers of the list, where the register timer puts this one
		rmiUrl = RemoteAdminJobsTest.rmiUrl();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false", "dbuser", "<password>")) {
			// Deleting first makes each run start from exactly the three rows below for S16-TREE.
			c.createStatement().executeUpdate("delete from APPFRAME_STAT where SERVER_ID = 'S16-TREE'");
			// SERVER_ID, STAT_TYPE METHOD, both times and FAIL_NUM 1 are fixed; the placeholders
			// are ID, name, name hash, parent, parent hash and success count.
			PreparedStatement ps = c.prepareStatement("insert into APPFRAME_STAT (ID, SERVER_ID, STAT_TYPE, STAT_NAME, NAME_HASH_CODE, PARENT,"
					+ " PARENT_HASH_CODE, START_TIME, END_TIME, SUCCESS_NUM, FAIL_NUM) values (?, 'S16-TREE', 'METHOD', ?, ?, ?, ?,"
					+ " '2019-03-01 10:00:00', '2019-03-01 10:00:10', ?, 1)");
			// Each row holds name, name hash, parent, parent hash and success count. child16
			// appears twice, once under parent16 (hash 1600) and once with parent "NULL".
			Object[][] rows = { { "child16", 16L, "parent16", 1600L, 4 }, { "child16", 16L, "NULL", 0L, 2 }, { "parent16", 1600L, "NULL", 0L, 1 } };
			for (int i = 0; i < rows.length; i++) {
				// IDs run 916000000300 to 916000000302.
				ps.setLong(1, 916000000300L + i);
				ps.setString(2, (String) rows[i][0]);
				ps.setLong(3, (Long) rows[i][1]);
				ps.setString(4, (String) rows[i][2]);
				ps.setLong(5, (Long) rows[i][3]);
				ps.setInt(6, (Integer) rows[i][4]);
				ps.executeUpdate();
			}
		}
	}

	private static String post(String method, String params, String body) throws Exception {
		String reply = WebTestSupport.request("POST", WebTestSupport.baseUrl() + "/business/com.ai.monitor.server.ServerMonitorAction?action="
				+ method + "&rmiUrl=" + URLEncoder.encode(rmiUrl, "UTF-8") + params, "text/xml", body.getBytes(StandardCharsets.UTF_8));
		assertTrue(reply, reply.startsWith("200") && !reply.contains("\"FLAG\" Value=\"N\""));
		return reply;
	}

	/**
	 * Takes name/value pairs, so an odd count throws. For example, row("A", "1") gives
	 * <RowSet><Row><Col Name="A" ID="1"/></Row></RowSet>.
	 */
	private static String row(String... nameValues) {
		StringBuilder sb = new StringBuilder("<RowSet><Row>");
		for (int i = 0; i < nameValues.length; i += 2)
			sb.append("<Col Name=\"").append(nameValues[i]).append("\" ID=\"").append(nameValues[i + 1]).append("\"/>");
		return sb.append("</Row></RowSet>").toString();
	}

	@Test
	public void queueIsCreatedChangedStartedAndStoppedThroughTheRmiUrl() throws Exception {
		// Counting first lets the check confirm that exactly one queue was added, taken to be the
		// last one.
		int before = QueueModuleInitial.getQueues().length;
		post("createNewQueue", "&queueType=queue&taskType=QUEUE_T16", "");
		IQueue[] queues = QueueModuleInitial.getQueues();
		assertEquals(before + 1, queues.length);
		IQueue queue = queues[queues.length - 1];
		String bean = "&beanName=" + URLEncoder.encode(queue.getBeanName(), "UTF-8");
		// The row names the setter, its argument type and the value, and the queue's implementing
		// class changes accordingly.
		post("reset", bean, row("SET_METHOD", "setImplmentClassName", "TYPE", "String", "VALUE", "com.ai.appframe2.queue.TestQueueTask"));
		assertEquals("com.ai.appframe2.queue.TestQueueTask", queue.getImplmentClassName());
		post("startSchedule", bean, "");
		assertEquals(com.ai.appframe2.queue.Queue.scheduleStateStart, queue.getScheduleState());

		ServerInfoBean[] grid = service().getQueueScheduleInfo(rmiUrl);
		String names = "";
		for (int i = 0; i < grid.length; i++)
			names += grid[i].get(ServerInfoBean.NAME) + ";";
		// The first row of the schedule grid is named "queue", and the new bean appears among the
		// rows.
		assertTrue(names, names.startsWith("queue;") && names.contains(queue.getBeanName() + ";"));

		post("stopSchedule", bean, "");
		assertTrue(!com.ai.appframe2.queue.Queue.scheduleStateStart.equals(queue.getScheduleState()));
	}

	@Test
	public void logLevelIsSetLocallyAndRemotely() throws Exception {
		post("setLogLevel", "", row("LOG_PKG", "com.t16.remote", "LOG_LEVEL", "WARN"));
		assertEquals(Level.WARN, Logger.getLogger("com.t16.remote").getLevel());
		// An empty rmiUrl targets the local server; this raw request skips post's FLAG check, so
		// only the 200 status is asserted.
		String reply = WebTestSupport.request("POST", WebTestSupport.baseUrl()
				+ "/business/com.ai.monitor.server.ServerMonitorAction?action=setLogLevel&rmiUrl=", "text/xml",
				row("LOG_PKG", "com.t16.local", "LOG_LEVEL", "ERROR").getBytes(StandardCharsets.UTF_8));
		assertTrue(reply, reply.startsWith("200"));
		assertEquals(Level.ERROR, Logger.getLogger("com.t16.local").getLevel());
		// A URL that is not online is refused with "Unknown server".
		reply = WebTestSupport.request("POST", WebTestSupport.baseUrl()
				+ "/business/com.ai.monitor.server.ServerMonitorAction?action=setLogLevel&rmiUrl=rmi://127.0.0.1:1/other", "text/xml",
				row("LOG_PKG", "com.t16.local", "LOG_LEVEL", "WARN").getBytes(StandardCharsets.UTF_8));
		assertTrue(reply, reply.contains("Unknown server"));
	}

	private static IServerMonitor service() {
		return (IServerMonitor) ServiceFactory.getService("com.ai.appframe.monitor.ServerMonitor");
	}

	@Test
	public void serverAndScheduleTreesListThisServer() throws Exception {
		// The first server node is named localhost.
		ITreeNodeValue[] servers = service().getServerUrlInfo(new HashMap());
		assertEquals("localhost", servers[0].getNodeName());
		ITreeNodeValue[] schedules = service().getScheduleUrlInfo(new HashMap());
		String urls = "";
		for (int i = 0; i < schedules.length; i++)
			urls += schedules[i].getWebUrl() + ";";
		// The schedule node's link carries the RMI URL unencoded.
		assertTrue(urls, urls.contains("/monitor/server/ScheduleInfo.jsp?rmiurl=" + rmiUrl + ";"));
	}

	@Test
	public void statTreeWalksServersTypesNamesAndParents() throws Exception {
		// The window encloses the seeded rows' start and end times.
		HashMap q = new HashMap();
		q.put("startTime", "2019-03-01 09:00:00");
		q.put("endTime", "2019-03-01 11:00:00");
		// With no qryType the top level lists server ids, and only S16-TREE is expected in this
		// window.
		assertEquals("S16-TREE", names(service().getStatInfo(q)));
		q.put("qryType", "statType");
		q.put(CommonTreeModel.PARENT_NODE_NAME, "S16-TREE");
		assertEquals("METHOD", names(service().getStatInfo(q)));
		// The statName level needs the server id and, as parent node name, the stat type.
		q.put("qryType", "statName");
		q.put("serverId", "S16-TREE");
		q.put(CommonTreeModel.PARENT_NODE_NAME, "METHOD");
		// The numbers match SUCCESS_NUM plus FAIL_NUM summed per name: parent16 gives 1+1=2, and
		// child16 gives (4+1)+(2+1)=8.
		assertEquals("2_parent16,8_child16", names(service().getStatInfo(q)));
		q.put("qryType", "parent");
		// 16 is child16's NAME_HASH_CODE; getStatOppInfo lists its callers, and the single row
		// under parent16 gives 4+1=5.
		q.put(CommonTreeModel.PARENT_NODE_ID, "16");
		assertEquals("5_parent16", names(service().getStatOppInfo(q)));
		q.put("qryType", "child");
		// 1600 is parent16's hash, so its child is child16, from the same 4+1 row.
		q.put(CommonTreeModel.PARENT_NODE_ID, "1600");
		assertEquals("5_child16", names(service().getStatInfo(q)));
	}

	@Test
	public void statTreeIsReachedFromATreeTagPage() throws Exception {
		CookieClient browser = new CookieClient();
		// The tree page is opened with CommonTreeModel, root node type 3101 and node_param holding
		// the encoded time window.
		String page = browser.get(WebTestSupport.baseUrl() + "/dbtreenew.jsp?model=com.ai.appframe2.web.datamodel.CommonTreeModel"
				+ "&tree_type_id=1&root_id=0&root_name=Stat&root_node_type=3101&node_param="
				+ URLEncoder.encode("startTime=2019-03-01 09:00:00&endTime=2019-03-01 11:00:00", "UTF-8"));
		// The tree's pk attribute identifies it in the following getchild request.
		Matcher pk = Pattern.compile("class=\"AIDBTreeNew\" pk=\"(\\d+)\"").matcher(page);
		assertTrue(page, page.contains("text=\"Stat\"") && pk.find());
		// Asks the tree servlet for the children of the root node tree_0.
		String children = browser.get(WebTestSupport.baseUrl() + "/DBTreeServlet?action=getchild&pk=" + pk.group(1)
				+ "&parentnodeid=tree_0&parentval=0&parenttext=Stat&parentuserobj=" + URLEncoder.encode("3101$null#null", "UTF-8")
				+ "&parentlevel=0&parentislastnode=true");
		assertTrue(children, children.contains("<FLAG>SUCCESS</FLAG>") && children.contains("S16-TREE"));
		// a type the framework doesn't give has no entry: CommonTreeModel answers no_node_data
		assertNull(((ICommonTreeService) ServiceFactory.getService(CommonTreeModel.DEFAULT_TYPE_SERVICE)).getTreeNodeMethod("9999"));
	}

	/**
	 * The TreeSet removes duplicates and sorts the names, so "2_parent16" comes before
	 * "8_child16".
	 */
	private static String names(ITreeNodeValue[] nodes) {
		java.util.TreeSet<String> set = new java.util.TreeSet<String>();
		for (int i = 0; i < nodes.length; i++)
			set.add(nodes[i].getNodeName());
		return String.join(",", set);
	}
}

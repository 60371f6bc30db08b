/*
 * Test state is built once in the @BeforeClass setup and read by every test. url is this JVM's JMX
 * RMI url, name is the stat name containing echo, and items are that name's last stat items
 * fetched over RMI. Asynchronous effects are awaited by polling with short sleeps rather than
 * assumed: the server's registration, the counts after a period ends, and the saved rows.
 */
package com.ai.appframe2.monitor.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.common.JVM;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.test.CookieClient;
import com.ai.appframe2.test.WebTestSupport;
import com.ai.appframe2.test.service.interfaces.IEchoSV;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;
import com.ai.monitor.stat.RMIStatManagerFactory;
import com.ai.monitor.stat.StatPersistentLog4jImpl;

/**
 * Call statistics of the stat module (stat.module, loaded at the web start): counting, reading them
 * locally, through the StatManager MBean and the RMI connector, saving them, and StatAction.
 */
public class StatJobsTest {
	/**
	 * Prefix of StatAction requests; the method to run follows action=.
	 */
	private static final String ACTION = "/business/com.ai.monitor.stat.StatAction?action=";
	private static String url;
	private static String name;
	/**
	 * Last stat items of name, fetched over RMI by the setup and reused by the counting and log4j
	 * tests.
	 */
	private static StatItem[] items;

	@BeforeClass
	public static void countCalls() throws Exception {
		WebTestSupport.baseUrl();
		url = JVM.getJVMInstance().jmxRmiUrl;
		// Waits at most 50 × 200 ms = 10 s for this JVM's url to appear among the online servers;
		// the setup goes on even if it never does.
		for (int i = 0; i < 50 && !registered(); i++)
			Thread.sleep(200);
		ServiceFactory.addModule("service/appframe-test.service");
		IEchoSV sv = (IEchoSV) ServiceFactory.getService("com.ai.appframe2.test.service.EchoSingletonSV");
		// Made before the names are read, so a name containing echo can be found.
		sv.echo("a");
		String[] names = StatManagerFactory.getInstance().getStatNames();
		// If several names contain echo the last one wins; if none does, name stays null.
		for (int i = 0; i < names.length; i++)
			if (names[i].contains("echo"))
				name = names[i];
		// end the periods of this name every 200 ms instead of 10 s
		assertTrue(RMIStatManagerFactory.getInstance("").setPeriod(name, 200));
		// Two more calls after the shorter period, so with the first call there are three
		// successes to wait for.
		sv.echo("b");
		sv.echo("c");
		// Re-fetches up to 50 items each round and waits at most 50 × 100 ms = 5 s for their
		// successes to reach 3; items keeps the last fetch either way.
		for (int i = 0; i < 50 && successes(items = RMIStatManagerFactory.getInstance(url).getLastStatItems(name, 50)) < 3; i++)
			Thread.sleep(100);
	}

	/**
	 * True when some online server reports the same JMX RMI url as this JVM; url must already be
	 * set.
	 */
	private static boolean registered() {
		AppframeServeItem[] servers = RMIClientManager.getOnlineServers();
		for (int j = 0; j < servers.length; j++)
			if (url.equals(servers[j].getJmxRmlUrl()))
				return true;
		return false;
	}

	/**
	 * Sums the success count of every item's total; an empty array gives 0.
	 */
	private static long successes(StatItem[] items) {
		long n = 0;
		for (int i = 0; i < items.length; i++)
			n += items[i].getTotal().getSucessNum();
		return n;
	}

	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false", "dbuser", "<password>");
	}

	@Test
	public void serviceCallsAreCountedAndReadThroughTheMBeanAndRmi() throws Exception {
		// items must hold at least one item, or this line throws.
		assertEquals("METHOD", items[0].getType());
		assertTrue(successes(items) >= 3);
		// Reads the same name from the local manager, without RMI.
		IStatManager manager = ((StatManagerFactory) StatManagerFactory.getInstance()).getStatManager(name);
		assertTrue(manager.getTotalStatItem().getTotal().getSucessNum() >= 3);
		ObjectName bean = new ObjectName("Appframe:name=StatManager");
		// statnamesstring is one String holding all names, so it is checked by substring.
		String names = (String) MBeanManager.getMBeanServer().getAttribute(bean, "statnamesstring");
		assertTrue(names, names.contains(name));
		// The signature must name the operation's parameter types, String and primitive int; the
		// boxed 50 is passed for the int.
		StatItem[] viaBean = (StatItem[]) MBeanManager.getMBeanServer().invoke(bean, "getLastStatItems",
				new Object[] { name, 50 }, new String[] { "java.lang.String", "int" });
		assertTrue(successes(viaBean) >= 3);
	}

	@Test
	public void itemsAreSavedToAppframeStat() throws Exception {
		((StatManagerFactory) StatManagerFactory.getInstance()).post2Persistent();
		long saved = 0;
		// Polls up to 50 times with a fresh connection each round, until the summed SUCCESS_NUM of
		// this name's METHOD rows reaches 3; the 200 ms sleep sits in the update part, so it runs
		// after every round.
		for (int i = 0; i < 50 && saved < 3; i++, Thread.sleep(200))
			try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
					"select sum(SUCCESS_NUM), max(NAME_HASH_CODE) from APPFRAME_STAT where STAT_NAME = ? and STAT_TYPE = 'METHOD'")) {
				ps.setString(1, name);
				ResultSet rs = ps.executeQuery();
				rs.next();
				saved = rs.getLong(1);
				// A sum over no rows is SQL NULL, which getLong reads as 0, so the hash is checked
				// only once rows exist; NAME_HASH_CODE must equal Java's String.hashCode of the
				// name.
				if (saved > 0)
					assertEquals(name.hashCode(), rs.getLong(2));
			}
		assertTrue("saved " + saved, saved >= 3);
	}

	@Test
	public void log4jPersistenceWritesTabSeparatedLines() throws Exception {
		final List<String> lines = new ArrayList<String>();
		// Collects each event as its level and rendered message; it needs no layout.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				lines.add(e.getLevel() + " " + e.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger logger = Logger.getLogger(StatPersistentLog4jImpl.class);
		logger.addAppender(appender);
		try {
			// Saves the setup's items; the first logged line must be at ERROR level and carry
			// METHOD and the name between tabs.
			new StatPersistentLog4jImpl().save(items);
		} finally {
			// Removed in finally, so the collector stops catching events once the save is done.
			logger.removeAppender(appender);
		}
		assertTrue(lines.toString(), lines.get(0).startsWith("ERROR ") && lines.get(0).contains("\tMETHOD\t" + name + "\t"));
	}

	@Test
	public void statActionListsNamesDrawsChartsAndResetsThePeriod() throws Exception {
		CookieClient client = new CookieClient();
		String base = WebTestSupport.baseUrl() + ACTION;
		String reply = client.get(base + "getStatNames");
		assertTrue(reply, reply.startsWith("200") && reply.contains(name));
		// Stat names are passed wrapped in braces and URL-encoded.
		String statName = URLEncoder.encode("{" + name + "}", "UTF-8");
		String type = URLEncoder.encode(StatItem.S_TYPE_SUCESSNUM, "UTF-8");
		client.get(base + "drawPicture&statname=" + statName + "&datatype=" + type + "&width=400&height=300");
		assertPng(client.bytes);
		// The multi-server chart is drawn for this JVM's own RMI url.
		client.get(base + "drawMultiServerChart&rmiurl=" + URLEncoder.encode(url, "UTF-8") + "&statname=" + statName + "&datatype=" + type);
		assertPng(client.bytes);
		// An empty rmiurl acts on the local manager: period 7 is in seconds and shows up as 7000
		// ms in its statPeriod.
		reply = client.get(base + "resetPeriod&rmiurl=&period=7&statname=" + statName);
		assertTrue(reply, reply.startsWith("200"));
		assertEquals(7000, ((StatManagerImpl) ((StatManagerFactory) StatManagerFactory.getInstance()).getStatManager(name)).statPeriod);
		// A url of no known server is refused, with Unknown server in the reply.
		reply = client.get(base + "resetPeriod&rmiurl=" + URLEncoder.encode("rmi://127.0.0.1:1/other", "UTF-8") + "&period=9&statname=" + statName);
		assertTrue(reply, reply.contains("Unknown server"));
	}

	private static void assertPng(byte[] bytes) {
		// A PNG file begins with one byte followed by the ASCII letters PNG, so bytes 1 to 3 are
		// checked; more than 1000 bytes rules out a near-empty reply.
		assertTrue(bytes.length > 1000 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G');
	}

	@Test
	public void createStatChartReturnsTheChartXmlOfStoredRows() throws Exception {
		try (Connection c = db()) {
			// Clears this server id's rows first, so each run charts exactly the two rows inserted
			// below.
			c.createStatement().executeUpdate("delete from APPFRAME_STAT where SERVER_ID = 'S16-CHART'");
			PreparedStatement ps = c.prepareStatement("insert into APPFRAME_STAT (ID, SERVER_ID, STAT_TYPE, STAT_NAME, NAME_HASH_CODE,"
					+ " START_TIME, END_TIME, SUCCESS_NUM, FAIL_NUM, MIN_TIME, MAX_TIME) values (?, 'S16-CHART', 'METHOD', 'n16', 1616, ?, ?, 1, 0, ?, ?)");
			// Two rows one minute apart, each ten seconds long: row 0 has MIN_TIME 5 and MAX_TIME
			// 70, row 1 has 6 and 71.
			for (int i = 0; i < 2; i++) {
				ps.setLong(1, 916000000100L + i);
				ps.setString(2, "2020-01-01 10:0" + i + ":00");
				ps.setString(3, "2020-01-01 10:0" + i + ":10");
				ps.setLong(4, 5 + i);
				ps.setLong(5, 70 + i);
				ps.executeUpdate();
			}
		}
		// serverId and nameHash 1616 pick the inserted rows, and the time window encloses both.
		String reply = new CookieClient().get(WebTestSupport.baseUrl() + ACTION + "createStatChart&serverId=S16-CHART&nameHash=1616"
				+ "&startTime=2020-01-01%2009:00:00&endTime=2020-01-01%2011:00:00");
		assertTrue(reply, reply.contains("MSSpline.swf") && reply.contains("dataXML=&lt;chart"));
		// Whitespace is removed so the escaped set elements match as one run; the max series reads
		// 70 then 71 and the min series 5 then 6.
		reply = reply.replaceAll("\\s+", "");
		assertTrue(reply, reply.contains("&lt;setvalue=&quot;70&quot;/&gt;&lt;setvalue=&quot;71&quot;/&gt;"));
		assertTrue(reply, reply.contains("&lt;setvalue=&quot;5&quot;/&gt;&lt;setvalue=&quot;6&quot;/&gt;"));
	}
}

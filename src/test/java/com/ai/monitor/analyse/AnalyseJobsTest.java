/*
 * Seeds three APPFRAME_STAT rows over JDBC, then checks that the stat service groups their counts
 * into 60-second periods, once by server and once by name. It also checks that both chart actions
 * answer with a 980×550 image. Both tests read the same seeded rows through hash code 1617 and the
 * same five-minute window.
 */
package com.ai.monitor.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.test.CookieClient;
import com.ai.appframe2.test.WebTestSupport;

/**
 * Offline analysis over APPFRAME_STAT rows seeded here: the time buckets of the Oracle date SQL of
 * AppframeStatDAOImpl, and the charts of AnalyseAction.
 */
public class AnalyseJobsTest {
	/**
	 * %20 stands for the space in each time; T=60 matches the 60-second period the service test
	 * passes.
	 */
	private static final String RANGE = "&sDate=2020-01-01%2010:00:00&eDate=2020-01-01%2010:05:00&type=ALLNUMBER&T=60";

	@BeforeClass
	public static void seed() throws Exception {
		WebTestSupport.baseUrl();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false", "dbuser", "<password>")) {
			// Removes rows left by earlier runs, so the counts asserted below are not doubled.
			c.createStatement().executeUpdate("delete from APPFRAME_STAT where NAME_HASH_CODE = 1617");
			PreparedStatement ps = c.prepareStatement("insert into APPFRAME_STAT (ID, SERVER_ID, STAT_TYPE, STAT_NAME, NAME_HASH_CODE,"
					+ " START_TIME, END_TIME, SUCCESS_NUM, FAIL_NUM, SPEND_TIME) values (?, ?, 'METHOD', 'n17', 1617, ?, ?, ?, ?, 100)");
			// server, end time, successes, failures: buckets of 60 s from 10:00 are 1, 3 and 2
			Object[][] rows = { { "S16A", "10:01:00", 3, 1 }, { "S16A", "10:02:30", 5, 0 }, { "S16B", "10:02:00", 2, 0 } };
			for (int i = 0; i < rows.length; i++) {
				// Fixed, distinct IDs, one per row.
				ps.setLong(1, 916000000200L + i);
				ps.setString(2, (String) rows[i][0]);
				ps.setString(3, "2020-01-01 10:00:00");
				ps.setString(4, "2020-01-01 " + rows[i][1]);
				ps.setInt(5, (Integer) rows[i][2]);
				ps.setInt(6, (Integer) rows[i][3]);
				ps.executeUpdate();
			}
		}
	}

	@Test
	public void rowsAreBucketedByTheirEndTime() throws Exception {
		IAppframeStat service = (IAppframeStat) ServiceFactory.getService("com.ai.monitor.analyse.IAppframeStat");
		Map<String, Long> byServer = new TreeMap<String, Long>();
		IStatChartByServerIdValue[] v1 = service.getData1("1617", "2020-01-01 10:00:00", "2020-01-01 10:05:00", "ALLNUMBER", 60);
		for (int i = 0; i < v1.length; i++)
			byServer.put(v1[i].getServerId() + "@" + v1[i].getPeriod(), v1[i].getAllnumber());
		// TreeMap keys give a stable order: S16A in period 1 is 3 + 1 = 4, S16A in period 3 is 5 +
		// 0 = 5, S16B in period 2 is 2 + 0 = 2.
		assertEquals("{S16A@1=4, S16A@3=5, S16B@2=2}", byServer.toString());
		Map<Long, Long> byName = new TreeMap<Long, Long>();
		IStatChartByTypeValue[] v2 = service.getData2("1617", "2020-01-01 10:00:00", "2020-01-01 10:05:00", "ALLNUMBER", 60);
		for (int i = 0; i < v2.length; i++)
			byName.put(v2[i].getPeriod(), v2[i].getAllnumber());
		// Keys here are periods only; each period holds one seeded row, so the totals equal the
		// per-server ones.
		assertEquals("{1=4, 2=2, 3=5}", byName.toString());
	}

	@Test
	public void drawStatChartsReturnPngCharts() throws Exception {
		// One client makes both requests; its bytes field holds the body of the latest reply, so
		// each image is read right after its call.
		CookieClient client = new CookieClient();
		String base = WebTestSupport.baseUrl() + "/business/com.ai.monitor.analyse.AnalyseAction?action=";
		for (String action : new String[] { "DrawStatChart1&statName=n17", "DrawStatChart2" }) {
			String reply = client.get(base + action + "&hashCode=1617" + RANGE);
			// The reply text begins with the HTTP status, so a failed action shows its text in the
			// assertion message.
			assertTrue(reply, reply.startsWith("200"));
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(client.bytes));
			assertEquals(980, image.getWidth());
			assertEquals(550, image.getHeight());
		}
	}
}

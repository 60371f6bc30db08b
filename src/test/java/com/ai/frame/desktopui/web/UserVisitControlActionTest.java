/*
 * Exercises UserVisitControlAction's recent-menu and desktop-icon actions, and a menu tree page,
 * over HTTP in a session logged in through SSOAuth before each test. The results are checked both
 * in the replies and in the tables, read over JDBC. Each test that writes rows first deletes those
 * of its own operator id, 912001 to 912003, so reruns start empty.
 */
package com.ai.frame.desktopui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

import com.ai.appframe2.test.CookieClient;
import com.ai.appframe2.test.WebTestSupport;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

/**
 * UserVisitControlAction through the real web.xml as a logged-in user: the service
 * UserVisitControl, its DAO service (data source "queue", Oracle mode) and the two tables.
 */
public class UserVisitControlActionTest {
	private static final String ACTION = "/business/com.ai.frame.desktopui.web.UserVisitControlAction?action=";
	private static final String BO = "com.ai.frame.desktopui.bo.SysUserDesktop";
	private String base;
	private CookieClient c;

	/**
	 * Statements not starting with SELECT run as updates and return "". A SELECT returns the first
	 * column of each row followed by ';', e.g. two rows Staff and Watch give "Staff;Watch;", and
	 * no rows give "".
	 */
	private static String query(String sql) throws Exception {
		try (Connection k = DriverManager.getConnection("jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false", "dbuser", "<password>");
				Statement st = k.createStatement()) {
			if (!sql.startsWith("SELECT")) {
				st.executeUpdate(sql);
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (ResultSet rs = st.executeQuery(sql); rs.next();)
				sb.append(rs.getString(1)).append(';');
			return sb.toString();
		}
	}

	@Before
	public void login() throws Exception {
		base = WebTestSupport.baseUrl();
		c = new CookieClient();
		c.get(base + "/SSOAuth?user=admin&password=pw");
	}

	private String action(String params) throws Exception {
		String reply = c.get(base + ACTION + params);
		assertTrue(reply, reply.startsWith("200\n"));
		return reply;
	}

	/** Posts a row set (not a form, so the body stays unread) in the logged-in session. */
	private String postRowSet(String fullName, String rows) throws Exception {
		// Always targets saveUserDesktop, whatever row set is posted.
		HttpURLConnection con = (HttpURLConnection) new URL(base + ACTION + "saveUserDesktop").openConnection();
		// Copies the logged-in session cookie onto this raw connection.
		con.setRequestProperty("Cookie", "JSESSIONID=" + c.cookies.get("JSESSIONID"));
		con.setRequestProperty("Content-Type", "text/xml");
		con.setDoOutput(true);
		con.getOutputStream().write(("<RowSet Name=\"SysUserDesktop\" FullName=\"" + fullName + "\">"
				+ rows + "</RowSet>").getBytes(StandardCharsets.UTF_8));
		// The reply is decoded as GBK.
		return new String(con.getInputStream().readAllBytes(), "GBK");
	}

	@Test
	public void recentMenusAreKeptOnePerMenu() throws Exception {
		String op = "912001";
		query("DELETE FROM SYS_USER_RECENT_FUNC WHERE USER_ID = " + op);
		for (int m = 101; m <= 103; m++) {
			if (m > 101)
				Thread.sleep(1100); // STATE_DATE keeps whole seconds
			action("updateUserRecentFunc&operatorId=" + op + "&menuid=" + m + "&menuname=Menu" + m + "&url=/m" + m + ".jsp");
		}
		// the newest two come back, newest first
		String two = action("queryUserRecentMenu&operatorId=" + op + "&recent_func_number=2");
		// Counts the <R I= items: two occurrences split the text into three pieces.
		assertEquals(two, 2, two.split("<R I=").length - 1);
		assertTrue(two, two.indexOf("Menu103") > 0 && two.indexOf("Menu103") < two.indexOf("Menu102") && !two.contains("Menu101"));

		Thread.sleep(1100);
		// Revisits menu 101 under a new name, a second after Menu103.
		action("updateUserRecentFunc&operatorId=" + op + "&menuid=101&menuname=Again&url=/m101.jsp");
		// Still three rows: the revisit updated menu 101's row instead of adding one.
		assertEquals("3;", query("SELECT COUNT(*) FROM SYS_USER_RECENT_FUNC WHERE USER_ID = " + op));
		two = action("queryUserRecentMenu&operatorId=" + op + "&recent_func_number=2");
		// The revisited menu now comes before Menu103.
		assertTrue(two, two.indexOf("Again") > 0 && two.indexOf("Again") < two.indexOf("Menu103"));
	}

	@Test
	public void desktopIconsAreSavedRenamedAndDropped() throws Exception {
		String op = "912002";
		query("DELETE FROM SYS_USER_DESKTOP WHERE USER_ID = " + op);
		String saved = postRowSet(BO, "<Row Sts=\"New\"><Col Name=\"USER_ID\" ID=\"" + op + "\"/><Col Name=\"FUNC_ID\" ID=\"10\"/><Col Name=\"DISP_TEXT\" ID=\"Staff\"/></Row>"
				+ "<Row Sts=\"New\"><Col Name=\"USER_ID\" ID=\"" + op + "\"/><Col Name=\"FUNC_ID\" ID=\"20\"/><Col Name=\"DISP_TEXT\" ID=\"Monitor\"/></Row>");
		assertTrue(saved, saved.contains(AppframeLocaleFactory.getResource("com.ai.frame.save_success")));
		String listed = action("queryUserDesktopInfo&operatorId=" + op);
		assertTrue(listed, listed.contains("<DISP_TEXT I=\"Staff\"/>") && listed.contains("<DISP_TEXT I=\"Monitor\"/>"));

		action("renameDesktopPic&operatorId=" + op + "&func_id=20&ico_name=Watch");
		// Ordering by FUNC_ID puts Staff (10) before the renamed icon (20).
		assertEquals("Staff;Watch;", query("SELECT DISP_TEXT FROM SYS_USER_DESKTOP WHERE STATE = 1 AND USER_ID = " + op + " ORDER BY FUNC_ID"));

		// The trailing ';' from query is stripped to leave the bare id.
		String id = query("SELECT DESK_PICT_ID FROM SYS_USER_DESKTOP WHERE FUNC_ID = 20 AND USER_ID = " + op).replace(";", "");
		postRowSet(BO, "<Row Sts=\"Deleted\"><Col Name=\"DESK_PICT_ID\" OldID=\"" + id + "\"/></Row>");
		listed = action("queryUserDesktopInfo&operatorId=" + op);
		assertTrue(listed, listed.contains("Staff") && !listed.contains("Watch"));
		// The dropped icon's row remains with STATE 0.
		assertEquals("0;", query("SELECT STATE FROM SYS_USER_DESKTOP WHERE DESK_PICT_ID = " + id));
	}

	@Test
	public void rowSetPostedBackUnderItsRenderedNameIsSaved() throws Exception {
		String op = "912003";
		query("DELETE FROM SYS_USER_DESKTOP WHERE USER_ID = " + op);
		// The encoded condition 1=0 matches no rows; the call only serves to get the FullName the
		// page renders.
		String rendered = c.get(base + "/business/com.ai.appframe2.web.DefaultAction?action=queryRowSet&setName=" + BO + "&param=1%3D0");
		// If no RowSet tag is found, replaceAll returns the whole text unchanged.
		String fullName = rendered.replaceAll("(?s).*<RowSet [^>]*FullName=\"([^\"]*)\".*", "$1");
		String saved = postRowSet(fullName, "<Row Sts=\"New\"><Col Name=\"USER_ID\" ID=\"" + op + "\"/><Col Name=\"FUNC_ID\" ID=\"30\"/><Col Name=\"DISP_TEXT\" ID=\"Posted\"/></Row>");
		assertTrue(rendered + saved, saved.contains(AppframeLocaleFactory.getResource("com.ai.frame.save_success")));
		assertEquals("Posted;", query("SELECT DISP_TEXT FROM SYS_USER_DESKTOP WHERE USER_ID = " + op));
	}

	@Test
	public void menuTreeShowsTheUsersMenuUnderTheRoot() throws Exception {
		String page = c.get(base + "/dbtreenew.jsp?model=" + DBTreeModelMenu.class.getName());
		// The root node has value 1 and the localized logo text.
		assertTrue(page, page.contains("value=\"1\" text=\"" + AppframeLocaleFactory.getResource("com.ai.frame.logo") + "\""));
		int children = page.indexOf("<div id=\"tree_0_children\">");
		// The Employee Management node must appear after the start of the root's children block,
		// i.e. under the root.
		assertTrue(page, children > 0 && page.indexOf("value=\"10\" text=\"Employee Management\" userobj=\"/example/Staff.jsp$_$null\"") > children);
		assertFalse(page, page.contains("Exception"));
	}
}

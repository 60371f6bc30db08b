/*
 * Drives DefaultAction end to end over HTTP through the deployed web.xml, and checks the effects
 * directly in the test database over JDBC. Replies from WebTestSupport start with the status code
 * and a newline, followed by the body. The save tests seed two rows with twoRows, post a row set
 * built by rowSet, and then read SYS_USER_DESKTOP back. Each test takes its user id from
 * System.nanoTime plus its own offset, so tests and repeated runs work on separate rows.
 */
package com.ai.appframe2.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.ai.appframe2.test.WebTestSupport;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

/** The front controller at /business/* running DefaultAction, through the real web.xml. */
public class DefaultActionTest {
	/**
	 * The path segment after /business/ names the class the controller runs.
	 * classThatIsNotAnActionIsRefused puts java.lang.Object there instead.
	 */
	private static final String ACTION = "/business/com.ai.appframe2.web.DefaultAction";
	private static final String BO = "com.ai.frame.desktopui.bo.SysUserDesktop";

	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false", "dbuser", "<password>");
	}

	/**
	 * Joins the first column of every row, each followed by ';'. Rows 'a' and 'b' give "a;b;", and
	 * no rows give an empty string.
	 */
	private static String query(String sql) throws Exception {
		try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			StringBuilder sb = new StringBuilder();
			while (rs.next())
				sb.append(rs.getString(1)).append(';');
			return sb.toString();
		}
	}

	private static void update(String sql) throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.executeUpdate(sql);
		}
	}

	private static String post(String path, String contentType, String body) throws Exception {
		return WebTestSupport.request("POST", WebTestSupport.baseUrl() + path, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void sysDateTimeIsTheDatabaseTime() throws Exception {
		String reply = WebTestSupport.get(WebTestSupport.baseUrl() + ACTION + "?action=getSysDateTime");
		// Only the date part is captured. The time is left out because seconds can differ between
		// the server's reply and the later database query.
		Matcher m = Pattern.compile("<Property Name=\"DateTime\" Value=\"(\\d{4}-\\d\\d-\\d\\d) \\d\\d:\\d\\d:\\d\\d\"/>").matcher(reply);
		assertTrue(reply, reply.startsWith("200\n") && m.find());
		// query() ends every row with ';', so the captured date gets the same suffix before
		// comparing.
		assertEquals(query("SELECT DATE_FORMAT(NOW(), '%Y-%m-%d')"), m.group(1) + ";");

		reply = WebTestSupport.get(WebTestSupport.baseUrl() + ACTION + "?action=getSysTimeMillis");
		// substring(4) skips the "200\n" prefix. The server clock must then be within one minute
		// of the test's clock.
		long millis = Long.parseLong(reply.substring(4).trim());
		assertTrue(reply, Math.abs(millis - System.currentTimeMillis()) < 60000);
	}

	/** A row set with one new, one changed and one deleted row, for the rows of user {@code user}. */
	private static String rowSet(long user, long changedId, long deletedId) {
		// The Modified row carries both new and old values (ID and OldID). The Deleted row names
		// only its key in OldID. The New row has no DESK_PICT_ID.
		return "<RowSet Name=\"SysUserDesktop\" FullName=\"" + BO + "\">"
				+ "<Row Sts=\"New\"><Col Name=\"USER_ID\" ID=\"" + user + "\"/><Col Name=\"DISP_TEXT\" ID=\"added\"/></Row>"
				+ "<Row Sts=\"Modified\"><Col Name=\"DESK_PICT_ID\" ID=\"" + changedId + "\" OldID=\"" + changedId + "\"/>"
				+ "<Col Name=\"USER_ID\" ID=\"" + user + "\" OldID=\"" + user + "\"/>"
				+ "<Col Name=\"DISP_TEXT\" ID=\"changed\" OldID=\"before\"/></Row>"
				+ "<Row Sts=\"Deleted\"><Col Name=\"DESK_PICT_ID\" OldID=\"" + deletedId + "\"/></Row>"
				+ "</RowSet>";
	}

	private static void checkSaved(String reply, long user) throws Exception {
		assertTrue(reply, reply.contains(AppframeLocaleFactory.getResource("com.ai.appframe2.web.Action.save_success")));
		// After a save, 'before' has become 'changed', 'gone' is deleted and 'added' is inserted,
		// so sorted by DISP_TEXT the result is added;changed;.
		assertEquals("added;changed;", query("SELECT DISP_TEXT FROM SYS_USER_DESKTOP WHERE USER_ID = " + user + " ORDER BY DISP_TEXT"));
	}

	private static long[] twoRows(long user) throws Exception {
		// Each user gets a block of ten ids. For user 5 the ids are 900000000050 and 900000000051.
		// Because the tests' users differ by offsets 1 to 3, their blocks never overlap.
		long id = 900000000000L + user * 10;
		update("INSERT INTO SYS_USER_DESKTOP (DESK_PICT_ID, USER_ID, DISP_TEXT) VALUES (" + id + ", " + user + ", 'before'), ("
				+ (id + 1) + ", " + user + ", 'gone')");
		return new long[] { id, id + 1 };
	}

	@Test
	public void saveByXmlHTTPSavesNewChangedAndDeletedRows() throws Exception {
		long user = System.nanoTime() % 100000000L;
		long[] ids = twoRows(user);
		checkSaved(post(ACTION + "?action=saveByXmlHTTP", "text/xml", rowSet(user, ids[0], ids[1])), user);
	}

	@Test
	public void saveByFormSavesTheXmlParameter() throws Exception {
		long user = System.nanoTime() % 100000000L + 1;
		long[] ids = twoRows(user);
		String form = "xml=" + URLEncoder.encode(rowSet(user, ids[0], ids[1]), "UTF-8");
		checkSaved(post(ACTION + "?action=saveByForm", "application/x-www-form-urlencoded", form), user);
	}

	@Test
	public void failingRowSetRollsBackAndReturnsTheError() throws Exception {
		long user = System.nanoTime() % 100000000L + 2;
		long[] ids = twoRows(user);
		// The second New row reuses the existing key ids[0], so its insert fails. The final query
		// shows that only 'before' and 'gone' remain, which means the first row's insert was
		// rolled back too.
		String xml = "<RowSet Name=\"SysUserDesktop\" FullName=\"" + BO + "\">"
				+ "<Row Sts=\"New\"><Col Name=\"USER_ID\" ID=\"" + user + "\"/><Col Name=\"DISP_TEXT\" ID=\"added\"/></Row>"
				+ "<Row Sts=\"New\"><Col Name=\"DESK_PICT_ID\" ID=\"" + ids[0] + "\"/><Col Name=\"DISP_TEXT\" ID=\"duplicate\"/></Row>"
				+ "</RowSet>";
		String reply = post(ACTION + "?action=saveByXmlHTTP", "text/xml", xml);
		assertTrue(reply, reply.contains("<Property Name=\"FLAG\" Value=\"N\"/>"));
		assertTrue(reply, reply.contains(AppframeLocaleFactory.getResource("com.ai.appframe2.web.Action.save_failed")));
		assertEquals("before;gone;", query("SELECT DISP_TEXT FROM SYS_USER_DESKTOP WHERE USER_ID = " + user + " ORDER BY DISP_TEXT"));
	}

	@Test
	public void queryRowSetReturnsTheRowsAsXml() throws Exception {
		long user = System.nanoTime() % 100000000L + 3;
		twoRows(user);
		String reply = WebTestSupport.get(WebTestSupport.baseUrl() + ACTION + "?action=queryRowSet&setName=" + BO
				+ "&fieldList=DESK_PICT_ID,DISP_TEXT&param=" + URLEncoder.encode("USER_ID = " + user, "UTF-8"));
		assertTrue(reply, reply.contains("<RowSet Name=\"SysUserDesktop\""));
		assertTrue(reply, reply.contains("before") && reply.contains("gone"));
	}

	@Test
	public void failureAfterWritingBeganAnswersOnlyTheError() throws Exception {
		// NO_SUCH_COL=1 makes the query fail after the reply has started. The body must still be
		// one XML document with FLAG N: a single prolog and no BOLCKDATA block.
		String reply = WebTestSupport.get(WebTestSupport.baseUrl() + ACTION + "?action=queryRowSet&setName=" + BO + "&param=NO_SUCH_COL%3D1");
		assertTrue(reply, reply.startsWith("200\n<?xml") && reply.indexOf("<?xml", 5) < 0 && !reply.contains("BOLCKDATA"));
		assertTrue(reply, reply.contains("<Property Name=\"FLAG\" Value=\"N\"/>"));
	}

	@Test
	public void requestWithoutActionReturnsTheCodesMessage() throws Exception {
		// The expected message is built from the empty_param resource, with "action" filled into
		// both of its parameters.
		String reply = WebTestSupport.get(WebTestSupport.baseUrl() + ACTION);
		assertTrue(reply, reply.contains(AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.empty_param",
				new String[] { "action", "action" })));
	}

	@Test
	public void classThatIsNotAnActionIsRefused() throws Exception {
		// java.lang.Object is not a BaseAction. The reply must be an error naming BaseAction, and
		// must not hold the output of Object.toString.
		String reply = WebTestSupport.get(WebTestSupport.baseUrl() + "/business/java.lang.Object?action=toString");
		assertTrue(reply, reply.contains("<Property Name=\"FLAG\" Value=\"N\"/>"));
		assertTrue(reply, reply.contains("BaseAction"));
		assertFalse(reply, reply.contains("java.lang.Object@"));
	}
}

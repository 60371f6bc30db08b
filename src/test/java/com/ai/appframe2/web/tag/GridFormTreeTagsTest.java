/*
 * Drives the grid, form and tree tag pages and their servlets over HTTP against the running test
 * webapp, and checks which of three seeded menu names appear in each reply. Class setup replaces
 * user 9710's recent-menu rows with Orders, Bills and Stock. Most tests fetch a page through the
 * one shared cookie client and pull a grid or tree key (pk), or a hidden tag definition, out of
 * the HTML with a regex. They then send it back to a servlet action such as turnpage, toexcel,
 * refresh, refreshlist or getchild in the same session.
 */
package com.ai.appframe2.web.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.test.CookieClient;
import com.ai.appframe2.test.WebTestSupport;
import com.ai.appframe2.test.service.impl.GridDataSVImpl;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The grid, form and tree tags of WEB-INF/ai.tld on pages of src/test/resources/webapp-test, and their
 * servlets, over user 9710's recent menus (SYS_USER_RECENT_FUNC): Orders, Bills, Stock.
 */
public class GridFormTreeTagsTest {
	/**
	 * Set name of the recent-menu rows: sent as setname in the refresh definition, and with its
	 * dots turned into underscores as F_SETNAME for refreshlist.
	 */
	private static final String SET = "com.ai.frame.desktopui.bo.SysUserRecentFunc";

	@BeforeClass
	public static void rows() throws Exception {
		// The same map is used for the delete and for every insert, with MENU_ID, MENU_NAME and
		// STATE overwritten on each pass.
		HashMap map = GridDataSVImpl.user(9710);
		// Deleting first means a rerun starts from exactly the three rows below instead of adding
		// duplicates.
		SessionManager.getRemoteDataStore().execute("delete from SYS_USER_RECENT_FUNC where USER_ID = :USER_ID", map);
		String[] names = { "Orders", "Bills", "Stock" };
		for (int i = 0; i < names.length; i++) {
			map.put("MENU_ID", new Long(i + 1));
			map.put("MENU_NAME", names[i]);
			// i % 2 gives STATE 0, 1, 0 for Orders, Bills and Stock, so both values are present.
			map.put("STATE", new Long(i % 2));
			SessionManager.getRemoteDataStore().execute("insert into SYS_USER_RECENT_FUNC(USER_ID, DOMAIN_ID, MENU_ID, MENU_NAME, STATE) "
					+ "values(:USER_ID, 1, :MENU_ID, :MENU_NAME, :STATE)", map);
		}
	}

	/** One browser: the grids and trees that a page registers are reached from its session only. */
	private static final CookieClient BROWSER = new CookieClient();

	private static String get(String path) throws Exception {
		String res = BROWSER.get(WebTestSupport.baseUrl() + path);
		// The client's reply starts with the status code on its own line, so anything but a 200
		// fails the test and prints the whole reply.
		assertTrue(res, res.startsWith("200\n"));
		return res;
	}

	private static String group(String text, String regex) {
		// DOTALL lets .*? span the newlines inside hidden textareas; only the first match is used.
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		// A missing match fails the test here, so callers never receive a null group.
		assertTrue(text, m.find());
		return m.group(1);
	}

	private static String enc(String s) throws Exception {
		// Conditions carry spaces, '=' and ':' that must be escaped to survive in the query
		// string.
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Checks are plain substring tests, so the word appearing anywhere in the reply counts as the
	 * row being shown.
	 */
	private static void assertRows(String html, boolean orders, boolean bills, boolean stock) {
		assertEquals(html, orders, html.contains("Orders"));
		assertEquals(html, bills, html.contains("Bills"));
		assertEquals(html, stock, html.contains("Stock"));
	}

	@Test
	public void gridShowsPageTurnsAndExports() throws Exception {
		String page = get("/dbgrid.jsp");
		// The first page holds Orders and Bills only, so Stock has to arrive on page 2.
		assertRows(page, true, true, false);
		// The PK attribute of grid recent's wrapper div is the key the servlet actions use to find
		// the grid registered in this session.
		String pk = group(page, "<div PK='(\\d+)' id='TableRowSet_ParentDiv_recent'");
		String page2 = get("/DBGridServlet?action=turnpage&pageindex=2&pk=" + pk);
		assertTrue(page2, page2.contains("<ROOTINFO><![CDATA["));
		assertRows(page2, false, false, true);
		// the project's AIExcelWriter writes the workbook as delimited text
		assertRows(get("/DBGridServlet?action=toexcel&pk=" + pk), true, true, true);
		// Exports cover every row regardless of the page currently shown.
		assertRows(get("/DBGridServlet?action=totxt&pk=" + pk), true, true, true);
		String info = "<TableInfo tableid=\"recent\" setname=\"" + SET + "\" >\n</TableInfo>\n";
		// Refresh takes the grid definition as the XML body and binds the named parameters of the
		// condition from the query string; MENU_ID=2 leaves only Bills.
		String refreshed = WebTestSupport.request("POST", WebTestSupport.baseUrl() + "/DBGridServlet?action=refresh&condition="
				+ enc("USER_ID = :USER_ID and MENU_ID = :MENU_ID") + "&USER_ID=9710&MENU_ID=2", "text/xml", info.getBytes("UTF-8"));
		assertRows(refreshed, false, true, false);
		// another session does not reach the grid
		assertRows(new CookieClient().get(WebTestSupport.baseUrl() + "/DBGridServlet?action=totxt&pk=" + pk), false, false, false);
		// a title with markup characters in the definition of a one-page grid, posted back
		info = group(get("/grid_title.jsp"), "id='TableTagInfo_titled'[^>]*>(.*?)</textarea>");
		// The textarea content is posted exactly as extracted, without unescaping, and must still
		// yield just Bills.
		refreshed = WebTestSupport.request("POST", WebTestSupport.baseUrl() + "/DBGridServlet?action=refresh&condition="
				+ enc("USER_ID = :USER_ID and MENU_ID = :MENU_ID") + "&USER_ID=9710&MENU_ID=2", "text/xml", info.getBytes("UTF-8"));
		assertRows(refreshed, false, true, false);
	}

	@Test
	public void gridFillsFromEachDataModel() throws Exception {
		String svc = "com.ai.appframe2.test.service.GridDataSV";
		// Each page renders the same three rows through a different data model: service and pojo
		// by class name, the query and action service models, action, OBD, cached OBD, and input
		// data with and without a row set.
		String[] pages = { "/dbgridsimple.jsp?type=service&name=" + svc,
				"/dbgridsimple.jsp?type=pojo&name=" + GridDataSVImpl.class.getName(),
				"/grid_service.jsp?model=com.ai.appframe2.web.datamodel.QueryModelForService&cond=cond&params=params",
				"/grid_service.jsp?model=com.ai.appframe2.web.datamodel.ActionModelForService&cond=cond&params=" + GridTestActions.class.getName(),
				"/grid_action.jsp?model=" + ActionDataModel.class.getName(),
				"/grid_action.jsp?model=com.ai.appframe2.web.obd.OBDDataModel",
				"/grid_action.jsp?model=com.ai.appframe2.web.obd.OBDDataModelWithCache",
				"/grid_inputdata.jsp", "/grid_inputdata.jsp?rowset=y" };
		for (int i = 0; i < pages.length; i++)
			assertRows(get(pages[i]), true, true, true);
	}

	@Test
	public void formShowsRowRefreshesAndLaysOut() throws Exception {
		String page = get("/dbform.jsp");
		// The form is bound to the first row, so its input holds Orders.
		assertTrue(page, page.contains("value=\"Orders\""));
		String info = group(page, "<textarea style='display:none' id='DBFormTagInfo_menu'>(.*?)</textarea>");
		// Refresh with MENU_ID=2 must report SUCCESS and return the Bills row in place of Orders.
		String res = WebTestSupport.request("POST", WebTestSupport.baseUrl() + "/DBFormRefresh?action=refresh&condition="
				+ enc("USER_ID = :USER_ID and MENU_ID = :MENU_ID") + "&USER_ID=9710&MENU_ID=2", "text/xml", info.getBytes("UTF-8"));
		assertTrue(res, res.contains("SUCCESS") && res.contains("Bills"));
		// Asks for the option list of field STATE from the named data source, outside a condition
		// (F_ISCOND=n).
		String list = get("/DBFormRefresh?action=refreshlist&F_SETNAME=" + SET.replace('.', '_')
				+ "&F_FIELDNAME=STATE&F_DSID=com.ai.frame.desktopui.ds.State&F_ISCOND=n");
		assertTrue(list, list.contains("<SELECT"));
		String forms = get("/autoform.jsp");
		assertTrue(forms, forms.contains("<table class=\"AutoForm\"") && forms.contains("<table id=\"dbauto_layout\""));
	}

	@Test
	public void txtExportNamesTheCharsetOfItsBytes() throws Exception {
		String pk = group(get("/dbgrid.jsp"), "<div PK='(\\d+)' id='TableRowSet_ParentDiv_recent'");
		// A raw connection is used so the raw bytes can be decoded with the charset the response
		// declares.
		URLConnection con = new URL(WebTestSupport.baseUrl() + "/DBGridServlet?action=totxt&pk=" + pk).openConnection();
		// Reuses the shared session cookie, without which the grid is not reachable.
		con.setRequestProperty("Cookie", "JSESSIONID=" + BROWSER.cookies.get("JSESSIONID"));
		// Fails if the Content-Type carries no charset parameter.
		String txt = new String(con.getInputStream().readAllBytes(), group(con.getContentType(), "charset=(\\S+)"));
		// The non-ASCII column header only decodes to this text if the declared charset matches
		// the bytes sent.
		assertTrue(txt, txt.contains("菜单编号"));
	}

	@Test
	public void formListsFieldWithListParameters() throws Exception {
		String page = get("/dbform_list.jsp");
		// Exact markup of the rendered select: a blank option -1, then Level 1 selected and Level
		// 2.
		assertTrue(page, page.contains("><option value=\"-1\"> </option><option value=\"1\" selected>Level 1</option>\n<option value=\"2\">Level 2</option>\n</select>"));
		String info = group(page, "<textarea style='display:none' id='DBFormTagInfo_lv'>(.*?)</textarea>");
		String res = WebTestSupport.request("POST", WebTestSupport.baseUrl() + "/DBFormRefresh?action=refresh&condition="
				+ enc("USER_ID = :USER_ID and MENU_ID = :MENU_ID") + "&USER_ID=9710&MENU_ID=2", "text/xml", info.getBytes("UTF-8"));
		assertTrue(res, res.contains("Level 1"));
	}

	@Test
	public void treesShowRootAndChildren() throws Exception {
		assertRows(get("/dbtree.jsp"), true, true, true);
		// RecentTree names its root Recent and reads MENU_ID and MENU_NAME from each row.
		String query = get("/dbtreenew.jsp?model=" + enc(GridTestActions.RecentTree.class.getName()));
		assertTrue(query, query.contains("text=\"Recent\""));
		assertRows(query, true, true, true);
		String common = get("/dbtreenew.jsp?model=com.ai.appframe2.web.datamodel.CommonTreeModel&tree_type_id=1&root_id=9710&root_name=Menus"
				+ "&node_type_service=com.ai.appframe2.test.service.GridDataSV");
		assertTrue(common, common.contains("text=\"Menus\""));
		// The tree's pk attribute addresses the tree registered in this session for getchild.
		String pk = group(common, "class=\"AIDBTreeNew\" pk=\"(\\d+)\"");
		// Asks for the children of root node tree_0, passing its value, text, user object, level 0
		// and last-node flag as the page would.
		String children = get("/DBTreeServlet?action=getchild&pk=" + pk + "&parentnodeid=tree_0&parentval=9710&parenttext=Menus"
				+ "&parentuserobj=" + enc("1$null#null") + "&parentlevel=0&parentislastnode=true");
		assertTrue(children, children.contains("<DBTreeData><DATA><![CDATA[") && children.contains("<FLAG>SUCCESS</FLAG>"));
		assertRows(children, true, true, true);
	}

	@Test
	public void corbaModelUsesTheBOEngineAndDoesNotCount() throws Exception {
		assertRows(get("/grid_corba.jsp"), true, true, true);
		// fail() throws an AssertionError, which is not an Exception and so escapes the catch
		// below; the test passes only if count throws with this message.
		try {
			new CorbaDataModel().count();
			fail();
		} catch (Exception ex) {
			assertEquals("Paging is not supported", ex.getMessage());
		}
	}
}

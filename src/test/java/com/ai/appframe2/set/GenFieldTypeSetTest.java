/*
 * Seeds two rows of SYS_USER_RECENT_FUNC for user 9701, then renders them through the set's
 * generator as client XML, DBGrid HTML, Excel, TXT and SpreadsheetML. The class setup configures
 * Velocity and replaces the rows. rows() fetches them ordered by MENU_ID, and grid() supplies a
 * grid that has no column settings of its own. One test wraps grid() to add hidden, masked and
 * totalled columns. The last test checks the error given for a set that has no definition.
 */
package com.ai.appframe2.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.velocity.app.Velocity;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rows of SYS_USER_RECENT_FUNC, fetched through the set
 * com.ai.frame.desktopui.bo.SysUserRecentFunc, rendered as client XML, DBGrid HTML, Excel and TXT.
 */
public class GenFieldTypeSetTest {
	private static final String SET = "com.ai.frame.desktopui.bo.SysUserRecentFunc";

	/**
	 * The :USER_ID named parameter is bound from a map under the key USER_ID, with value 9701, in
	 * every query.
	 */
	private static final String COND = "USER_ID = :USER_ID";

	/**
	 * Velocity must be initialised with the classpath loader before any rendering that goes
	 * through templates.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		Properties p = new Properties();
		p.put("resource.loader", "class");
		p.put("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		Velocity.init(p);
		HashMap map = new HashMap();
		map.put("USER_ID", new Long(9701));
		// Earlier rows for this user are deleted first, so every run starts from exactly the two
		// rows inserted below.
		SessionManager.getRemoteDataStore().execute("delete from SYS_USER_RECENT_FUNC where USER_ID = :USER_ID", map);
		// State 1 and state 0 are the values whose display texts 有效 and 无效 the tests expect.
		insert(1, "Orders", "/orders.jsp", 1);
		insert(2, "Bills", "/bills.jsp", 0);
	}

	/**
	 * DOMAIN_ID is always 1. Each other column comes from the map under its own parameter name.
	 */
	private static void insert(long menuId, String name, String url, long state) throws Exception {
		HashMap map = new HashMap();
		map.put("MENU_ID", new Long(menuId));
		map.put("USER_ID", new Long(9701));
		map.put("MENU_NAME", name);
		map.put("URL_ADDR", url);
		map.put("STATE", new Long(state));
		SessionManager.getRemoteDataStore().execute("insert into SYS_USER_RECENT_FUNC(MENU_ID, USER_ID, DOMAIN_ID, MENU_NAME, "
				+ "URL_ADDR, STATE) values(:MENU_ID, :USER_ID, 1, :MENU_NAME, :URL_ADDR, :STATE)", map);
	}

	private static AIDataBase[] rows() throws Exception {
		HashMap map = new HashMap();
		map.put("USER_ID", new Long(9701));
		// "order by MENU_ID" makes Orders, with MENU_ID 1, the first row and Bills the second. The
		// HTML, Excel and TXT assertions depend on this order.
		return SessionManager.getRemoteDataStore().retrieve(null,
				SessionManager.getObjectTypeFactory().getInstance(SET), null, COND + " order by MENU_ID", map, -1, -1,
				false, false, null);
	}

	/** A grid with no column settings of its own: the set decides titles, order and edit types. */
	private static DBGridInterface grid() {
		// The proxy answers each grid method by its return type. A String[] gets an empty array.
		// An int gets 1, except getRowHeight and getRowCount, which get 0. A boolean gets false. A
		// few getters return fixed strings, and every other method returns null.
		return (DBGridInterface) Proxy.newProxyInstance(DBGridInterface.class.getClassLoader(),
				new Class[] { DBGridInterface.class }, (proxy, m, args) -> {
					Class t = m.getReturnType();
					if (t == String[].class)
						return new String[0];
					if (t == int.class)
						return Integer.valueOf(m.getName().matches("getRowHeight|getRowCount") ? 0 : 1);
					if (t == boolean.class)
						return Boolean.FALSE;
					if (m.getName().equals("getTableid"))
						return "recent";
					if (m.getName().equals("getFootdisplay"))
						return "block";
					if (m.getName().equals("getGridWidth"))
						return "700px";
					// getColEditable returns "" rather than null. Any other method that is not
					// matched above gets null.
					return m.getName().equals("getColEditable") ? "" : null;
				});
	}

	@Test
	public void clientXmlCarriesTitlesEditTypesAndListText() throws Exception {
		GenFieldTypeSet set = SessionManager.getSetFactory().getGenFieldTypeSet(SET);
		StringWriter out = new StringWriter();
		HashMap map = new HashMap();
		map.put("USER_ID", new Long(9701));
		// The rows are fetched here by condition and parameters instead of being passed in.
		set.toString(out, COND, map, null, -1, -1, false);
		String xml = out.toString();
		assertTrue(xml, xml.startsWith("<BOLCKDATA><FieldTypeSet Name=\"SysUserRecentFunc\""));
		assertTrue(xml, xml.contains("<T>菜单名称</T>"));
		assertTrue(xml, xml.contains("<Ed >DBListBox</Ed>"));
		// The <R> entry is the list data source item whose id 1 displays as 有效.
		assertTrue(xml, xml.contains("<R I=\"1\" T=\"有效\"/>"));
		assertTrue(xml, xml.contains("<STATE I=\"1\">有效</STATE>"));
		assertTrue(xml, xml.contains("<STATE I=\"0\">无效</STATE>"));
		assertTrue(xml, xml.contains("<MENU_NAME I=\"Orders\"/>"));
		assertTrue(xml, xml.endsWith("</BOLCKDATA>"));
	}

	/** The test set com.ai.appframe2.test.corba.RecentFunc holds a row operator, a row set operator and a child set. */
	@Test
	public void operatorsAndChildSetOfTheSetFileAreRendered() throws Exception {
		GenFieldTypeSet set = SessionManager.getSetFactory().getGenFieldTypeSet("com.ai.appframe2.test.corba.RecentFunc");
		StringWriter out = new StringWriter();
		// This overload renders rows that were already fetched, instead of querying with a
		// condition.
		set.toString(out, rows(), null);
		String xml = out.toString();
		assertTrue(xml, xml.contains("<OpList>\n<Op Name=\"remove\" Title=\"删除\" Type=\"Button\" Action=\"removeRecent\">\n"
				+ "<OpParameter Name=\"MENU_ID\" Type=\"Field\" Value=\"MENU_ID\" />\n</Op>\n<Op Name=\"clear\""));
		assertTrue(xml, xml.contains("FullName=\"com_ai_appframe2_test_corba_RecentFunc\"  Action=\"clear\">"));
		assertTrue(xml, xml.contains("<R I=\"1\"  Action=\"remove\">"));
		out = new StringWriter();
		// Asking for the definition string with true includes the child set SysUserDesktop.
		set.getDefineString(out, null, true);
		assertTrue(out.toString(), out.toString().contains("<ChildFieldTypeSet>\n<FieldTypeSet Name=\"SysUserDesktop\""));
	}

	@Test
	public void gridHtmlShowsTitlesListTextAndLinks() throws Exception {
		StringWriter out = new StringWriter();
		SessionManager.getSetFactory().getGenFieldTypeSet(SET).getRowSetAsHTMLTableStr(out, grid(), rows(), null);
		String html = out.toString();
		assertTrue(html, html.contains("<th FieldName=\"MENU_NAME\" width=\"100\""));
		assertTrue(html, html.contains(">菜单名称</th>"));
		assertTrue(html, html.contains("<Ed >DBLink</Ed>"));
		assertTrue(html, html.contains("I='1'>有效</td>"));
		assertTrue(html, html.contains("DBLink='true' DBGridPK='recent' FieldName='URL_ADDR' I='/orders.jsp'>/orders.jsp</a>"));
		assertTrue(html, html.contains("<tr class=\"GD-Two\" I='1'>"));
		// The footer count is 2 because exactly two rows were seeded for user 9701.
		assertTrue(html, html.contains("<span class=\"G-RowCount\" RowCount=\"2\">2</span>"));
	}

	/** A hidden column ahead of a masked and a totalled one leaves those settings on their own columns. */
	@Test
	public void hiddenColumnBeforeMaskedAndTotalledColumns() throws Exception {
		// Calls that are not overridden below are forwarded to the plain grid, so only three
		// column settings differ.
		final DBGridInterface plain = grid();
		DBGridInterface grid = (DBGridInterface) Proxy.newProxyInstance(DBGridInterface.class.getClassLoader(),
				new Class[] { DBGridInterface.class }, (proxy, m, args) -> {
					// MENU_ID, under argument 2, is the hidden column that sits ahead of the
					// others.
					if (m.getName().equals("getCols") && ((Integer) args[0]).intValue() == 2)
						return new String[] { "MENU_ID" };
					// MENU_NAME, under argument 4, comes out as *** while its raw value stays in
					// I='Orders'.
					if (m.getName().equals("getCols") && ((Integer) args[0]).intValue() == 4)
						return new String[] { "MENU_NAME" };
					if (m.getName().equals("getColTotals"))
						return new String[] { "STATE" };
					return m.invoke(plain, args);
				});
		StringWriter out = new StringWriter();
		// The three columns are given in this order, so the hidden column comes first.
		SessionManager.getSetFactory().getGenFieldTypeSet(SET).getRowSetAsHTMLTableStr(out, grid, rows(),
				new String[] { "MENU_ID", "MENU_NAME", "STATE" });
		String html = out.toString();
		assertTrue(html, html.contains("I='Orders'>***</td>"));
		// the STATE total, 1 + 0
		assertTrue(html, html.contains("<td class=\"GD-Total-TD\" width='100' >1</td></tr>"));
	}

	@Test
	public void excelHasTitleRowAndDisplayText() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SessionManager.getSetFactory().getGenFieldTypeSet(SET).getRowSetAsExcel(out, grid(),
				AIResultFactory.getInstance(rows()), null, null, null);
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		// With no column list, the set decides the order: row 0 holds the titles, MENU_NAME is at
		// cell 1 and STATE is at cell 5.
		assertEquals("菜单名称", sheet.getRow(0).getCell((short) 1).getStringCellValue());
		assertEquals("Orders", sheet.getRow(1).getCell((short) 1).getStringCellValue());
		assertEquals("有效", sheet.getRow(1).getCell((short) 5).getStringCellValue());
		assertEquals("无效", sheet.getRow(2).getCell((short) 5).getStringCellValue());
	}

	@Test
	public void txtIsTabSeparatedWithTitles() throws Exception {
		StringWriter out = new StringWriter();
		SessionManager.getSetFactory().getGenFieldTypeSet(SET).getRowSetAsTXT(out, grid(),
				AIResultFactory.getInstance(rows()), new String[] { "MENU_NAME", "STATE" }, null, null, true);
		// Trace: the title row is joined by a tab with no trailing tab. Each data row ends with a
		// tab before CRLF, and STATE 1 and 0 print as 有效 and 无效.
		assertEquals("菜单名称\t状态\r\nOrders\t有效\t\r\nBills\t无效\t\r\n", out.toString());
	}

	/** SpreadsheetML starts a new worksheet, with its own title row, after 65530 rows. */
	@Test
	public void spreadsheetMlStartsANewSheetPastTheRowLimit() throws Exception {
		// 65530 rows are enough to push the last row, M65529, into sheet2 once sheet1 has taken
		// its title row.
		AIDataBase[] many = new AIDataBase[65530];
		for (int i = 0; i < many.length; i++) {
			final String name = "M" + i;
			many[i] = new AIDataBase() {
				public Object get(String attr) {
					// These stub rows answer only MENU_NAME and give null for every other
					// attribute and display text.
					return "MENU_NAME".equals(attr) ? name : null;
				}

				public Object getDispalyAttr(String attr, String dispAttr) {
					return null;
				}
			};
		}
		StringWriter out = new StringWriter();
		SessionManager.getSetFactory().getGenFieldTypeSet(SET).getRowSetAsExcelByVM(out, grid(),
				AIResultFactory.getInstance(many), new String[] { "MENU_NAME" }, null, null, true);
		String xml = out.toString();
		assertTrue(xml.startsWith("<Worksheet ss:Name=\"sheet1\"><Table>"));
		// The second sheet opens with its own title row before any data.
		int second = xml.indexOf("<Worksheet ss:Name=\"sheet2\"><Table>\r\n<Row>\r\n<Cell><Data ss:Type=\"String\">菜单名称</Data>");
		assertTrue(second > 0);
		assertTrue(xml.substring(second).contains(">M65529<"));
		assertTrue(xml.endsWith("</Table></Worksheet>\r\n"));
	}

	@Test
	public void aSetWithNoDefinitionGivesTheNoSetError() {
		try {
			SessionManager.getSetFactory().getGenFieldTypeSet("com.ai.nothing.NoSuchSet");
			fail();
		} catch (RuntimeException ex) {
			// The message must name the missing set. String.valueOf keeps a null message from
			// throwing here.
			assertTrue(String.valueOf(ex.getMessage()), String.valueOf(ex.getMessage()).contains("com.ai.nothing.NoSuchSet"));
		}
	}
}

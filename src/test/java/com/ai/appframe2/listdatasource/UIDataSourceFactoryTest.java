/*
 * Draws list data sources through the session's list data source factory, using one .ds file of
 * each set type: static, business object, SQL, function and service. Setup deletes and then
 * reinserts user 9702's recent menu and two desktop rows through the remote data store, one with
 * STATE 1 and one with STATE 0, so the SQL source's STATE filter shows. getStaticOutput gives
 * SELECT XML made of R rows, and getHTMLOutput gives option tags. The later tests cover caching a
 * source without parameters, drawing a cached row set repeatedly, and a Gobal parameter.
 */
package com.ai.appframe2.listdatasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.common.ListDataSourceFactory;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.ListDataSourceDBImpl;
import com.ai.appframe2.set.ListDataSourceField;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SessionManager.getListSrcFactory() over a .ds file of each set type.
 */
public class UIDataSourceFactoryTest {
	/**
	 * Package prefix shared by the desktop UI data sources.
	 */
	private static final String DS = "com.ai.frame.desktopui.ds.";

	/**
	 * Shared by all tests and set once in setUp.
	 */
	private static ListDataSourceFactory factory;

	@BeforeClass
	public static void setUp() throws Exception {
		factory = SessionManager.getListSrcFactory();
		// Deleting user 9702's rows first leaves only the rows inserted here, whatever an earlier
		// run left behind.
		execute("delete from SYS_USER_RECENT_FUNC where USER_ID = 9702", null);
		execute("insert into SYS_USER_RECENT_FUNC(MENU_ID, USER_ID, DOMAIN_ID, MENU_NAME, STATE) "
				+ "values(5, 9702, 1, 'Orders', 1)", null);
		execute("delete from SYS_USER_DESKTOP where USER_ID = 9702", null);
		desktop(970201, 61, "Mail", 1);
		desktop(970202, 62, "Trash", 0);
	}

	private static void execute(String sql, HashMap map) throws Exception {
		// A null map becomes an empty one, so statements without parameters go through the same
		// call.
		SessionManager.getRemoteDataStore().execute(sql, map == null ? new HashMap() : map);
	}

	/**
	 * Inserts one desktop row for user 9702 in domain 1, with the id, function, text and state
	 * bound as :name parameters.
	 */
	private static void desktop(long id, long funcId, String text, long state) throws Exception {
		HashMap map = new HashMap();
		map.put("ID", new Long(id));
		map.put("FUNC_ID", new Long(funcId));
		map.put("TEXT", text);
		map.put("STATE", new Long(state));
		execute("insert into SYS_USER_DESKTOP(DESK_PICT_ID, USER_ID, DOMAIN_ID, FUNC_ID, DISP_TEXT, STATE) "
				+ "values(:ID, 9702, 1, :FUNC_ID, :TEXT, :STATE)", map);
	}

	/**
	 * A one-entry parameter map whose value is a string, as a page would pass it.
	 */
	private static HashMap params(String name, String value) {
		HashMap map = new HashMap();
		map.put(name, value);
		return map;
	}

	@Test
	public void staticSourceGivesSelectXmlAndOptions() throws Exception {
		assertEquals("<SELECT Name=\"STATE\" >\n<R I=\"0\" T=\"无效\"/>\n<R I=\"1\" T=\"有效\"/>\n</SELECT>",
				factory.getStaticOutput(DS + "State", "STATE", null, new HashMap(), false, null, null));
		assertEquals("<option value='0'>无效</option><option value='1'>有效</option></SELECT>",
				factory.getHTMLOutput(DS + "State", "STATE", null, new HashMap(), false, null, null));
	}

	@Test
	public void boDataSourceRetrievesTheBusinessObject() throws Exception {
		// Passing true with value "" and text "-" adds a leading empty choice, which shows as the
		// first R row.
		String xml = factory.getStaticOutput(DS + "RecentMenu", "MENU", null, params("USER_ID", "9702"), true, "", "-");
		assertEquals("<SELECT Name=\"MENU\" >\n<R I=\"\" T=\"-\"/>\n<R I=\"5\" T=\"Orders\"/>\n</SELECT>", xml);
		assertEquals("<option value='5'>Orders</option></SELECT>",
				factory.getHTMLOutput(DS + "RecentMenu", "MENU", null, params("USER_ID", "9702"), false, null, null));
	}

	@Test
	public void sqlDataSourceRunsItsSqlWithTypedParameters() throws Exception {
		// The title Func appears as the Title attribute, and STATE 1 keeps Mail (function 61)
		// while dropping Trash, whose STATE is 0.
		String xml = factory.getStaticOutput(DS + "DesktopFunc", "FUNC", "Func", params("STATE", "1"), false, null, null);
		assertTrue(xml, xml.startsWith("<SELECT Name=\"FUNC\" Title=\"Func\" >\n"));
		assertTrue(xml, xml.contains("<R I=\"61\" T=\"Mail\"/>"));
		assertFalse(xml, xml.contains("Trash"));
	}

	@Test
	public void functionSourceCallsTheClassMethod() throws Exception {
		// With COUNT 2 the source yields two rows, Level 1 and Level 2.
		assertEquals("<option value='1'>Level 1</option><option value='2'>Level 2</option></SELECT>",
				factory.getHTMLOutput("com.ai.appframe2.listdatasource.Levels", "LV", null, params("COUNT", "2"), false,
						null, null));
	}

	@Test
	public void serviceSourceCallsTheServiceMethod() throws Exception {
		String xml = factory.getStaticOutput("com.ai.appframe2.listdatasource.IdTables", "T", null, new HashMap(), false,
				null, null);
		// One row maps the table SYS_USER_DESKTOP to the sequence name SEQ_SYS_USER_DESKTOP.
		assertTrue(xml, xml.contains("<R I=\"SYS_USER_DESKTOP\" T=\"SEQ_SYS_USER_DESKTOP\"/>"));
	}

	/** NeedCache=Y on a source without parameters: the second call is served from the cache. */
	@Test
	public void needCacheServesTheSecondCallFromTheCache() throws Exception {
		Object first = factory.getDataSourceObject(DS + "State", new HashMap());
		// assertSame rather than equals: the cached object itself is returned.
		assertSame(first, factory.getDataSourceObject(DS + "State", new HashMap()));
	}

	/** A cached row set is read to its end and closed by each drawing, so every call gets its own copy. */
	@Test
	public void cachedRowSetIsDrawnOnEveryCall() throws Exception {
		for (int i = 0; i < 3; i++) {
			// The row-set options are expected in double quotes, unlike the single quotes the
			// other sources give.
			String html = factory.getHTMLOutput("com.ai.appframe2.listdatasource.LevelRowsCached", "LV", null, new HashMap(), false, null, null);
			assertTrue(html, html.endsWith("<option value=\"1\">Level 1</option><option value=\"2\">Level 2</option></SELECT>"));
		}
	}

	/** A Gobal parameter of a field's list data source is evaluated by the expression engine. */
	@Test
	public void gobalParameterIsEvaluated() {
		ListDataSourceDBImpl source = new ListDataSourceDBImpl(DS + "RecentMenu", false, false);
		// The Gobal value 9700+2 is evaluated as an expression, so USER_ID becomes 9702 and the
		// recent menu row from setUp appears.
		source.addPara("USER_ID", "Gobal", "9700+2", "");
		String xml = new ListDataSourceField(source).toString();
		assertTrue(xml, xml.contains("<R I=\"5\" T=\"Orders\"/>"));
	}
}

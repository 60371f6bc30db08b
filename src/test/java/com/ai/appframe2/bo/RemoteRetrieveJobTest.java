/*
 * Seeds three SysUserDesktop rows for user 900001 inside a transaction, two with STATE 1 and one
 * with STATE 0, reads them back through the remote data store, and rolls back. The retrieve, count
 * and raw-SQL calls share one map holding userId and state, so the expected numbers follow from
 * the seed: two rows in state 1 and three rows in all. A second test expects an unknown business
 * object name to raise AIException with that name in its message.
 */
package com.ai.appframe2.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.frame.desktopui.bo.SysUserDesktopBean;

import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The data store service reads the rows of a business object that match a condition with
 * :name parameters; an unknown business object is refused with the factory's message.
 */
public class RemoteRetrieveJobTest {
	@Before
	public void start() throws Exception {
		ServiceManager.getSession().startTransaction();
		for (int i = 0; i < 3; i++) {
			SysUserDesktopBean bean = new SysUserDesktopBean();
			// Each id comes from the id generator for the bean's object type.
			bean.setDeskPictId(ServiceManager.getIdGenerator().getNewId(bean.getObjectType()).longValue());
			bean.setUserId(900001);
			// Only i == 2 gets STATE 0, which leaves icon0 and icon1 in state 1.
			bean.setState(i == 2 ? 0 : 1);
			bean.setDispText("icon" + i);
			bean.save();
		}
	}

	@After
	public void rollback() throws Exception {
		ServiceManager.getSession().rollbackTransaction();
	}

	@Test
	public void retrieveByConditionAndParameters() throws Exception {
		ObjectType type = SessionManager.getObjectTypeFactory().getInstance("com.ai.frame.desktopui.bo.SysUserDesktop");
		Map params = new HashMap();
		params.put("userId", new Long(900001));
		params.put("state", new Long(1));
		DataContainerInterface[] dcs = SessionManager.getRemoteDataStore().retrieve(type, new String[] { "DESK_PICT_ID", "DISP_TEXT" },
				"USER_ID = :userId and STATE = :state order by DISP_TEXT", params, -1, -1, false, false, null);
		// Only icon0 and icon1 match STATE 1, and they come back sorted by DISP_TEXT.
		assertEquals(2, dcs.length);
		assertEquals("icon0", dcs[0].getAsString("DISP_TEXT"));
		assertEquals("icon1", dcs[1].getAsString("DISP_TEXT"));
		assertEquals(2, SessionManager.getRemoteDataStore().retrieveCount(type, "USER_ID = :userId and STATE = :state", params, null));
		// a condition that ends in an order by is counted too, on a database that refuses one beside count(*)
		Statement st = ServiceManager.getSession().getConnection().createStatement();
		// Appends ONLY_FULL_GROUP_BY to this session's sql_mode; the finally block sets the mode
		// back to default so later statements on the connection are unaffected.
		st.execute("set session sql_mode = concat(@@sql_mode, ',ONLY_FULL_GROUP_BY')");
		try {
			assertEquals(2, SessionManager.getRemoteDataStore().retrieveCount(type, "USER_ID = :userId and STATE = :state order by DISP_TEXT", params, null));
		} finally {
			st.execute("set session sql_mode = default");
			st.close();
		}

		DataContainerInterface[] rows = SessionManager.getRemoteDataStore().retrieve(
				"select count(*) N from SYS_USER_DESKTOP where USER_ID = :userId", params);
		// The raw SQL uses only :userId, so the state entry in the map has no effect and all three
		// seeded rows are counted.
		assertEquals("3", rows[0].getAsString("N"));
	}

	@Test
	public void unknownBusinessObject() throws Exception {
		try {
			SessionManager.getObjectTypeFactory().getInstance("com.ai.nowhere.NoSuchBO");
			fail();
		} catch (AIException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().indexOf("com.ai.nowhere.NoSuchBO") >= 0);
		}
	}
}

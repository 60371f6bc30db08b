/*
 * Runs SysUserDesktop rows through the data store, with a transaction opened before each test and
 * rolled back after it, and checks the table and its history table with plain SQL on the session's
 * connection. One test follows a single row from insert, through update, to delete. The other
 * gives the store a deleted container whose type reports no key properties, expects an
 * AII18NException, and expects the row count to be unchanged.
 */
package com.ai.appframe2.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AII18NException;
import com.ai.frame.desktopui.bo.SysUserDesktopBean;
import com.ai.frame.desktopui.bo.SysUserDesktopEngine;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A SysUserDesktop row gets its id from the sequence, is inserted, updated and deleted
 * through ServiceManager.getDataStore(), and each update or delete first copies the old row into
 * SYS_USER_DESKTOP_HIS (its history flag is on in sys_id_generator).
 */
public class DesktopSaveJobTest {
	/**
	 * The session's connection, taken in start after the transaction begins and closed in
	 * rollback.
	 */
	private Connection conn;

	@Before
	public void start() throws Exception {
		ServiceManager.getSession().startTransaction();
		conn = ServiceManager.getSession().getConnection();
	}

	@After
	public void rollback() throws Exception {
		// The connection is closed first; the session then rolls the transaction back, so nothing
		// the tests wrote is kept.
		conn.close();
		ServiceManager.getSession().rollbackTransaction();
	}

	/**
	 * Joins column one of each result row with semicolons: rows a and b give "a;b", and no rows
	 * give "", which the delete checks use to show that the row is gone.
	 */
	private String query(String sql) throws Exception {
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			StringBuffer out = new StringBuffer();
			while (rs.next())
				out.append(out.length() == 0 ? "" : ";").append(rs.getString(1));
			return out.toString();
		} finally {
			st.close();
		}
	}

	@Test
	public void insertUpdateDeleteWithHistory() throws Exception {
		// The id comes from the engine's sequence before the bean exists, so the key is set like
		// any other column.
		long id = SysUserDesktopEngine.getNewId().longValue();

		SysUserDesktopBean bean = new SysUserDesktopBean();
		bean.setDeskPictId(id);
		bean.setUserId(7);
		bean.setDispText("mail");
		bean.setState(1);
		assertTrue(bean.isNew());
		bean.save();
		// After the insert the bean is no longer new, so the next save is an update.
		assertFalse(bean.isNew());
		assertEquals("mail", query("select DISP_TEXT from SYS_USER_DESKTOP where DESK_PICT_ID=" + id));

		bean.setDispText("inbox");
		assertTrue(bean.isModified());
		bean.save();
		assertEquals("inbox", query("select DISP_TEXT from SYS_USER_DESKTOP where DESK_PICT_ID=" + id));
		// The update first copied the old value "mail" into the history table with H_STATE 0.
		assertEquals("mail", query("select DISP_TEXT from SYS_USER_DESKTOP_HIS where H_STATE=0 and DESK_PICT_ID=" + id));

		bean.delete();
		// The deleted bean is saved through the data store directly, on the test's own connection.
		ServiceManager.getDataStore().save(conn, new SysUserDesktopBean[] { bean });
		assertEquals("", query("select DISP_TEXT from SYS_USER_DESKTOP where DESK_PICT_ID=" + id));
		// The delete leaves the last value, "inbox", in the history table with H_STATE -1.
		assertEquals("inbox", query("select DISP_TEXT from SYS_USER_DESKTOP_HIS where H_STATE=-1 and DESK_PICT_ID=" + id));
	}

	/** A deleted row of a type without key properties is refused rather than emptying the table. */
	@Test
	public void keylessDeleteIsRefused() throws Exception {
		SysUserDesktopBean bean = new SysUserDesktopBean();
		bean.setDeskPictId(SysUserDesktopEngine.getNewId().longValue());
		bean.setUserId(7);
		bean.save();
		String rows = query("select count(*) from SYS_USER_DESKTOP");
		final ObjectType type = SysUserDesktopBean.getObjectTypeStatic();
		// The proxy forwards every ObjectType call to the real type except getKeyProperties, which
		// returns an empty map, giving a type with no key.
		ObjectType keyless = (ObjectType) Proxy.newProxyInstance(ObjectType.class.getClassLoader(),
				new Class[] { ObjectType.class },
				(p, m, a) -> "getKeyProperties".equals(m.getName()) ? new HashMap() : m.invoke(type, a));
		DataContainer dc = new DataContainer(keyless);
		dc.delete();
		try {
			ServiceManager.getDataStore().save(conn, new DataContainerInterface[] { dc });
			fail("saved");
		} catch (AII18NException expected) {
		}
		// An equal count before and after shows that the refused delete removed no rows.
		assertEquals(rows, query("select count(*) from SYS_USER_DESKTOP"));
	}
}

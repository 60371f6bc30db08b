/*
 * Runs statements through the data store on the session's connection, inside a transaction that is
 * rolled back after each test, to check how :name parameters are bound and when they are refused.
 */
package com.ai.appframe2.bo;

import static org.junit.Assert.assertEquals;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * :name parameters are bound as statement parameters, never inside quoted text, matched ignoring
 * case; a parameter with no value is refused.
 */
public class ParameterBindingTest {
	private Connection conn;

	@Before
	public void start() throws Exception {
		ServiceManager.getSession().startTransaction();
		conn = ServiceManager.getSession().getConnection();
	}

	@After
	public void rollback() throws Exception {
		conn.close();
		ServiceManager.getSession().rollbackTransaction();
	}

	@Test
	public void quotedTextIsNotAParameter() throws Exception {
		Map params = new HashMap();
		// The key is upper case while the statement says :name, and the value holds quotes; it
		// must come back as plain text.
		params.put("NAME", "x' or '1'='1");
		DataContainerInterface[] rows = ServiceManager.getDataStore().retrieve(conn, null, ObjectTypeNull.getInstance(),
				"select '10:30:00' T, :name N", params, -1, -1);
		assertEquals("10:30:00", rows[0].getAsString("T"));
		assertEquals("x' or '1'='1", rows[0].getAsString("N"));
	}

	@Test(expected = AIException.class)
	public void missingParameterIsRefused() throws Exception {
		// :userId has no entry in the empty map, so execute throws AIException instead of running
		// the delete.
		ServiceManager.getDataStore().execute(conn, "delete from SYS_USER_DESKTOP where USER_ID = :userId", new HashMap());
	}
}

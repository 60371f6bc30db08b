/*
 * Checks the rewriting of {TABLE} placeholders by the sub-table rules for a given REGION_ID, the
 * error for a table whose rule is not loaded, the routing that main prints, and saving a row into
 * its region's physical table inside a transaction that is rolled back.
 */
package com.ai.appframe2.subtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Logical {TABLE} names are rewritten by the rules of CFG_SUB_TABLE and
 * CFG_SUB_TABLE_MAPPING (rows in state 1 or U; a table without its own column rule takes the
 * @GLOBAL_TABLE@ one), and SubTableDataStoreImpl saves a row into its region's table.
 */
public class SubTableJobTest {
	@Test
	public void rewritesLogicalTables() throws Exception {
		Map params = new HashMap();
		// REGION_ID 571 selects the suffix, so {INS_PROD} becomes INS_PROD_571 and {INS_USER}
		// becomes INS_USER_571.
		params.put("REGION_ID", "571");
		assertEquals("select * from INS_PROD_571 p, INS_USER_571 u where p.REGION_ID = :REGION_ID",
				SubTableFactory.createQuerySQL("select * from {INS_PROD} p, {INS_USER} u where p.REGION_ID = :REGION_ID", params));
		try {
			// INS_OLD has only a rule in state 0, so it cannot be resolved and the AIException
			// names the table.
			SubTableFactory.createQuerySQL("select * from {INS_OLD}", params);
			fail("a rule in state 0 must not be loaded");
		} catch (AIException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().indexOf("INS_OLD") >= 0);
		}
	}

	@Test
	public void mainPrintsItsRouting() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is captured with auto-flush, so everything main prints is in the buffer.
		System.setOut(new PrintStream(buf, true));
		try {
			SubTableFactory.main(new String[0]);
		} finally {
			// Standard output is restored in finally, even if main throws.
			System.setOut(old);
		}
		assertEquals("select * from INS_PROD_G", buf.toString().trim());
	}

	@Test
	public void savesIntoTheRegionTable() throws Exception {
		ServiceManager.getSession().startTransaction();
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			DataContainer dc = new DataContainer(ServiceManager.getObjectTypeFactory().getInstance("com.ai.appframe2.subtable.bo.InsProd"));
			dc.set("PROD_ID", new Long(42));
			// REGION_ID 572 sends the row to INS_PROD_572.
			dc.set("REGION_ID", "572");
			dc.set("PROD_NAME", "broadband");
			new SubTableDataStoreImpl().save(conn, new DataContainer[] { dc });
			// The same connection can see the row before commit, so the check runs inside the open
			// transaction.
			ResultSet rs = conn.createStatement().executeQuery("select PROD_NAME from INS_PROD_572 where PROD_ID = 42");
			assertTrue(rs.next());
			assertEquals("broadband", rs.getString(1));
		} finally {
			conn.close();
			// The connection is closed, then the transaction is rolled back, so the saved row is
			// not kept.
			ServiceManager.getSession().rollbackTransaction();
		}
	}
}

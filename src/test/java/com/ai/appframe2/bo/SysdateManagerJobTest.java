/*
 * Compares SysdateManager's timestamp with the current time read from the base data source, and
 * allows at most two seconds between the two.
 */
package com.ai.appframe2.bo;

import static org.junit.Assert.assertTrue;

import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * SysdateManager gives the database's time.
 */
public class SysdateManagerJobTest {
	@Test
	public void databaseTime() throws Exception {
		long time = SysdateManager.getSysTimestamp().getTime();
		Connection conn = ServiceManager.getDBSrcManager().getConnection("base");
		try {
			// current_timestamp(3) keeps milliseconds, so the difference is measured in ms against
			// getTime.
			ResultSet rs = conn.createStatement().executeQuery("select current_timestamp(3)");
			rs.next();
			long db = rs.getTimestamp(1).getTime();
			assertTrue(time + " vs " + db, Math.abs(db - time) < 2000);
		} finally {
			conn.close();
		}
	}
}

package com.ai.appframe2.bo;

import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The database's time: read once from the default data source, then kept as an offset to this
 * machine's clock.
 */
public final class SysdateManager {
	private static transient Log log = LogFactory.getLog(SysdateManager.class);

	/**
	 * Volatile, so callers that skip the lock still see the offset once init has finished.
	 */
	private static volatile boolean m_initial = false;
	private static volatile long m_offset = 0;
	private static volatile long m_lastFail = 0;

	private SysdateManager() {
	}

	private static synchronized void init() throws Exception {
		// Checked again under the lock, so threads queued behind a successful read do not read
		// again.
		if (m_initial)
			return;
		Connection conn = ServiceManager.getSession().getNewConnection();
		try {
			String dbType = ServiceManager.getDatabaseType(conn);
			String sql = "ORACLE".equals(dbType) ? "select systimestamp from dual"
					: "DB2".equals(dbType) ? "values current timestamp" : "select current_timestamp(3)";
			Statement st = conn.createStatement();
			try {
				long before = System.currentTimeMillis();
				ResultSet rs = st.executeQuery(sql);
				rs.next();
				long dbTime = rs.getTimestamp(1).getTime();
				// Measured against the midpoint of the query: with 1000 ms before, 1040 ms after
				// and a database time of 5020 ms, the offset is 5020 - 1020 = 4000 ms.
				m_offset = dbTime - (before + System.currentTimeMillis()) / 2;
			} finally {
				st.close();
			}
		} finally {
			conn.close();
		}
		// Set only after a successful read, so a failure leaves the read to be tried again.
		m_initial = true;
		if (log.isDebugEnabled())
			log.debug("database time offset " + m_offset + " ms");
	}

	/**
	 * The database time in milliseconds. When the database cannot be read this machine's time is
	 * given (and logged), and the read is tried again a minute later.
	 */
	public static long getCurrentTimeMillis() {
		// m_lastFail starts at 0, so the first call always tries; after a failure reads stop for
		// 60000 ms.
		if (!m_initial && System.currentTimeMillis() - m_lastFail > 60000) {
			try {
				init();
			} catch (Exception ex) {
				m_lastFail = System.currentTimeMillis();
				log.error("Reading the database time failed, the local time is used", ex);
			}
		}
		// Until a read succeeds the offset is 0, so this is the local time.
		return System.currentTimeMillis() + m_offset;
	}

	/** The database time if it was read already, else this machine's; never reads the database. */
	public static long getCurrentTimeMillisNotInitial() {
		return System.currentTimeMillis() + m_offset;
	}

	public static Timestamp getSysTimestamp() throws Exception {
		// Unlike getCurrentTimeMillis, a failed read throws here instead of falling back to the
		// local time.
		init();
		return new Timestamp(System.currentTimeMillis() + m_offset);
	}

	public static Timestamp getSysDate() throws Exception {
		return getSysTimestamp();
	}
}

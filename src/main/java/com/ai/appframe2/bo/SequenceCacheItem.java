package com.ai.appframe2.bo;

import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Hands out ids from one database sequence a block at a time: each value the sequence gives
 * starts a block of `increment` ids (the sequence steps by that much), handed out `skip` apart.
 * With skip and increment 1 every id is a sequence value. The deal class a sys_id_generator row
 * may name is not applied: nothing in the code defines what such a class is given.
 */
public class SequenceCacheItem {
	/**
	 * getNewId is synchronized, so one item can serve many threads.
	 */
	private final String m_dataSource;
	private final int m_skip;
	private final String m_sequenceName;
	private final long m_increment;
	private long m_next = 0;
	/**
	 * m_max below m_next makes the first call fetch a value from the sequence.
	 */
	private long m_max = -1;

	public SequenceCacheItem(String dataSource, int skip, String sequenceName, long increment, String dealClass) {
		m_dataSource = dataSource;
		m_skip = skip;
		m_sequenceName = sequenceName;
		m_increment = increment;
	}

	public synchronized long getNewId() throws Exception {
		if (m_next > m_max) {
			m_next = nextValue();
			// Sequence value 1000 with increment 20 gives the block 1000..1019.
			m_max = m_next + m_increment - 1;
		}
		long id = m_next;
		// With skip 2 that block hands out 1000, 1002, up to 1018; 1020 is past m_max and fetches
		// the next block.
		m_next += m_skip;
		return id;
	}

	private long nextValue() throws Exception {
		Connection conn = ServiceManager.getDBSrcManager().getConnection(m_dataSource);
		try {
			String dbType = ServiceManager.getDatabaseType(conn);
			// Each database has its own syntax for reading one sequence value.
			String sql = "ORACLE".equals(dbType) ? "select " + m_sequenceName + ".nextval from dual"
					: "DB2".equals(dbType) ? "values nextval for " + m_sequenceName
							: "select next value for " + m_sequenceName;
			Statement st = conn.createStatement();
			try {
				ResultSet rs = st.executeQuery(sql);
				rs.next();
				return rs.getLong(1);
			} finally {
				st.close();
			}
		} finally {
			conn.close();
		}
	}

	public String toString() {
		return m_dataSource + ":" + m_sequenceName + "[" + m_next + ".." + m_max + "]";
	}
}

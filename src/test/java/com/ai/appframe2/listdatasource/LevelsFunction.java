package com.ai.appframe2.listdatasource;

import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import sun.jdbc.rowset.CachedRowSet;

/** Target of the FUNCTION list data sources Levels.ds (rows of {id, text}) and LevelRows.ds (a cached row set). */
public class LevelsFunction {
	/**
	 * Gives rows 1 to count, each {id, text}. A count of 0 or less gives an empty list, and a null
	 * count throws.
	 */
	public List getLevels(Long count) {
		List list = new ArrayList();
		for (long i = 1; i <= count.longValue(); i++)
			list.add(new String[] { String.valueOf(i), "Level " + i });
		return list;
	}

	public CachedRowSet getLevelRows() throws Exception {
		return rows("select 1 ID, 'Level 1' NAME union all select 2, 'Level 2'");
	}

	/** The rows of a query on the base data source, as a cached row set (also used by grid_inputdata.jsp). */
	public static CachedRowSet rows(String sql) throws Exception {
		// The connection is closed after populate, which is why a disconnected CachedRowSet is
		// returned.
		Connection conn = ServiceManager.getDBSrcManager().getConnection("base");
		try {
			CachedRowSet rows = new CachedRowSet();
			rows.populate(conn.createStatement().executeQuery(sql));
			return rows;
		} finally {
			conn.close();
		}
	}
}

package com.ai.appframe2.subtable;

import java.util.HashMap;

/**
 * A logical table with the split-column values that pick its physical table.
 */
public class CrossVar {
	private String m_tableName;
	private final HashMap m_colsAndValues = new HashMap();

	public String getTableName() {
		return m_tableName;
	}

	public void setTableName(String tableName) {
		m_tableName = tableName;
	}

	public void addColAndValue(String col, String value) {
		// A repeated column replaces its earlier value; columns match case-sensitively, unlike the
		// table name in TableVars.
		m_colsAndValues.put(col, value);
	}

	public HashMap getColsAndValues() {
		return m_colsAndValues;
	}
}

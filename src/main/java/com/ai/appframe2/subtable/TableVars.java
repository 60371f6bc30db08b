package com.ai.appframe2.subtable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The split-column values of the logical tables of one SQL statement, one CrossVar per table.
 */
public class TableVars {
	private final List m_crossVars = new ArrayList();

	public void add(String tableName, String col, String value) {
		CrossVar var = null;
		// Table names match ignoring case, so "T_A" and "t_a" share one CrossVar; the loop stops
		// at the first match.
		for (Iterator it = m_crossVars.iterator(); it.hasNext() && var == null;) {
			CrossVar item = (CrossVar) it.next();
			if (item.getTableName().equalsIgnoreCase(tableName))
				var = item;
		}
		// A table seen for the first time gets its own CrossVar, added in order of first
		// appearance.
		if (var == null) {
			var = new CrossVar();
			var.setTableName(tableName);
			m_crossVars.add(var);
		}
		var.addColAndValue(col, value);
	}

	public List getCrossVar() {
		return m_crossVars;
	}
}

package com.ai.appframe2.web.datamodel;

import java.util.Map;

/**
 * What the action of an ActionModelForService returns: the query condition and its parameters.
 */
public class ActionModelResult {
	private String sql;
	private Map paraList;

	/**
	 * The map is kept as given, not copied, so the caller's later changes show through
	 * getParaList.
	 */
	public ActionModelResult(String sql, Map paraList) {
		this.sql = sql;
		this.paraList = paraList;
	}

	public String getSql() {
		return sql;
	}

	public Map getParaList() {
		return paraList;
	}
}

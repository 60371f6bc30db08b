package com.ai.monitor.stat.db;

import com.ai.appframe2.bo.EngineHelper;

import java.util.Map;

/**
 * Reads AppframeStatBean rows from a whole query through the data store.
 */
public class AppframeStatEngine {
	/**
	 * sql is a whole statement rather than a condition, and it runs as given.
	 */
	public static AppframeStatBean[] getBeansFromSql(String sql, Map parameters) throws Exception {
		return (AppframeStatBean[]) EngineHelper.getBeansFromSql(AppframeStatBean.class, AppframeStatBean.getObjectTypeStatic(), sql, parameters);
	}
}

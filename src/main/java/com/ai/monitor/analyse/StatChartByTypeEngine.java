package com.ai.monitor.analyse;

import com.ai.appframe2.bo.EngineHelper;

import java.util.Map;

/**
 * Reads StatChartByTypeBean rows from a whole query through the data store.
 */
public class StatChartByTypeEngine {
	/**
	 * sql is a whole statement rather than a condition, and it runs as given.
	 */
	public static StatChartByTypeBean[] getBeansFromSql(String sql, Map parameters) throws Exception {
		return (StatChartByTypeBean[]) EngineHelper.getBeansFromSql(StatChartByTypeBean.class, StatChartByTypeBean.getObjectTypeStatic(), sql, parameters);
	}
}

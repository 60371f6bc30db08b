package com.ai.monitor.analyse;

import com.ai.appframe2.bo.EngineHelper;

import java.util.Map;

/**
 * Reads StatChartByServerIdBean rows from a whole query through the data store.
 */
public class StatChartByServerIdEngine {
	/**
	 * sql is a whole statement rather than a condition, and it runs as given.
	 */
	public static StatChartByServerIdBean[] getBeansFromSql(String sql, Map parameters) throws Exception {
		return (StatChartByServerIdBean[]) EngineHelper.getBeansFromSql(StatChartByServerIdBean.class, StatChartByServerIdBean.getObjectTypeStatic(), sql, parameters);
	}
}

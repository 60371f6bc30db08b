package com.ai.monitor.analyse;

import com.ai.appframe2.bo.EngineHelper;

import java.util.Map;

/**
 * Reads AppframeStatSelectByServerIdBean rows from a whole query through the data store.
 */
public class AppframeStatSelectByServerIdEngine {
	/**
	 * sql is a whole statement rather than a condition, and it runs as given.
	 */
	public static AppframeStatSelectByServerIdBean[] getBeansFromSql(String sql, Map parameters) throws Exception {
		return (AppframeStatSelectByServerIdBean[]) EngineHelper.getBeansFromSql(AppframeStatSelectByServerIdBean.class, AppframeStatSelectByServerIdBean.getObjectTypeStatic(), sql, parameters);
	}
}

/*
 * Reads a page of MonitorDataBean rows and counts matching rows, both through EngineHelper under
 * the bean's object type.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.bo.EngineHelper;

import java.util.Map;

/**
 * Reads MonitorDataBean rows through the data store.
 */
public class MonitorDataEngine {
	public static MonitorDataBean[] getBeans(String[] cols, String condition, Map parameters, int start, int end,
			boolean fkFlag) throws Exception {
		return (MonitorDataBean[]) EngineHelper.getBeans(MonitorDataBean.class, MonitorDataBean.getObjectTypeStatic(),
				cols, condition, parameters, start, end);
	}

	public static int getBeansCount(String condition, Map parameters) throws Exception {
		// Takes the same condition and parameters as getBeans, so a page and its total can share
		// one filter.
		return EngineHelper.getBeansCount(MonitorDataBean.getObjectTypeStatic(), condition, parameters);
	}
}

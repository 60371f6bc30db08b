package com.ai.appframe2.monitor.poster.filter;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

/**
 * Filters recorded events before they are posted.
 */
public interface IMonitorDataFilter {
	public void init(MonitorConfig monitorConfig);

	/**
	 * Works on the whole batch of events at once.
	 */
	public void doFilter(MonitorDataRawStruct[] datas);

	public void destroy();
}

package com.ai.appframe2.monitor.poster;

/**
 * Says which kinds of event are recorded, and whether one recorded event is kept.
 */
public interface MonitorFilterFactory {
	public boolean isMonitorMethodHandleBefore();

	public boolean isMonitorMethodHandleOK();

	public boolean isMonitorMethodHandleException();

	public boolean isMonitorProcessHandleBefore();

	public boolean isMonitorTransactionMonitorStart();

	public boolean isMonitorURLHandleBefore();

	public boolean isMonitorURLHandleOK();

	public boolean isMonitorURLHandleException();

	/**
	 * Called for each recorded event; false drops that event.
	 */
	public boolean judgeMonitorDataValid(MonitorDataRawStruct data);
}

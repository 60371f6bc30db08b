package com.ai.appframe2.monitor.poster;

/**
 * Receives the recorded events that passed the rules.
 */
public interface MonitorPostFactory {
	/**
	 * Receives a batch of events at once; a failure is passed to the caller as an exception.
	 */
	public void postRecordData(MonitorDataRawStruct[] data) throws Exception;
}

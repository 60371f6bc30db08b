package com.ai.appframe2.monitor.test;

/**
 * Test service of the monitor tests: takes the given time.
 */
public interface IMonitorTestSV {
	/**
	 * Returns after about millis milliseconds. The result names the time taken.
	 */
	public String work(long millis) throws Exception;
}

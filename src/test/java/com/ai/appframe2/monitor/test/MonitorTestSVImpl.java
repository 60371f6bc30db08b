/*
 * Sleeps the given milliseconds, then reports them, as in worked 250.
 */
package com.ai.appframe2.monitor.test;

public class MonitorTestSVImpl implements IMonitorTestSV {
	public String work(long millis) throws Exception {
		Thread.sleep(millis);
		return "worked " + millis;
	}
}

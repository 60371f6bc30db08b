/*
 * A timer task that runs the given factory's post2Persistent with monitoring switched off, then
 * switches monitoring on in a finally block, so it is set on again even if persisting throws.
 */
package com.ai.appframe2.monitor.stat;

import com.ai.appframe2.monitor.MonitorUtil;

import java.util.TimerTask;

/**
 * 主要功能：定时运行 StatManagerFactory.post2Persistent().
 *
 */ 
class StatPersistentTimerTask extends TimerTask {
	StatManagerFactory factory;

	StatPersistentTimerTask(StatManagerFactory aFactory) {
		factory = aFactory;
	}

	public void run() {
		if (MonitorUtil.isMonitoring()) {
			MonitorUtil.setMonitoring(false);
		}
		try {
			factory.post2Persistent();
		} finally {
			MonitorUtil.setMonitoring(true);
		}
	}
}

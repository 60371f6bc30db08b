/*
 * Timer task that, on each run, registers the current JVM instance with the root configuration.
 */
package com.ai.appframe2.jmx;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.JVM;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class RegistTimerTask extends TimerTask {

	private static transient Log log = LogFactory.getLog(RegistTimerTask.class);

	public void run() {
		// Catching here stops a failure from reaching the Timer thread and ending its later runs;
		// only the message is logged.
		try {
			AIRootConfig.getInstance().register(JVM.getJVMInstance());
		} catch (Exception ex) {
			log.error("Regist to server ERROR:" + ex.getMessage());
		}
	}

}

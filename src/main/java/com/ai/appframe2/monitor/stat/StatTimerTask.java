package com.ai.appframe2.monitor.stat;

import java.util.TimerTask;

/**
 * Ends the current period of a stat manager on each run.
 */
public class StatTimerTask extends TimerTask {
	private StatManagerImpl statManager;

	public StatTimerTask(StatManagerImpl statManager) {
		this.statManager = statManager;
	}

	/**
	 * Runs on the Timer thread once per scheduled period, ending the period each time.
	 */
	public void run() {
		statManager.statRun();
	}
}

/*
 * A trace listener that writes every trace line at error level to a logger obtained by name, and
 * reports success each time, so the manager never drops it.
 */
package com.ai.appframe2.monitor.trace;

import com.ai.appframe2.common.Util;

import org.apache.commons.logging.Log;

class TraceListenerLog4j implements ITraceListener {

	Log logTrace = null;

	public TraceListenerLog4j(String name) {
		logTrace = Util.getLogger(name);
	}

	public boolean printTraceInfo(String content) {
		logTrace.error(content);
		return true;
	}

	public boolean stopTrace() {
		return true;
	}

	 
	/**
	 * Any other instance counts as a repeat whatever its name, so a manager accepts at most one of
	 * these.
	 */
	public boolean isRepeat(ITraceListener listener) {
		if (listener instanceof TraceListenerLog4j) {
			return true;
		}
		return false;
	}

}

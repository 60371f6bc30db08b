package com.ai.appframe2.monitor.trace;

/**
 * Receives the lines of a trace; a false return from printTraceInfo makes the manager drop the
 * listener.
 */
public interface ITraceListener {
	/**
	 * content is one trace line; returning false is how a listener detaches itself.
	 */
	public boolean printTraceInfo(String content);

	public boolean stopTrace();

	public boolean isRepeat(ITraceListener listener);
}

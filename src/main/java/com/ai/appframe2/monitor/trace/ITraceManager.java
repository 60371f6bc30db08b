package com.ai.appframe2.monitor.trace;

/**
 * One named trace, switched on and off, that hands its lines to its listeners.
 */
public interface ITraceManager {
	public String getId();

	public boolean isTrace();

	public void setTrace(boolean trace);

	public boolean printTraceInfo(String content);

	public boolean addTraceListener(ITraceListener listener);

	/**
	 * Removes the listener whose hashCode matches, for callers that kept only that number.
	 */
	public void removeTraceListener(int hashCode);

	public void removeTraceListener(ITraceListener listener);

	public boolean removeSocketListener(String hostName, int port);

	public boolean haveSocketListener(String hostName, int port);
}

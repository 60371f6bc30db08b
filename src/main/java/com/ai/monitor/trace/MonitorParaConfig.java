package com.ai.monitor.trace;

/**
 * The values a monitor filter is set up with: server IP, client IP, package name and operator.
 */
public interface MonitorParaConfig {
	public String getMonitorServerIP();

	public void setMonitorServerIP(String monitorServerIP);

	public String getMonitorClientIP();

	public void setMonitorClientIP(String monitorClientIP);

	public String getMonitorPackageName();

	public void setMonitorPackageName(String monitorPackageName);

	public String getMonitorOperatorID();

	public void setMonitorOperatorID(String monitorOperatorID);
}

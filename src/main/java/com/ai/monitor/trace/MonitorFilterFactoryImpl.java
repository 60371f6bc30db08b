package com.ai.monitor.trace;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.monitor.poster.MonitorFilterFactory;
import com.ai.appframe2.monitor.poster.MonitorFilterFactoryDemoImpl;

/**
 * 默认的监控数据过滤类
 *
 */
public class MonitorFilterFactoryImpl extends MonitorFilterFactoryDemoImpl implements MonitorFilterFactory,MonitorParaConfig{
	/**Server IP*/
	private static String monitorServerIP=null;
	/**客户IP*/
	private static String monitorClientIP=null;
	/**监控包名*/
	private static String monitorPackageName=null;
	/**用户ID*/
	private static String monitorOperatorID=null;
	/**

	 * @return Returns the monitorClientIP.
	 */
	public String getMonitorClientIP() {
		// All four filter fields are static, so every instance shares one value; a setter on any
		// instance changes it for all.
		return monitorClientIP;
	}
	/**

	 * @param monitorClientIP The monitorClientIP to set.
	 */
	public void setMonitorClientIP(String monitorClientIP) {
		this.monitorClientIP = monitorClientIP;
	}
	/**

	 * @return Returns the monitorOperatorID.
	 */
	public String getMonitorOperatorID() {
		return monitorOperatorID;
	}
	/**

	 * @param monitorOperatorID The monitorOperatorID to set.
	 */
	public void setMonitorOperatorID(String monitorOperatorID) {
		this.monitorOperatorID = monitorOperatorID;
	}
	/**

	 * @return Returns the monitorPackageName.
	 */
	public String getMonitorPackageName() {
		return monitorPackageName;
	}
	/**

	 * @param monitorPackageName The monitorPackageName to set.
	 */
	public void setMonitorPackageName(String monitorPackageName) {
		this.monitorPackageName = monitorPackageName;
	}
	/**

	 * @return Returns the monitorServerIP.
	 */
	public String getMonitorServerIP() {
		return monitorServerIP;
	}
	/**

	 * @param monitorServerIP The monitorServerIP to set.
	 */
	public void setMonitorServerIP(String monitorServerIP) {
		this.monitorServerIP = monitorServerIP;
	}
	/**
	 * Accepts every record regardless of the configured server, client, package or operator
	 * values.
	 */
	public boolean judgeMonitorDataValid(MonitorDataRawStruct data) {
		return true;

	}
}

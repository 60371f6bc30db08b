/*
 * Typed get/set pairs over a data container for one MONITOR_DATA row: the times, execution time
 * and statement parameters are text, while the operator, org and call ids are long.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.common.DataContainerInterface;

/**
 * One traced call, a row of MONITOR_DATA.
 */
public interface IMonitorDataValue extends DataContainerInterface {
	public void setUserIp(String value);

	public String getUserIp();

	public void setProcessType(String value);

	public String getProcessType();

	public void setEndtime(String value);

	public String getEndtime();

	public void setOpid(long value);

	public long getOpid();

	public void setServerIp(String value);

	public String getServerIp();

	public void setOrgid(long value);

	public long getOrgid();

	public void setStarttime(String value);

	public String getStarttime();

	public void setLogpk(String value);

	public String getLogpk();

	public void setStatementString(String value);

	public String getStatementString();

	public void setUiid(String value);

	public String getUiid();

	/**
	 * Exectime is kept as text, like the two times beside it.
	 */
	public void setExectime(String value);

	public String getExectime();

	/**
	 * A single String per row, whereas MonitorDataPostStruct holds the parameters as Object[].
	 */
	public void setStatementPara(String value);

	public String getStatementPara();

	public void setCallid(long value);

	public long getCallid();

	/**
	 * Id, Callid and ParentCallid are three separate long columns.
	 */
	public void setId(long value);

	public long getId();

	public void setParentCallid(long value);

	public long getParentCallid();
}

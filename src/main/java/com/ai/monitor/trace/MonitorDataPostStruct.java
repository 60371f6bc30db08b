/*
 * Serializable carrier of one traced call's fields, filled by setters and read by getters with no
 * checks or logic.
 */
package com.ai.monitor.trace;

import java.io.Serializable;

/**
 * One call record as MonitorDataSaveTask writes it to MONITOR_DATA, built by MonitorFactoryDBImpl
 * from a MonitorDataRawStruct.
 */
public class MonitorDataPostStruct implements Serializable {
	private String logPK;
	private String userIp;
	/**
	 * opid and orgid are Strings here, while IMonitorDataValue types them as long.
	 */
	private String opid;
	private String orgid;
	private String serverID;
	private String statement;
	private String serverIP;
	private String dataType;
	private String uiid;
	private long callId;
	/**
	 * Long fields default to 0, so a record never given a parent call has parentCallId 0.
	 */
	private long parentCallId;
	/**
	 * startTime and endTime are longs here but Strings in IMonitorDataValue. Their difference is
	 * the elapsed time in whatever unit was set; for example, 1500 and 1740 give 240.
	 */
	private long startTime;
	private long endTime;
	/**
	 * The array itself is stored, not a copy. Serialising the record also serialises each element,
	 * so every element must be Serializable.
	 */
	private Object[] statementPara;
	private int handleType;
	/**
	 * Throwable is Serializable, so the exception travels with the record.
	 */
	private Throwable exception;

	public String getLogPK() { return logPK; }
	public void setLogPK(String logPK) { this.logPK = logPK; }
	public String getUserIp() { return userIp; }
	public void setUserIp(String userIp) { this.userIp = userIp; }
	public String getOpid() { return opid; }
	public void setOpid(String opid) { this.opid = opid; }
	public String getOrgid() { return orgid; }
	public void setOrgid(String orgid) { this.orgid = orgid; }
	public String getServerID() { return serverID; }
	public void setServerID(String serverID) { this.serverID = serverID; }
	public String getStatement() { return statement; }
	public void setStatement(String statement) { this.statement = statement; }
	public String getServerIP() { return serverIP; }
	public void setServerIP(String serverIP) { this.serverIP = serverIP; }
	public String getDataType() { return dataType; }
	public void setDataType(String dataType) { this.dataType = dataType; }
	public String getUiid() { return uiid; }
	public void setUiid(String uiid) { this.uiid = uiid; }
	public long getCallId() { return callId; }
	public void setCallId(long callId) { this.callId = callId; }
	public long getParentCallId() { return parentCallId; }
	public void setParentCallId(long parentCallId) { this.parentCallId = parentCallId; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public Object[] getStatementPara() { return statementPara; }
	public void setStatementPara(Object[] statementPara) { this.statementPara = statementPara; }
	public int getHandleType() { return handleType; }
	public void setHandleType(int handleType) { this.handleType = handleType; }
	public Throwable getException() { return exception; }
	public void setException(Throwable exception) { this.exception = exception; }
}

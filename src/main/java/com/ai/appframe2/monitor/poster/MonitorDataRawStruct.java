/*
 * Bundles the arguments of one monitoring callback into a Serializable value. The constructor sets
 * every field once and no member reassigns them afterwards, so the getters return what was passed
 * in. Arrays and objects are kept by reference, so later changes by the caller show through
 * getArgs and the other getters.
 */
package com.ai.appframe2.monitor.poster;

import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.ClientInfo;

import java.io.Serializable;

/**
 * One monitored event as MonitorDataDealCenter records it: handle type 1 before a call, 2 after
 * it (OK or exception), 4 for the final record of a call.
 */
public class MonitorDataRawStruct implements Serializable {
	/**
	 * Each object held here, including every element of args and returnObj, must itself be
	 * serializable for the record to serialize.
	 */
	private ClientInfo clientInfo;
	private CallInfo callInfo;
	private String[] argTypes;
	private String returnType;
	private Object[] args;
	private Object returnObj;
	private Throwable exception;
	private long startTime;
	private long finishTime;
	private int handleType;
	private boolean callExceptionflag;

	public MonitorDataRawStruct(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes, String returnType, Object[] args,
			Object returnObj, Throwable exception, long startTime, long finishTime, int handleType, boolean callExceptionflag) {
		this.clientInfo = clientInfo;
		this.callInfo = callInfo;
		this.argTypes = argTypes;
		this.returnType = returnType;
		this.args = args;
		this.returnObj = returnObj;
		this.exception = exception;
		this.startTime = startTime;
		this.finishTime = finishTime;
		this.handleType = handleType;
		this.callExceptionflag = callExceptionflag;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public CallInfo getCallInfo() {
		return callInfo;
	}

	public Object[] getArgs() {
		return args;
	}

	public Throwable getException() {
		return exception;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public int getHandleType() {
		return handleType;
	}

	public boolean getCallExceptionflag() {
		return callExceptionflag;
	}
}

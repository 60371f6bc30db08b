package com.ai.monitor.trace;

import com.ai.monitor.trace.dbpersistence.IMonitorDataValue;

import java.util.Map;

/**
 * Reads the stored call records of MONITOR_DATA: a page of rows, their count, and the calls of one
 * request as a tree.
 */
public interface MonitorDataQuery {
	/**
	 * aStartNum and aEndNum select a page of rows; getMonitorDataCount with the same sql gives the
	 * total.
	 */
	public IMonitorDataValue[] getMonitorData(String[] cols, String sql, Map aParameterList, int aStartNum, int aEndNum, boolean aFkFlag, String[] aExtenBOArray) throws Exception;

	public int getMonitorDataCount(String sql, Map parameter, String[] aExtenBOArray) throws Exception;

	/**
	 * The rows of one request's calls, from which the call tree is built.
	 */
	public IMonitorDataValue[] getMonitorDataDetail(String[] cols, String sql, Map aParameterList, int aStartNum, int aEndNum, boolean aFkFlag, String[] aExtenBOArray) throws Exception;
}

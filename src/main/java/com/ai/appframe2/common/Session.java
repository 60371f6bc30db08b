/*
 * Declares the per-thread transaction session. It covers starting (optionally named), committing
 * and rolling back transactions, and connections for the default or a named data source. It also
 * covers suspending and resuming the transaction and the current data source, and monitoring and
 * forcibly rolling back open transactions. ServiceManager.getSession creates one per thread on
 * first use, on the shared data source factory, and clearThreadLocals keeps it.
 */
package com.ai.appframe2.common;

import com.ai.appframe2.monitor.MonitorItem;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The transaction session of the current thread, as ServiceManager.getSession() hands it out;
 * AITransactionManager is its implementation.
 */
public interface Session {
	public void startTransaction() throws Exception;

	public void startTransaction(String transactionName) throws Exception;

	public boolean isStartTransaction();

	public void commitTransaction() throws Exception;

	public void rollbackTransaction() throws Exception;

	public Connection getConnection() throws SQLException;

	public Connection getConnection(String sourceName) throws SQLException;

	public Connection getConnectionByRealDataSourceName(String sourceName) throws SQLException;

	public Connection getNewConnection() throws SQLException;

	public Connection getNewConnection(String sourceName) throws SQLException;

	public void suspend() throws Exception;

	public void resume() throws Exception;

	public void suspendDataSource(String newDataSource);

	public void setDataSource(String newDataSource);

	public void resumeDataSource();

	public String debuger();

	public MonitorItem[] getOpenTransaction();

	public void forceRollbackTransaction(String classHashCode) throws Exception;

	public String getDefualtDataSourceOfCurrentTransaction();

	public String getDefualtDataSourceByTransactionName(String transactionName);

	public String getCurrentTransactionName();
}

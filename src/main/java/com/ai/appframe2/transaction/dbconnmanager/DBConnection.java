/*
 * Wraps a JDBC connection so the framework can track it and hold back transaction control. wrap
 * registers each wrapper in a static synchronized map keyed by its toString text. realClose drops
 * it from that map, whether it is called directly, through close outside a transaction, or through
 * forceCloseConnection; removeCache drops it without closing. While a transaction owns the
 * wrapper, rollback only marks that transaction rollback-only. Every statement it creates gets the
 * data source's query timeout, and getOpenConnection and debuger report the wrappers still in the
 * map with their open time and creation call path.
 */
package com.ai.appframe2.transaction.dbconnmanager;

import com.ai.appframe2.monitor.MonitorItem;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.transaction.AIUserTransaction;
import com.ai.appframe2.transaction.BaseTransaction;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A pooled connection as the framework hands it out. Inside a transaction commit, rollback and
 * close are left to the transaction, which ends the connection through realCommit, realRollback
 * and realClose at its outermost level; a connection outside a transaction passes them through.
 * Every connection stays in the open list from wrap until realClose.
 */
public class DBConnection implements Connection {
	/**
	 * Used only to warn when forceCloseConnection closes a connection.
	 */
	private static transient Log log = LogFactory.getLog(DBConnection.class);

	/**
	 * Shared by all wrappers; when tracing is on, wrap prints an open line and realClose prints a
	 * close line.
	 */
	private static ITraceManager traceManager = TraceManagerFactory.createTraceManager("DBConnection", "Connection");

	/** Open connections in the order they were wrapped. */
	private static Map m_openConnections = Collections.synchronizedMap(new LinkedHashMap());

	/**
	 * The connection that every call is finally delegated to.
	 */
	private Connection m_conn;
	/**
	 * Null means the caller commits, rolls back and closes directly; non-null makes commit and
	 * close do nothing and turns rollback into setRollbackOnly.
	 */
	private AIUserTransaction m_transaction;
	private String m_dataSourceName;
	/**
	 * Wrap time, reported as the begin time by getOpenConnection and debuger.
	 */
	private long m_startTime = System.currentTimeMillis();
	/**
	 * Never thrown: its stack trace, filled in at construction, records where the connection was
	 * opened, and BaseTransaction.getCallPath turns it into the call path shown by the monitors.
	 */
	private Exception m_addr = new Exception();

	/**
	 * Protected, so instances normally come from wrap, which also puts them in the open list;
	 * building one directly skips that list.
	 */
	protected DBConnection(Connection conn, AIUserTransaction transaction, String dataSourceName) {
		m_conn = conn;
		m_transaction = transaction;
		m_dataSourceName = dataSourceName;
	}

	/**
	 * @param transaction the transaction owning the connection, or null for a connection the
	 *            caller commits and closes itself
	 */
	public static Connection wrap(Connection conn, AIUserTransaction transaction, String dataSourceName) {
		DBConnection result = new DBConnection(conn, transaction, dataSourceName);
		// The key is toString, which is also the id that removeCache and forceCloseConnection look
		// up, so toString must give the same text for the whole life of the wrapper.
		m_openConnections.put(result.toString(), result);
		if (isTrace())
			traceManager.printTraceInfo("Open connection:" + result + ":dataSource=" + dataSourceName);
		return result;
	}

	/**
	 * No owning transaction, so the caller's commit, rollback and close go straight to the real
	 * connection.
	 */
	public static Connection wrap(Connection conn, String dataSourceName) {
		return wrap(conn, null, dataSourceName);
	}

	/**
	 * Commits even when a transaction owns the wrapper; it is the path for the owner's own commit,
	 * since commit() does nothing in that case.
	 */
	public void realCommit() throws SQLException {
		m_conn.commit();
	}

	public void realRollback() throws SQLException {
		m_conn.rollback();
	}

	/**
	 * Returns the real connection to its pool and leaves the open list.
	 */
	public void realClose() throws SQLException {
		// The entry is removed before the real close, so a close that throws still leaves the
		// connection out of the open list.
		removeCache();
		if (isTrace())
			traceManager.printTraceInfo("Close connection:" + this);
		m_conn.close();
	}

	/**
	 * Drops this connection from the open list without closing it, after it was taken out of its
	 * pool.
	 */
	public void removeCache() {
		// The key is rebuilt from toString, so it matches the key that wrap stored.
		m_openConnections.remove(toString());
	}

	/**
	 * Checked before a transaction commits several connections: each must still be open and
	 * valid, so one lost connection fails the whole commit before any of them commits.
	 */
	public void judgeConnAvailable() throws SQLException {
		// isValid takes its timeout in seconds, so this check can block for up to 5 seconds on a
		// connection that does not answer.
		if (m_conn.isClosed() || !m_conn.isValid(5))
			throw new SQLException("Connection not available:" + this + ":dataSource=" + m_dataSourceName);
	}

	public String getDataSourceName() {
		return m_dataSourceName;
	}

	public Connection getRealConnection() {
		return m_conn;
	}

	/**
	 * Number of wrappers still in the list, meaning wrapped but not yet realClosed or removed.
	 */
	public static int getLeavConnection() {
		return m_openConnections.size();
	}

	private static DBConnection[] openConnections() {
		// toArray on the synchronized view holds the map lock, so callers get a consistent
		// snapshot and iterate it without the lock.
		return (DBConnection[]) m_openConnections.values().toArray(new DBConnection[0]);
	}

	public static MonitorItem[] getOpenConnection() {
		DBConnection[] conns = openConnections();
		MonitorItem[] items = new MonitorItem[conns.length];
		for (int i = 0; i < conns.length; i++)
			items[i] = new MonitorItem(conns[i].toString(), conns[i].m_startTime, BaseTransaction.getCallPath(conns[i].m_addr));
		return items;
	}

	/**
	 * Rolls back and closes the open connection whose id (its toString) matches; one owned by a
	 * transaction only when bCloseTransitionConn is true.
	 */
	public static void forceCloseConnection(String id, boolean bCloseTransitionConn) throws Exception {
		// The id must be the toString text shown by getOpenConnection or debuger.
		DBConnection conn = (DBConnection) m_openConnections.get(id);
		if (conn == null)
			throw new Exception("No open connection:" + id);
		// Transaction-owned connections are refused unless the caller explicitly asks to close
		// them too.
		if (conn.m_transaction != null && !bCloseTransitionConn)
			throw new Exception("Connection is in a transaction:" + id);
		log.warn("Close connection through console:" + id);
		// Rolling back first discards uncommitted work; the finally block makes sure realClose,
		// and so removal from the list, still runs if the rollback throws.
		try {
			conn.realRollback();
		} finally {
			conn.realClose();
		}
	}

	public static String debuger() {
		DBConnection[] conns = openConnections();
		// With two open connections the text starts with "Total open connection:2", followed by
		// two lines per connection: id, data source and begin time, then its call path.
		StringBuffer msg = new StringBuffer("Total open connection:" + conns.length + "\n");
		for (int i = 0; i < conns.length; i++) {
			msg.append("Open connection:" + conns[i] + " dataSource:" + conns[i].m_dataSourceName + " Begin time:"
					+ new java.sql.Timestamp(conns[i].m_startTime) + "\n");
			msg.append(BaseTransaction.getCallPath(conns[i].m_addr) + "\n");
		}
		return msg.toString();
	}

	public static boolean isTrace() {
		return traceManager.isTrace();
	}

	public static ITraceManager getTrancManager() {
		return traceManager;
	}

	/**
	 * Called on every created statement. A limit of 0 or less leaves the driver default in place;
	 * for example, 30 makes setQueryTimeout(30) cancel queries after 30 seconds.
	 */
	private Statement timeout(Statement stmt) throws SQLException {
		int timeout = DBLimitFactory.getInstance().getStatementQueryTimeout(m_dataSourceName);
		if (timeout > 0)
			stmt.setQueryTimeout(timeout);
		return stmt;
	}

	/**
	 * Inside a transaction this does nothing; the transaction commits later through realCommit.
	 */
	public void commit() throws SQLException {
		if (m_transaction == null)
			m_conn.commit();
	}

	public void rollback() throws SQLException {
		// Inside a transaction the database work is not undone here: the transaction is only
		// marked, and the real rollback happens when it ends.
		if (m_transaction == null)
			m_conn.rollback();
		else
			try {
				m_transaction.setRollbackOnly();
			} catch (Exception ex) {
				// Only the message is kept; the original exception is not attached as the cause.
				throw new SQLException(ex.getMessage());
			}
	}

	/**
	 * Inside a transaction the connection stays open and listed until the transaction calls
	 * realClose.
	 */
	public void close() throws SQLException {
		if (m_transaction == null)
			realClose();
	}

	public boolean isClosed() throws SQLException {
		return m_conn.isClosed();
	}

	/**
	 * Each statement creator passes its result through timeout; the casts are sound because
	 * timeout returns the same object it was given.
	 */
	public Statement createStatement() throws SQLException { return timeout(m_conn.createStatement()); }
	public Statement createStatement(int a, int b) throws SQLException { return timeout(m_conn.createStatement(a, b)); }
	public Statement createStatement(int a, int b, int c) throws SQLException { return timeout(m_conn.createStatement(a, b, c)); }
	public PreparedStatement prepareStatement(String sql) throws SQLException { return (PreparedStatement) timeout(m_conn.prepareStatement(sql)); }
	public PreparedStatement prepareStatement(String sql, int a, int b) throws SQLException { return (PreparedStatement) timeout(m_conn.prepareStatement(sql, a, b)); }
	public PreparedStatement prepareStatement(String sql, int a, int b, int c) throws SQLException { return (PreparedStatement) timeout(m_conn.prepareStatement(sql, a, b, c)); }
	public PreparedStatement prepareStatement(String sql, int a) throws SQLException { return (PreparedStatement) timeout(m_conn.prepareStatement(sql, a)); }
	public PreparedStatement prepareStatement(String sql, int[] a) throws SQLException { return (PreparedStatement) timeout(m_conn.prepareStatement(sql, a)); }
	public PreparedStatement prepareStatement(String sql, String[] a) throws SQLException { return (PreparedStatement) timeout(m_conn.prepareStatement(sql, a)); }
	public CallableStatement prepareCall(String sql) throws SQLException { return (CallableStatement) timeout(m_conn.prepareCall(sql)); }
	public CallableStatement prepareCall(String sql, int a, int b) throws SQLException { return (CallableStatement) timeout(m_conn.prepareCall(sql, a, b)); }
	public CallableStatement prepareCall(String sql, int a, int b, int c) throws SQLException { return (CallableStatement) timeout(m_conn.prepareCall(sql, a, b, c)); }
	/**
	 * From here on, calls are delegated unchanged, with no timeout and no transaction handling.
	 */
	public String nativeSQL(String sql) throws SQLException { return m_conn.nativeSQL(sql); }
	public void setAutoCommit(boolean b) throws SQLException { m_conn.setAutoCommit(b); }
	public boolean getAutoCommit() throws SQLException { return m_conn.getAutoCommit(); }
	public DatabaseMetaData getMetaData() throws SQLException { return m_conn.getMetaData(); }
	public void setReadOnly(boolean b) throws SQLException { m_conn.setReadOnly(b); }
	public boolean isReadOnly() throws SQLException { return m_conn.isReadOnly(); }
	public void setCatalog(String s) throws SQLException { m_conn.setCatalog(s); }
	public String getCatalog() throws SQLException { return m_conn.getCatalog(); }
	public void setTransactionIsolation(int i) throws SQLException { m_conn.setTransactionIsolation(i); }
	public int getTransactionIsolation() throws SQLException { return m_conn.getTransactionIsolation(); }
	public SQLWarning getWarnings() throws SQLException { return m_conn.getWarnings(); }
	public void clearWarnings() throws SQLException { m_conn.clearWarnings(); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { return m_conn.getTypeMap(); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { m_conn.setTypeMap(map); }
	public void setHoldability(int i) throws SQLException { m_conn.setHoldability(i); }
	public int getHoldability() throws SQLException { return m_conn.getHoldability(); }
	public Savepoint setSavepoint() throws SQLException { return m_conn.setSavepoint(); }
	public Savepoint setSavepoint(String s) throws SQLException { return m_conn.setSavepoint(s); }
	/**
	 * Unlike rollback(), rolling back to a savepoint goes straight to the real connection even
	 * inside a transaction.
	 */
	public void rollback(Savepoint s) throws SQLException { m_conn.rollback(s); }
	public void releaseSavepoint(Savepoint s) throws SQLException { m_conn.releaseSavepoint(s); }
	public Clob createClob() throws SQLException { return m_conn.createClob(); }
	public Blob createBlob() throws SQLException { return m_conn.createBlob(); }
	public NClob createNClob() throws SQLException { return m_conn.createNClob(); }
	public SQLXML createSQLXML() throws SQLException { return m_conn.createSQLXML(); }
	public boolean isValid(int t) throws SQLException { return m_conn.isValid(t); }
	public void setClientInfo(String k, String v) throws SQLClientInfoException { m_conn.setClientInfo(k, v); }
	public void setClientInfo(Properties p) throws SQLClientInfoException { m_conn.setClientInfo(p); }
	public String getClientInfo(String k) throws SQLException { return m_conn.getClientInfo(k); }
	public Properties getClientInfo() throws SQLException { return m_conn.getClientInfo(); }
	public Array createArrayOf(String t, Object[] e) throws SQLException { return m_conn.createArrayOf(t, e); }
	public Struct createStruct(String t, Object[] a) throws SQLException { return m_conn.createStruct(t, a); }
	public void setSchema(String s) throws SQLException { m_conn.setSchema(s); }
	public String getSchema() throws SQLException { return m_conn.getSchema(); }
	/**
	 * abort goes straight to the real connection and does not remove the wrapper from the open
	 * list.
	 */
	public void abort(Executor e) throws SQLException { m_conn.abort(e); }
	public void setNetworkTimeout(Executor e, int t) throws SQLException { m_conn.setNetworkTimeout(e, t); }
	public int getNetworkTimeout() throws SQLException { return m_conn.getNetworkTimeout(); }
	/**
	 * Asking for an interface the real connection implements, such as Connection, returns the real
	 * connection itself, which has none of this wrapper's deferral or timeouts.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return iface.isInstance(m_conn) ? iface.cast(m_conn) : m_conn.unwrap(iface); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(m_conn) || m_conn.isWrapperFor(iface); }
}

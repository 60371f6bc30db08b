/*
 * Stand-in for oracle.jdbc.pool.OracleConnectionCacheImpl, the connection cache of older Oracle
 * JDBC drivers, which the drivers served today no longer have. It pools the physical connections
 * of the OracleConnectionPoolDataSource it is given: a logical connection closed by its user
 * returns its pooled connection to the cache. Only the members DataSrcForOracle calls.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

public class OracleConnectionCacheImpl implements ConnectionEventListener {
	public static final int DYNAMIC_SCHEME = 1;
	public static final int FIXED_WAIT_SCHEME = 2;
	public static final int FIXED_RETURN_NULL_SCHEME = 3;

	private final OracleConnectionPoolDataSource cpds;
	private final LinkedList idle = new LinkedList();
	private int active = 0;
	private int minLimit = 0;
	private int maxLimit = Integer.MAX_VALUE;
	private int cacheScheme = DYNAMIC_SCHEME;

	public OracleConnectionCacheImpl(OracleConnectionPoolDataSource cpds) throws SQLException {
		this.cpds = cpds;
	}

	public synchronized void setMinLimit(int minLimit) {
		this.minLimit = minLimit;
	}

	public synchronized void setMaxLimit(int maxLimit) {
		this.maxLimit = maxLimit;
	}

	public synchronized int getMaxLimit() {
		return maxLimit;
	}

	public synchronized void setCacheScheme(int scheme) {
		this.cacheScheme = scheme;
	}

	public synchronized int getActiveSize() {
		return active;
	}

	/**
	 * An idle pooled connection is reused, else a new one is opened; at the limit, the fixed
	 * schemes wait for a returned connection or return null, the dynamic scheme opens one more.
	 */
	public synchronized Connection getConnection() throws SQLException {
		while (idle.isEmpty() && active >= maxLimit && cacheScheme != DYNAMIC_SCHEME) {
			if (cacheScheme == FIXED_RETURN_NULL_SCHEME)
				return null;
			try {
				wait();
			} catch (InterruptedException ex) {
				throw new SQLException(ex.getMessage());
			}
		}
		PooledConnection pc;
		if (idle.isEmpty()) {
			pc = cpds.getPooledConnection();
			pc.addConnectionEventListener(this);
		} else
			pc = (PooledConnection) idle.removeFirst();
		active++;
		return pc.getConnection();
	}

	public synchronized void closeSingleConnection(PooledConnection pc) throws SQLException {
		pc.removeConnectionEventListener(this);
		if (!idle.remove(pc))
			active--;
		pc.close();
		notifyAll();
	}

	public synchronized void close() throws SQLException {
		while (!idle.isEmpty())
			((PooledConnection) idle.removeFirst()).close();
	}

	/**
	 * Beyond the limit (dynamic scheme) a returned connection is closed instead of kept.
	 */
	public synchronized void connectionClosed(ConnectionEvent event) {
		PooledConnection pc = (PooledConnection) event.getSource();
		active--;
		if (active + idle.size() >= Math.max(maxLimit, minLimit)) {
			pc.removeConnectionEventListener(this);
			try {
				pc.close();
			} catch (SQLException ex) {
			}
		} else
			idle.addLast(pc);
		notifyAll();
	}

	public synchronized void connectionErrorOccurred(ConnectionEvent event) {
		PooledConnection pc = (PooledConnection) event.getSource();
		pc.removeConnectionEventListener(this);
		active--;
		try {
			pc.close();
		} catch (SQLException ex) {
		}
		notifyAll();
	}
}

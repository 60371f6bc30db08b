/*
 * Serves DB2 connections from a commons-dbcp BasicDataSource that is configured once from a data
 * source definition, using the DB2 JDBC driver. The constructor sets the URL, pool sizes, user and
 * password, and wraps the pool in a DataSourceConnectionFactory. getConnection refuses a new
 * connection once the pool reports as many active connections as its maximum, rather than waiting.
 * Connections start with auto-commit off.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.Encrypt;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSrcForDB2 implements AIDataSource{
    private static transient Log log = LogFactory.getLog(DataSrcForDB2.class);

    private BasicDataSource bDataSource = null;

    private ConnectionFactory connFactory = null;

    private Exception setupError = null;

    public DataSrcForDB2(DataSourceInterface aDataSrc) {
	// Any failure during setup is logged and kept. That leaves connFactory null, so getConnection then
	// reports the kept failure as an SQLException.
	try {
	    //采用apache common-dbcp创建数据源。
	    bDataSource = new BasicDataSource();
	    bDataSource.setDriverClassName("com.ibm.db2.jcc.DB2Driver");
	    bDataSource.setUrl(aDataSrc.getSrcURL());
	    // minLimit sets how many connections the pool opens at start, and maxLimit sets the most
	    // it lends at once.
	    bDataSource.setInitialSize(aDataSrc.getMinLimit());
	    bDataSource.setMaxActive(aDataSrc.getMaxLimit());
	    // The time a borrow may block, in milliseconds, which is 60 seconds.
	    bDataSource.setMaxWait(60000);
	    bDataSource.setUsername(aDataSrc.getUserName());
	    // A password that starts with {O}, in any case, is used as the text after that prefix. Any
	    // other value goes through Encrypt.DoDecrypt.
	    if(aDataSrc.getPassword().toUpperCase().startsWith("{O}")){
		bDataSource.setPassword(aDataSrc.getPassword().substring("{O}".length()));
	    }
	    else{
		bDataSource.setPassword(Encrypt.DoDecrypt(aDataSrc.getPassword()));
	    }
	    bDataSource.setDefaultAutoCommit(false);
	    connFactory = new DataSourceConnectionFactory(bDataSource);
	} catch (Exception e) {
	    setupError = e;
	    log.error(e);
	}
    }

    /**
     * @see com.ai.appframe2.transaction.dbdatasource.AIDataSource#removeConnectionFromcache(java.sql.Connection)
     */
    public void removeConnectionFromcache(Connection conn)
	    throws SQLException {
    	String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"removeConnectionFromcache"});
	throw new SQLException(msg);
    }

    /**
     * @see javax.sql.DataSource#getConnection()
     */
    public Connection getConnection() throws SQLException {
	if (connFactory == null) {
	    SQLException ex = new SQLException("DB2 data source setup failed: " + setupError);
	    ex.initCause(setupError);
	    throw ex;
	}
	// Checked before borrowing. With maxLimit 20 and 20 connections out, the 21st call logs the
	// open connections and the current session, then throws at once rather than waiting for
	// maxWait.
	if (bDataSource.getNumActive() >= bDataSource.getMaxActive() ) {
	    log.error(DBConnection.debuger());
	    log.error(ServiceManager.getSession().debuger());
	    String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.dbdatasource.get_conn_failed");
	    throw new SQLException(msg);
	}

	// Each call borrows a connection from the pool through the factory.
	Connection conn = connFactory.createConnection();
	return conn;
    }

    /**
     * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
     */
    public Connection getConnection(String username, String password)
	    throws SQLException {
	// Per-call credentials are not accepted; only the pool's configured user can connect.
	throw new UnsupportedOperationException("Method getConnection() not yet implemented.");
    }

    /**
     * @see javax.sql.DataSource#getLogWriter()
     */
    public PrintWriter getLogWriter() throws SQLException {
	return null;
    }

    /**
     * @see javax.sql.DataSource#getLoginTimeout()
     */
    public int getLoginTimeout() throws SQLException {
	return 0;
    }

    /**
     * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
     */
    public void setLogWriter(PrintWriter out) throws SQLException {
    }

    /**
     * @see javax.sql.DataSource#setLoginTimeout(int)
     */
    public void setLoginTimeout(int seconds) throws SQLException {
    }
}

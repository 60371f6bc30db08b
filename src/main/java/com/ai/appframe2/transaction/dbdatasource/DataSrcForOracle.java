/*
 * Builds an Oracle connection cache from a DataSourceInterface configuration and serves
 * connections from it. The configured constructor fills an OracleConnectionPoolDataSource with
 * URL, user and password and wraps it in an OracleConnectionCacheImpl bounded by the configured
 * minimum and maximum. getConnection refuses once the active count reaches that maximum and
 * otherwise returns a connection with auto-commit off. removeConnectionFromcache uses reflection
 * to reach the physical connection behind a logical one and closes it in the cache.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.Encrypt;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.jdbc.pool.OraclePooledConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * oracle数据源
 */
public class DataSrcForOracle implements AIDataSource {
	/**
	 * 日志
	 */
	private static transient Log log =
			LogFactory.getLog(DataSrcForOracle.class);
	/**
	 * 连接池
	 */
	private OracleConnectionCacheImpl ods = null;


	/**
	 * 构造函数
	 */
	public DataSrcForOracle(){
		// Loads the driver into the shared static m_Driver, skipping the load when it is already
		// set; ods stays null with this constructor, so the cache methods need the configured one.
		if(m_Driver==null)
		{
		try{
			m_Driver = (OracleDriver)Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
		}catch(Exception ex)
		{
			log.error(ex);
		}
		}
	}
	
	/**
	 * 构造函数
	 * @param aDataSrc 数据源
	 */
	public DataSrcForOracle(DataSourceInterface aDataSrc) {


		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder()
					.append("Generate a customed data source:").append(
							getClass().getName()).toString());
		}
		try {
			String sourceName = "oracle.jdbc.pool.OracleConnectionPoolDataSource";	
			OracleConnectionPoolDataSource ocpds = (OracleConnectionPoolDataSource) Class
					.forName(sourceName).newInstance();
			ocpds.setDataSourceName(aDataSrc.getName());
			ocpds.setURL(aDataSrc.getSrcURL());
			ocpds.setUser(aDataSrc.getUserName());
			// A password beginning with {O}, in either case, is used as written after the prefix;
			// e.g. {o}abc gives abc. Every other value is passed through Encrypt.DoDecrypt.
			if (aDataSrc.getPassword().toUpperCase().startsWith("{O}")) {
				ocpds.setPassword(aDataSrc.getPassword().substring("{O}".length()));
			}
			else {
				ocpds.setPassword(Encrypt.DoDecrypt(aDataSrc.getPassword()));
			}

			// The cache limits come from the configuration; getConnection compares the active
			// count against this maximum.
			ods = new OracleConnectionCacheImpl(ocpds);
			ods.setMinLimit(aDataSrc.getMinLimit());
			ods.setMaxLimit(aDataSrc.getMaxLimit());

			ods.setCacheScheme(1);
		} catch (Throwable ex) {
			// Any failure, including class loading errors, is logged along with the whole
			// configuration and rethrown unchecked, so a misconfigured source cannot be
			// constructed.
			log.error(new StringBuilder().append("The data source named ").append(
					aDataSrc.getName()).append(" is wrong configuratted:")
					.append(ex.getMessage()).append("，please check it:\n").append(
							aDataSrc.toString()).toString());
			throw new RuntimeException(ex);
		}

	}

	/**
	 * 关闭连接池
	 */
	public void CloseConnectCache() throws SQLException {
		ods.close();
	}

	/**
	 * 从缓冲池中移除连接
	 * @param conn oracle.jdbc.driver.LogicalConnection
	 * @throws SQLException
	 */
	public void removeConnectionFromcache(Connection conn) throws SQLException {
		// Only Oracle logical connections, matched by class name ignoring case, can be removed;
		// any other connection class gets a localized SQLException.
		Class tmpClass = conn.getClass();
		if (tmpClass.getName().equalsIgnoreCase(
				"oracle.jdbc.driver.LogicalConnection")) {
			try {
				// Reads the private pooledConnection field and restores its accessibility flag
				// afterwards. The cache then closes that single pooled connection. Any reflection
				// error becomes an SQLException that carries only the message.
				Field f = tmpClass.getDeclaredField("pooledConnection");
				boolean isAccess = f.isAccessible();
				f.setAccessible(true);
				OraclePooledConnection obj = (OraclePooledConnection) f
						.get(conn);
				f.setAccessible(isAccess);
				ods.closeSingleConnection(obj);
			} catch (Exception ex) {
				throw new SQLException(ex.getMessage());
			}
		} else {
			String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.dbdatasource.clear_pool_limit");
			throw new SQLException(msg);
		}

	}

	/**
	 * 从连接池中获得连接
	 * @return
	 */
	public Connection getConnection() throws SQLException {
		// Refuses once the active count has reached the maximum, e.g. 20 of 20, logging the
		// open-connection and session dumps instead of calling the cache.
		if(ods.getActiveSize()>=ods.getMaxLimit()){
			log.error(DBConnection.debuger());
			log.error(ServiceManager.getSession().debuger());
			String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.dbdatasource.get_conn_failed");
			throw new SQLException(msg);
		}
		
		Connection conn = ods.getConnection();
		// Connections are handed out with auto-commit off, so callers must commit or roll back
		// explicitly.
		if (conn.getAutoCommit()) {
			conn.setAutoCommit(false);
		}
		return conn;
	}
	/**
	 * 得到连接
	 * @param user
	 * @param password
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection(String user, String password)
			throws SQLException {
		// This method and the log writer and login timeout methods below always throw
		// UnsupportedOperationException.
		throw new UnsupportedOperationException(
				"Method getConnection() not yet implemented.");

	}
	/**
	 * 不支持
	 */
	public PrintWriter getLogWriter() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getLogWriter() not yet implemented.");
	}
	/**
	 * 不支持
	 */
	public int getLoginTimeout() throws SQLException {
		throw new UnsupportedOperationException(
				"Method getLoginTimeout() not yet implemented.");
	}
	/**
	 * 不支持
	 */
	public void setLogWriter(PrintWriter writer) throws SQLException {
		throw new UnsupportedOperationException(
				"Method setLogWriter() not yet implemented.");
	}
	/**
	 * 不支持
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
		throw new UnsupportedOperationException(
				"Method setLoginTimeout() not yet implemented.");
	}
	
	/**
	 * Driver instance shared by all instances; the no-argument constructor fills it lazily.
	 */
	private static OracleDriver m_Driver=null;



}

/*
 * Wraps a commons-dbcp pool built from a DataSourceInterface description. The description supplies
 * the driver chosen by database type, the URL, pool sizes, user, password and optional extra
 * name=value properties. Construction never throws: a failure is logged and kept, and
 * getConnection later reports it. Each connection handed out has auto-commit turned off, and the
 * remaining DataSource members do not reach the pool.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.util.Encrypt;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DBCP 数据源
 */
public class DBCPDataSrcForOracle implements AIDataSource {

  private static transient Log log = LogFactory.getLog(DBCPDataSrcForOracle.class);

  //数据源对象
  private DataSource bDataSource=null;

  private Exception setupError = null;

  public DBCPDataSrcForOracle(DataSourceInterface aDataSrc) {
    try {
      Properties prop = new Properties();

      // Any type other than MYSQL (in any case), including null, gets the Oracle driver.
      if(aDataSrc.getDbType() != null && aDataSrc.getDbType().equalsIgnoreCase("MYSQL")){
        prop.put("driverClassName", "com.mysql.jdbc.Driver");
      }else{
        prop.put("driverClassName", "oracle.jdbc.OracleDriver");
      }
      prop.put("url", aDataSrc.getSrcURL());
      // These are DBCP property names. For example, min 2 and max 10 become initialSize "2" and
      // maxActive "10".
      prop.put("initialSize", aDataSrc.getMinLimit()+"");
      prop.put("maxActive", aDataSrc.getMaxLimit()+"");
      prop.put("username", aDataSrc.getUserName());
      //以{O}开头的密码为明文，否则需要解密
      if (aDataSrc.getPassword().toUpperCase().startsWith("{O}")) {
        prop.put("password", aDataSrc.getPassword().substring("{O}".length()));
      }else{
        prop.put("password", Encrypt.DoDecrypt(aDataSrc.getPassword()));
      }
      //其他属性，格式为 name=value;name=value
      String otherPropString =aDataSrc.getPropString();
      if(otherPropString!=null&&!otherPropString.trim().equals("")){
        String[] props=otherPropString.split(";");
        for(int i=0;i<props.length;i++){
          // Entries with no "=" are skipped. Splitting at the first "=" lets a value contain "=".
          // Names put here replace any set above, so "maxActive=50" overrides the configured
          // maximum.
          int index=props[i].indexOf("=");
          if(index>=0){
            String name=props[i].substring(0,index).trim();
            String value=props[i].substring(index+1).trim();
            prop.put(name,value);
          }
        }
      }
      bDataSource = BasicDataSourceFactory.createDataSource(prop);
    }
    catch(Exception e) {
      // Errors are logged and kept, leaving bDataSource null so getConnection then reports the
      // kept failure as an SQLException.
      setupError = e;
      log.error(e);
    }
  }

  public void removeConnectionFromcache(Connection conn) throws SQLException {
    //没有实现
    String msg = AppframeLocaleFactory.getResource(
      "com.ai.frame.method_not_impl", new String[] {
      "removeConnectionFromcache"});
    // Always throws, so callers cannot evict connections through this data source.
    throw new SQLException(msg);
  }

  public java.sql.Connection getConnection() throws java.sql.SQLException {
    if (bDataSource == null) {
      SQLException ex = new SQLException("DBCP data source setup failed: " + setupError);
      ex.initCause(setupError);
      throw ex;
    }
    Connection conn = bDataSource.getConnection();
    // Callers must commit or roll back explicitly.
    conn.setAutoCommit(false); //AIDataSource中的所有连接默认都为手动提交
    return conn;
  }

  public java.sql.Connection getConnection(String username, String password) throws java.sql.SQLException {
    // This throws an unchecked exception rather than SQLException.
    throw new UnsupportedOperationException("Method getConnection() not yet implemented.");
  }

  /**
   * The log writer and login timeout are not forwarded to the pool: the getters return null and 0
   * whatever the setters were given.
   */
  public java.io.PrintWriter getLogWriter() throws java.sql.SQLException {

    return null;
  }

  public int getLoginTimeout() throws java.sql.SQLException {
    return 0;
  }

  public void setLogWriter(java.io.PrintWriter out) throws java.sql.SQLException {

  }

  public void setLoginTimeout(int seconds) throws java.sql.SQLException {

  }


	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	/**
	 * These override the AIDataSource defaults: unwrap returns null instead of throwing, and
	 * getParentLogger returns null.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}
}

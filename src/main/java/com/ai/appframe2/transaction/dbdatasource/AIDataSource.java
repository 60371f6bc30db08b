/*
 * Extends DataSource with a hook for removing a cached connection from its pool. It also supplies
 * defaults for the JDBC logger and wrapper methods, so implementations compile without them.
 */
package com.ai.appframe2.transaction.dbdatasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * DataSoure实现接口,在从DataSoure获取连接之后,判断如果从缓存取出的连接在某些情况下不能使用,可以从
 * 连接池中删除这个连接.
 */

public interface AIDataSource extends DataSource{
  /**
   * An implementation may decline by throwing SQLException, as DBCPDataSrcForOracle does.
   */
  public void removeConnectionFromcache(Connection conn) throws SQLException ;

  // DataSource members added after these pools were written; they wrap nothing.
  default java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }
  default <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SQLException("Not a wrapper");
  }
  default boolean isWrapperFor(Class<?> iface) throws SQLException {
    return false;
  }
}

/*
 * Declares the lookup of configured data sources by name: a connection, the DataSource, its
 * configuration, its database type and whether it isSelf, plus the list of sources, removal of a
 * connection from a cache and a reset. ServiceManager builds one implementation from aisystem.ini
 * on first use.
 */
package com.ai.appframe2.common;

import com.ai.appframe2.transaction.dbdatasource.DataSourceInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

/**
 * Hands out the configured data sources by name; DataSrcFactoryImpl is the default.
 */
public interface DataSourceFactory {
	public Connection getConnection(String dataSourceName) throws SQLException;

	public DataSource getDataSource(String dataSourceName) throws SQLException;

	public DataSourceInterface getDataSourceConfigInfo(String dataSourceName) throws SQLException;

	public String getDataSourceDBType(String dataSourceName) throws SQLException;

	public List getDataSourceList();

	public boolean isSelf(String dataSourceName) throws SQLException;

	public void removeConnectionFromcache(String dataSrcName, Connection conn) throws SQLException;

	public void reset();
}

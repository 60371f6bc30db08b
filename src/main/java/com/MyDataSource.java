/*
 * Implements DataSourceFactory with stubs: every lookup returns null, isSelf returns false, and
 * removeConnectionFromcache and reset do nothing. Its main method instead drives the
 * ServiceManager session through start, fetch connection and commit.
 */
package com;

import com.ai.appframe2.common.DataSourceFactory;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbdatasource.DataSourceInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class MyDataSource implements DataSourceFactory {

	public Connection getConnection(String dataSourceName) throws SQLException {
		return null;
	}

	public DataSource getDataSource(String dataSourceName) throws SQLException {
		return null;
	}

	public DataSourceInterface getDataSourceConfigInfo(String dataSourceName)
			throws SQLException {
		return null;
	}

	public String getDataSourceDBType(String dataSourceName) throws SQLException {
		return null;
	}

	public List getDataSourceList() {
		return null;
	}

	public boolean isSelf(String dataSourceName) throws SQLException {
		return false;
	}

	public void removeConnectionFromcache(String dataSrcName, Connection conn)
			throws SQLException {

	}

	public void reset() {

	}
	
	public static void main(String[] args){
		try {
			// The transaction is started before getConnection and committed after it, so the
			// connection is requested while that transaction is open. Any exception from these
			// steps is printed and main returns normally.
			ServiceManager.getSession().startTransaction();
			ServiceManager.getSession().getConnection();
			ServiceManager.getSession().commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

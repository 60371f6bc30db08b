package com.ai.appframe2.bo;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.util.Map;

/**
 * What the *Engine classes of the beans share: reading beans through the data store on the
 * current transaction's connection, with :name parameters bound.
 */
public final class EngineHelper {
	private EngineHelper() {
	}

	/** Beans of the business object matching the condition (a where clause), rows start..end. */
	public static DataContainerInterface[] getBeans(Class beanClass, ObjectType type, String[] cols,
			String condition, Map parameters, int start, int end) throws Exception {
		// Each call takes the connection and closes it before returning, so no result set stays
		// open.
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			// fkFlag and rowIdFlag are false, so beans read here carry no ROWID.
			return ServiceManager.getDataStore().retrieve(conn, beanClass, type, cols, condition, parameters,
					start, end, false, false, null);
		} finally {
			conn.close();
		}
	}

	/** Beans made from the rows of a whole query. */
	public static DataContainerInterface[] getBeansFromSql(Class beanClass, ObjectType type, String sql,
			Map parameters) throws Exception {
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			// -1 on both bounds keeps every row of the query.
			return ServiceManager.getDataStore().retrieve(conn, beanClass, type, sql, parameters, -1, -1);
		} finally {
			conn.close();
		}
	}

	public static int getBeansCount(ObjectType type, String condition, Map parameters) throws Exception {
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			return ServiceManager.getDataStore().retrieveCount(conn, type, condition, parameters, null);
		} finally {
			conn.close();
		}
	}
}

package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.JVM;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.RemoteDataStore;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The data store service: each call works through ServiceManager.getDataStore() on the current
 * transaction's connection.
 */
public class RemoteDataStoreImpl implements RemoteDataStore {
	public DataContainerInterface[] retrieve(String sql, Map parameters) throws Exception {
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			// Rows come back untyped, with values under upper-cased column labels.
			return ServiceManager.getDataStore().retrieve(conn, null, ObjectTypeNull.getInstance(), sql, parameters, -1, -1);
		} finally {
			conn.close();
		}
	}

	public DataContainerInterface[] retrieve(ObjectType type, String[] cols, String condition, Map parameters,
			int start, int end, boolean fkFlag, boolean rowIdFlag, String[] extendBOs) throws Exception {
		// A null bean class gives plain DataContainer rows.
		return retrieve(null, type, cols, condition, parameters, start, end, fkFlag, rowIdFlag, extendBOs);
	}

	public DataContainerInterface[] retrieve(Class beanClass, ObjectType type, String[] cols, String condition,
			Map parameters, int start, int end, boolean fkFlag, boolean rowIdFlag, String[] extendBOs)
			throws Exception {
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			return ServiceManager.getDataStore().retrieve(conn, beanClass, type, cols, condition, parameters, start,
					end, fkFlag, rowIdFlag, extendBOs);
		} finally {
			conn.close();
		}
	}

	public int retrieveCount(ObjectType type, String condition, Map parameters, String[] extendBOs) throws Exception {
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			return ServiceManager.getDataStore().retrieveCount(conn, type, condition, parameters, extendBOs);
		} finally {
			conn.close();
		}
	}

	public void save(UserInfoInterface user, DataContainerInterface[] dcs) throws Exception {
		// The previous user is restored in the finally block, even when the save fails.
		UserInfoInterface old = ServiceManager.getUser();
		// A null user leaves the current user in place for the save.
		if (user != null)
			ServiceManager.setServiceUserInfo(user);
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			ServiceManager.getDataStore().save(conn, dcs);
		} finally {
			conn.close();
			// Restored after the connection is closed.
			ServiceManager.setServiceUserInfo(old);
		}
	}

	public int execute(String sql, Map parameters) throws Exception {
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			return ServiceManager.getDataStore().execute(conn, sql, parameters);
		} finally {
			conn.close();
		}
	}

	public long getNewId(String tableName) throws Exception {
		return ServiceManager.getIdGenerator().getNewId(tableName).longValue();
	}

	public Timestamp getSysDate() throws Exception {
		return SysdateManager.getSysTimestamp();
	}

	public JVM[] getAppframeServerInfo() throws Exception {
		// Each server element gives one JVM from its servername, plus its rmiurl and httpurl
		// attributes.
		List servers = new SAXReader().read(AIRootConfig.getServerInfo()).getRootElement().elements("server");
		JVM[] result = new JVM[servers.size()];
		for (int i = 0; i < result.length; i++) {
			Element e = (Element) servers.get(i);
			result[i] = JVM.converStr2JVM(e.attributeValue("servername"));
			result[i].jmxRmiUrl = e.attributeValue("rmiurl");
			result[i].jmxHttpUrl = e.attributeValue("httpurl");
		}
		return result;
	}
}

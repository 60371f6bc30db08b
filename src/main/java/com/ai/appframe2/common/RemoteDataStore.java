package com.ai.appframe2.common;

import com.ai.appframe2.privilege.UserInfoInterface;

import java.sql.Timestamp;
import java.util.Map;

/**
 * The data store as a service (id com.ai.appframe.service.RemoteDataStore): each call runs in
 * the transaction its service definition gives, on the default data source.
 */
public interface RemoteDataStore {
	public DataContainerInterface[] retrieve(String sql, Map parameters) throws Exception;

	public DataContainerInterface[] retrieve(ObjectType type, String[] cols, String condition, Map parameters,
			int start, int end, boolean fkFlag, boolean rowIdFlag, String[] extendBOs) throws Exception;

	/** As above, the rows made instances of beanClass (DataContainer when null). */
	public DataContainerInterface[] retrieve(Class beanClass, ObjectType type, String[] cols, String condition,
			Map parameters, int start, int end, boolean fkFlag, boolean rowIdFlag, String[] extendBOs)
			throws Exception;

	/**
	 * Counts the rows the matching retrieve selects, without start and end.
	 */
	public int retrieveCount(ObjectType type, String condition, Map parameters, String[] extendBOs) throws Exception;

	/** Saves the rows, their history and done-code columns stamped for the given user. */
	public void save(UserInfoInterface user, DataContainerInterface[] dcs) throws Exception;

	public int execute(String sql, Map parameters) throws Exception;

	/**
	 * Returns long, where IdGenerator.getNewId(String) gives a BigDecimal.
	 */
	public long getNewId(String tableName) throws Exception;

	public Timestamp getSysDate() throws Exception;

	/** The application servers registered with this one. */
	public JVM[] getAppframeServerInfo() throws Exception;
}

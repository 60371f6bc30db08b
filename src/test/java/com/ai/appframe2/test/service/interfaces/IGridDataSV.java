package com.ai.appframe2.test.service.interfaces;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.util.tree.ICommonTreeService;
import com.ai.appframe2.util.tree.ITreeNodeValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Test service: the SYS_USER_RECENT_FUNC rows of a user for the grid pages (method, query and
 * action models), and the nodes of a common tree.
 */
public interface IGridDataSV extends ICommonTreeService {
	public DataContainerInterface[] query(long userId) throws Exception;
	public int count(long userId) throws Exception;
	/**
	 * In GridDataSVImpl, the UserInfoInterface overloads answer exactly like the ones without a
	 * user.
	 */
	public DataContainerInterface[] queryRows(String[] cols, String condition, Map params, int start, int end, boolean fk, String[] ext) throws Exception;
	public int countRows(String condition, Map params, String[] ext) throws Exception;
	public DataContainerInterface[] queryRows(UserInfoInterface user, String[] cols, String condition, Map params, int start, int end, boolean fk, String[] ext) throws Exception;
	public int countRows(UserInfoInterface user, String condition, Map params, String[] ext) throws Exception;
	/**
	 * Reads parent_node_id from param as a numeric string.
	 */
	public ITreeNodeValue[] children(HashMap param) throws Exception;
}

/*
 * Test service over the recent-function rows of one set. Every query goes through the session's
 * remote data store against the object type SET, either with the fixed user filter BY_USER or with
 * a caller's condition and parameters. The overloads that take a UserInfoInterface ignore it and
 * delegate to the plain ones. For the common tree, getTreeNodeMethod names this service's children
 * method, which reads parent_node_id as a user id and turns each row into a leaf node.
 */
package com.ai.appframe2.test.service.impl;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.test.service.interfaces.IGridDataSV;
import com.ai.appframe2.util.tree.ITreeNodeTypeValue;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.appframe2.util.tree.impl.TreeNodeBean;

import java.util.HashMap;
import java.util.Map;

public class GridDataSVImpl implements IGridDataSV {
	public static final String SET = "com.ai.frame.desktopui.bo.SysUserRecentFunc";
	public static final String BY_USER = "USER_ID = :USER_ID order by MENU_ID";

	/**
	 * Retrieves the rows of SET that match condition, with params bound. start and end pass
	 * through unchanged; query passes -1 for both.
	 */
	private static DataContainerInterface[] rows(String condition, Map params, int start, int end) throws Exception {
		return SessionManager.getRemoteDataStore().retrieve(SessionManager.getObjectTypeFactory().getInstance(SET), null,
				condition, params, start, end, false, false, null);
	}

	/**
	 * Builds the map that binds :USER_ID in BY_USER, with the id boxed as a Long.
	 */
	public static HashMap user(long userId) {
		HashMap map = new HashMap();
		map.put("USER_ID", new Long(userId));
		return map;
	}

	public DataContainerInterface[] query(long userId) throws Exception {
		return rows(BY_USER, user(userId), -1, -1);
	}

	public int count(long userId) throws Exception {
		// Counts by fetching all of the user's rows and taking the array length, not by a count
		// query.
		return query(userId).length;
	}

	public DataContainerInterface[] queryRows(String[] cols, String condition, Map params, int start, int end, boolean fk, String[] ext) throws Exception {
		return rows(condition, params, start, end);
	}

	public int countRows(String condition, Map params, String[] ext) throws Exception {
		// Unlike count, asks the data store itself for a count under the caller's condition.
		return SessionManager.getRemoteDataStore().retrieveCount(SessionManager.getObjectTypeFactory().getInstance(SET), condition, params, null);
	}

	public DataContainerInterface[] queryRows(UserInfoInterface user, String[] cols, String condition, Map params, int start, int end, boolean fk, String[] ext) throws Exception {
		return queryRows(cols, condition, params, start, end, fk, ext);
	}

	public int countRows(UserInfoInterface user, String condition, Map params, String[] ext) throws Exception {
		return countRows(condition, params, ext);
	}

	/** Node type 1 (the root) has the recent menus of user PARENT_NODE_ID as children. */
	public ITreeNodeTypeValue getTreeNodeMethod(String nodeType) {
		return new ITreeNodeTypeValue() {
			public String getServiceId() {
				return "com.ai.appframe2.test.service.GridDataSV";
			}

			public String getMethodName() {
				return "children";
			}
		};
	}

	public ITreeNodeValue[] children(HashMap param) throws Exception {
		// parent_node_id must be a decimal string; a null or non-numeric value makes parseLong
		// throw.
		DataContainerInterface[] dcs = query(Long.parseLong((String) param.get("parent_node_id")));
		ITreeNodeValue[] nodes = new ITreeNodeValue[dcs.length];
		for (int i = 0; i < dcs.length; i++) {
			nodes[i] = new TreeNodeBean();
			nodes[i].setNodeId(dcs[i].getAsString("MENU_ID"));
			nodes[i].setNodeName(dcs[i].getAsString("MENU_NAME"));
			nodes[i].setChildNodeType("0");
		}
		return nodes;
	}
}

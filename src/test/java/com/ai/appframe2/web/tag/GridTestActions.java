package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataStructInterface;
import com.ai.appframe2.test.service.impl.GridDataSVImpl;
import com.ai.appframe2.web.datamodel.ActionModelResult;
import com.ai.appframe2.web.obd.OBDAction;
import com.ai.appframe2.web.tag.dbtree.AIDBTreeNodeInterface;
import com.ai.appframe2.web.tag.dbtree.QueryTreeDataInterface;
import com.ai.appframe2.web.tag.dbtree.QueryTreeDataModel;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The page-side classes the grid and tree pages name (src/test/resources/webapp-test): the user's
 * recent menus, user id in request attribute userId.
 */
public class GridTestActions implements OBDAction {
	/**
	 * The attribute goes through String.valueOf, so a Long or a String both parse. A missing
	 * attribute becomes "null" and throws NumberFormatException.
	 */
	private static long user(HttpServletRequest request) {
		return Long.parseLong(String.valueOf(request.getAttribute("userId")));
	}

	/** ActionDataModel: method rows of this class. */
	public DataStructInterface[] rows(HttpServletRequest request) throws Exception {
		return new GridDataSVImpl().query(user(request));
	}

	/** ActionModelForService: the condition of the service query. */
	public ActionModelResult cond(HttpServletRequest request) {
		// The query named BY_USER, with the user's parameter map as its bind values.
		return new ActionModelResult(GridDataSVImpl.BY_USER, GridDataSVImpl.user(user(request)));
	}

	/** OBDDataModel, OBDDataModelWithCache. */
	public DataContainerInterface[] execute(HttpServletRequest request, String uiId, String setName) throws Exception {
		return new GridDataSVImpl().query(user(request));
	}

	/** QueryTreeDataModel of the user's recent menus under root "Recent". */
	public static class RecentTree extends QueryTreeDataModel {
		public RecentTree() throws Exception {
			// Root value R with text Recent; the tree test looks for text="Recent".
			setRootNodeInfo("R", "Recent", null);
			setDataClassName(RecentTreeData.class.getName());
			// Each child node takes its value from MENU_ID and its text from MENU_NAME.
			setValField("MENU_ID");
			setTextField("MENU_NAME");
		}
	}

	public static class RecentTreeData implements QueryTreeDataInterface {
		public Object getTreeData(AIDBTreeNodeInterface parentNode, HashMap params) throws Exception {
			// params must hold USER_ID as a Long; a missing or differently typed value throws
			// here.
			return new GridDataSVImpl().query(((Long) params.get("USER_ID")).longValue());
		}
	}
}

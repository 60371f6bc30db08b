/*
 * Supplies tree nodes from a pluggable QueryTreeDataInterface. Setters record the data class name
 * and the column names to read. init must run after setDataClassName: it loads the parameter map
 * from the request and instantiates the data class. getChildren passes the parent and that map to
 * the data source and turns each returned row into a child node.
 */
package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import javax.servlet.ServletRequest;

public class QueryTreeDataModel implements DBTreeNewDataModelInterface {

	AIDBTreeNode rootNode = null;

	HashMap paraMap = new HashMap();

	Class dataClass = null;

	String valField = null;

	String textField = null;

	String userObjField = null;

	QueryTreeDataInterface treeData = null;

	String dataClassName = null;

	public AIDBTreeNodeInterface getRootNode() 
	{

		return rootNode;
	}

	/**
	 * @param pRootVal 树根的value
	 * @param pRootText 树根的标签文本
	 * @param pRootUserObj 树根的用户数据,可为null
	 * @throws Exception
	 */
	public void setRootNodeInfo(String pRootVal, String pRootText, String pRootUserObj) throws Exception 
	{

		// The root is created on the first call; later calls update it in place, so references to
		// the root stay valid.
		if (rootNode == null) {
			rootNode = new AIDBTreeNode(pRootVal, pRootText, pRootUserObj);
		} else {
			rootNode.setValue(pRootVal);
			rootNode.setLabel(pRootText);
			rootNode.setUserObj(pRootUserObj);
		}
	}

	public void init(ServletRequest req) throws Exception 
	{

		// The map from the request replaces the default empty map and is handed unchanged to
		// getTreeData on every call.
		paraMap = (HashMap) HttpUtil.getObject(req, "QUERY_TREE_PARAMAP");
		try {
			// A null or unloadable class name, a failed instantiation or a failed cast is rethrown
			// as a localized exception that keeps the cause.
			Class tmpClass = WebClassLoader.loadClass(dataClassName);
			treeData = (QueryTreeDataInterface) tmpClass.newInstance();
		} catch (Exception ex) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.dbtree.instantiate_error", new String[] { dataClassName,
					"QueryTreeDataInterface" });

			throw new Exception(msg, ex);
		}
	}

	public void getChildren(AIDBTreeNodeInterface pParentNode, int pGetdeep) throws Exception 
	{

		// pGetdeep is not used here, so each call fetches only direct children.
		Object reObj = treeData.getTreeData(pParentNode, paraMap);

		String val = null;

		String text = null;

		String userObj = null;

		// A null result means the parent has no children, and no node is added.
		if (reObj == null) {
			return;
		}

		if (reObj instanceof DataContainerInterface[]) {
			DataContainerInterface[] dcs = (DataContainerInterface[]) reObj;
			for (int i = 0; i < dcs.length; i++) {
				// A column name that was never set leaves that part of the node null, for every
				// row.
				if (valField != null) {
					val = dcs[i].getAsString(valField);
				}
				if (textField != null) {
					text = dcs[i].getAsString(textField);
				}
				if (userObjField != null) {
					userObj = dcs[i].getAsString(userObjField);
				}
				// The parent must be an AIDBTreeNode, since it is cast before addChild.
				AIDBTreeNode node = new AIDBTreeNode(val, text, userObj);
				((AIDBTreeNode) pParentNode).addChild(node);
				val = null;
				text = null;
				userObj = null;
			}
		} else if (reObj instanceof ResultSet) {
			ResultSet rs = (ResultSet) reObj;
			// The statement is taken before the rows are read so it can still be closed after the
			// ResultSet; the nested finally closes both, even if reading throws.
			Statement stmt = rs.getStatement();
			try {
			while (rs != null && rs.next()) {
				if (valField != null) {
					val = rs.getString(valField);
				}
				if (textField != null) {
					text = rs.getString(textField);
				}
				if (userObjField != null) {
					userObj = rs.getString(userObjField);
				}
				AIDBTreeNode node = new AIDBTreeNode(val, text, userObj);
				((AIDBTreeNode) pParentNode).addChild(node);
				val = null;
				text = null;
				userObj = null;
			}
			} finally {
				try {
					rs.close();
				} finally {
					if (stmt != null) {
						stmt.close();
					}
				}
			}
		} else {
			// A result that is neither a DataContainerInterface array nor a ResultSet fails with a
			// localized type error.
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.dbtree.instance_type_error");

			throw new Exception(msg);
		}
	}

	public QueryTreeDataInterface getTreeData() 
	{

		return treeData;
	}

	public void setTreeData(QueryTreeDataInterface treeData) 
	{

		this.treeData = treeData;
	}

	public String getTextField() 
	{

		return textField;
	}

	public void setTextField(String textField) 
	{

		this.textField = textField;
	}

	public String getUserObjField() 
	{

		return userObjField;
	}

	public void setUserObjField(String userObjField) 
	{

		this.userObjField = userObjField;
	}

	public String getValField() 
	{

		return valField;
	}

	public void setValField(String valField) 
	{

		this.valField = valField;
	}

	/**
	 * @param dataClassName
	 *            要设置的 dataClassName。
	 */
	public void setDataClassName(String dataClassName) 
	{

		this.dataClassName = dataClassName;
	}

}

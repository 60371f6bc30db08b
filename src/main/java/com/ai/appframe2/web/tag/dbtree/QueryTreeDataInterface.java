package com.ai.appframe2.web.tag.dbtree;

import java.util.HashMap;

/**
 * The query behind a QueryTreeDataModel: the children rows of a node, as DataContainerInterface[]
 * or a ResultSet.
 */
public interface QueryTreeDataInterface {
	/**
	 * The return type is Object because the rows come either as DataContainerInterface[] or as a
	 * ResultSet.
	 */
	public Object getTreeData(AIDBTreeNodeInterface parentNode, HashMap params) throws Exception;
}

package com.ai.appframe2.web.tag.dbtree;

import javax.servlet.ServletRequest;

/**
 * The data model of an ai:dbtreenew tree: init from the request, the root node, and a node's
 * children (added to it), getdeep levels down.
 */
public interface DBTreeNewDataModelInterface {
	public void init(ServletRequest request) throws Exception;

	public AIDBTreeNodeInterface getRootNode() throws Exception;

	/**
	 * Adds the children to parentNode. deep counts the levels to draw, so 1 draws only the
	 * children.
	 */
	public void getChildren(AIDBTreeNodeInterface parentNode, int deep) throws Exception;
}

package com.ai.appframe2.web.tag.dbtree;

import java.io.Writer;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * An ai:dbtreenew tree as DBTreeServlet asks it for the HTML of a node's children.
 * levelToIsLast maps each level (Integer) from the root to the parent to "true" when that
 * ancestor is the last of its siblings.
 */
public interface DBTreeNewInterface {
	/**
	 * deep counts the levels drawn below parentNode, so 1 draws only its children.
	 */
	public void getDBTreeChildHtml(HttpServletRequest request, Writer writer, AIDBTreeNode parentNode,
			HashMap levelToIsLast, int deep) throws Exception;
}

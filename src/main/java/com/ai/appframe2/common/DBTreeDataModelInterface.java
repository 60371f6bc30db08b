package com.ai.appframe2.common;

import javax.servlet.ServletRequest;

/**
 * The data model behind an ai:dbtree: its rows, and the ids checked at start in a multi-select tree.
 */
public interface DBTreeDataModelInterface {
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception;

	public Object getTreeData() throws Exception;

	public String[] getMultiInitIDData() throws Exception;
}

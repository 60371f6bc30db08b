package com.ai.appframe2.common;

import javax.servlet.ServletRequest;

/**
 * The data model behind a DBGrid: init from the request and the grid tag, the total row count,
 * and the rows startRowIndex..endRowIndex (1-based, -1 for all).
 */
public interface DBGridDataModelInterface {
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception;

	public int count() throws Exception;

	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception;
}

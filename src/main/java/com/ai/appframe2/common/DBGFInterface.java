package com.ai.appframe2.common;

import com.ai.appframe2.privilege.QueryCondition;

/**
 * A grid, form or tree tag as its data model reads it: the set it shows, the business object
 * attributes it shows, and the query condition of the current user.
 */
public interface DBGFInterface {
	public String getSetname();

	public String[] getBOAttrCols();

	public QueryCondition getQueryCondition() throws Exception;
}

package com.ai.appframe2.common;

import com.ai.appframe2.privilege.QueryCondition;

/**
 * A grid, form or tree tag as its data model reads it: the set it shows, the business object
 * attributes it shows, the query condition of the current user, and the service (name, query and
 * count methods) a service data model calls.
 */
public interface DBGFInterface {
	public String getSetname();

	public String[] getBOAttrCols();

	public QueryCondition getQueryCondition() throws Exception;

	public String getImplservice_name();

	public void setImplservice_name(String implservice_name);

	public String getImplservice_querymethod();

	public void setImplservice_querymethod(String implservice_querymethod);

	public String getImplservice_countmethod();

	public void setImplservice_countmethod(String implservice_countmethod);
}

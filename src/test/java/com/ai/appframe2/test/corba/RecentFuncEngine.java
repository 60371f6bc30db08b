package com.ai.appframe2.test.corba;

import com.ai.appframe2.common.CorbaBoEngine;
import com.ai.appframe2.test.service.impl.GridDataSVImpl;

import java.util.HashMap;

/**
 * Test engine of CorbaDataModel (the set's BO name + "Engine"): the recent menus of USER_ID.
 */
public class RecentFuncEngine implements CorbaBoEngine {
	/**
	 * USER_ID must be in paraList as a Long; if it is absent or of another type, the cast or
	 * unboxing throws.
	 */
	public Object getDcs(HashMap paraList) throws Exception {
		return new GridDataSVImpl().query(((Long) paraList.get("USER_ID")).longValue());
	}
}

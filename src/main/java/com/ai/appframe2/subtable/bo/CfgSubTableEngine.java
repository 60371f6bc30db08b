/*
 * Loads the CfgSubTableBean rows that match a condition and its named parameters by handing the
 * bean class and its object type to EngineHelper.getBeans.
 */
package com.ai.appframe2.subtable.bo;

import com.ai.appframe2.bo.EngineHelper;

import java.util.Map;

/**
 * Reads CfgSubTableBean rows through the data store.
 */
public class CfgSubTableEngine {
	public static CfgSubTableBean[] getBeans(String condition, Map parameters) throws Exception {
		return (CfgSubTableBean[]) EngineHelper.getBeans(CfgSubTableBean.class, CfgSubTableBean.getObjectTypeStatic(), null, condition,
				parameters, -1, -1);
	}
}

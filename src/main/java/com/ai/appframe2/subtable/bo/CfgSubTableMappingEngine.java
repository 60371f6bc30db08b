/*
 * Loads the CfgSubTableMappingBean rows that match a condition and its named parameters by handing
 * the bean class and its object type to EngineHelper.getBeans, then casting the result.
 */
package com.ai.appframe2.subtable.bo;

import com.ai.appframe2.bo.EngineHelper;

import java.util.Map;

/**
 * Reads CfgSubTableMappingBean rows through the data store.
 */
public class CfgSubTableMappingEngine {
	public static CfgSubTableMappingBean[] getBeans(String condition, Map parameters) throws Exception {
		return (CfgSubTableMappingBean[]) EngineHelper.getBeans(CfgSubTableMappingBean.class, CfgSubTableMappingBean.getObjectTypeStatic(), null, condition,
				parameters, -1, -1);
	}
}

/*
 * Returns the SysUserRecentFuncBean rows that match condition, bound with parameters, through
 * EngineHelper.
 */
package com.ai.frame.desktopui.bo;

import com.ai.appframe2.bo.EngineHelper;

import java.util.Map;

/**
 * Reads SysUserRecentFuncBean rows through the data store.
 */
public class SysUserRecentFuncEngine {
	public static SysUserRecentFuncBean[] getBeans(String condition, Map parameters) throws Exception {
		// Always passes a null column list and -1 for both range arguments.
		return (SysUserRecentFuncBean[]) EngineHelper.getBeans(SysUserRecentFuncBean.class, SysUserRecentFuncBean.getObjectTypeStatic(), null, condition,
				parameters, -1, -1);
	}
}

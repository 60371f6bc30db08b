package com.ai.frame.desktopui.bo;

import com.ai.appframe2.bo.EngineHelper;
import com.ai.appframe2.common.ServiceManager;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Reads SysUserDesktopBean rows through the data store.
 */
public class SysUserDesktopEngine {
	public static SysUserDesktopBean[] getBeans(String condition, Map parameters) throws Exception {
		// The cast holds only if EngineHelper returns an array of the class passed as the first
		// argument.
		return (SysUserDesktopBean[]) EngineHelper.getBeans(SysUserDesktopBean.class, SysUserDesktopBean.getObjectTypeStatic(), null, condition,
				parameters, -1, -1);
	}

	/** A new DESK_PICT_ID, from the sequence sys_id_generator names for the table. */
	public static BigDecimal getNewId() throws Exception {
		return ServiceManager.getIdGenerator().getNewId(SysUserDesktopBean.getObjectTypeStatic());
	}
}

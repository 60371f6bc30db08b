/*
 * Reads every row of the id generator bean's object type through the framework data store, using a
 * connection taken from the current session.
 */
package com.ai.appframe2.bo.idgenerator.impl;

import com.ai.appframe2.bo.SysIdGeneratorBean;
import com.ai.appframe2.bo.idgenerator.interfaces.ISysIdGeneratorSV;
import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;

public class SysIdGeneratorSVImpl implements ISysIdGeneratorSV {
	public SysIdGeneratorBean[] getAllSysIdGeneratorBeans() throws Exception {
		Connection conn = ServiceManager.getSession().getConnection();
		try {
			return (SysIdGeneratorBean[]) ServiceManager.getDataStore().retrieve(conn, SysIdGeneratorBean.class,
					SysIdGeneratorBean.getObjectTypeStatic(), null, null, null, -1, -1, false, false, null);
		} finally {
			// The connection is closed in finally, so it is released even when retrieve throws.
			conn.close();
		}
	}
}

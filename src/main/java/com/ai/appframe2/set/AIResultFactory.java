/*
 * Wraps either a JDBC result set or an array of data objects behind the same AIResult type.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.AIResult;

import java.sql.ResultSet;

/**
 * 将ResultSet或AIDataBase数组封装为AIResult
 */
public class AIResultFactory {
	public static AIResult getInstance(ResultSet rs) throws Exception {
		// Only this overload declares Exception; the array overload does not.
		return new AIResultSet(rs);
	}

	public static AIResult getInstance(AIDataBase[] dcs) {
		return new DcResult(dcs);
	}
}

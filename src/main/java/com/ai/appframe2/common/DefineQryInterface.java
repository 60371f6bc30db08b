package com.ai.appframe2.common;

/**
 * A defined query of a grid: its where clause, its order fields and its comma-separated display fields.
 */
public interface DefineQryInterface {
	public String getWhereSql();

	public String getOrderFlds();

	/**
	 * One comma-separated string, not an array of field names.
	 */
	public String getDisplayFlds();
}

package com.ai.appframe2.web.tag;

/**
 * ai:dbgridsimple: ai:dbgrid over a service or POJO method (invoke_type service|pojo).
 */
public class DBGridSimpleTag extends DBGridTag {
	/**
	 * Only the grid implementation differs; DBGridTag does the rest.
	 */
	protected DBGridImpl newGrid() {
		return new DBGridSimpleImpl();
	}
}

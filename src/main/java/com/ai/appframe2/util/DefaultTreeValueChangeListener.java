/*
 * Handles tree value changes by printing each node's text with its id and parent id to standard
 * output.
 */
package com.ai.appframe2.util;

public class DefaultTreeValueChangeListener implements TreeValueChangeListener {

	/**
	 * 默认实现是输出树的内容
	 */
	public void execute(TreeNodeObject eventObj) throws Exception {

		System.out.println(eventObj.toString() + "(" + eventObj.getId() + ","
				+ eventObj.getParentId() + ")");
	}
	
}

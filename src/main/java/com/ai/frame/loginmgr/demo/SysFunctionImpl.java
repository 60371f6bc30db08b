/*
 * Adapts a SYS_FUNCTION row to MenuNodeInterface by mapping each node property to a column getter:
 * FUN_SEQ for order, then FUNC_ID, NAME, FUNC_IMG, VIEWNAME and FUNC_ARG.
 */
package com.ai.frame.loginmgr.demo;

import com.ai.frame.loginmgr.MenuNodeInterface;

/**
 * 功能对象
 */
public class SysFunctionImpl extends SysFunctionBean implements MenuNodeInterface {

	public SysFunctionImpl() throws Exception {
		super();
	}

	public int getOrderSeq() {
		// Narrows the long to int by keeping its low 32 bits.
		return new Long(this.getFunSeq()).intValue();
	}
	public long getId() {
		return this.getFuncId();
	}
	public String getCaption() {
		return getName();
	}
	public String getImg() {
		return this.getFuncImg();
	}
	public String getUrl() {
		return this.getViewname();
	}
	public String getArgs() {
		return this.getFuncArg();
	}

}

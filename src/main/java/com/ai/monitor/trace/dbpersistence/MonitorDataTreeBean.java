/*
 * Adapts a monitor data record into a tree node: its id is the call id, its parent is the parent
 * call id, and every node reports the same sort id of 1. Level, child count and child row indexes
 * are plain fields that the tree code reads and writes through the accessors.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.util.ITreeNodeInfo;

public class MonitorDataTreeBean  extends MonitorDataBean  implements ITreeNodeInfo{

	private static final long serialVersionUID = -7228012876956849557L;

	public MonitorDataTreeBean() throws AIException {
		super();
	}

	@Override
	public long getId() {
		return this.getCallid();
	}

	@Override
	public long getSortId() {
		return 1;
	}

	@Override
	public long getParentId() {
		return this.getParentCallid();
	}
	/**
	 * Level and child count both start at -1, and the row index string starts empty, until a
	 * setter is called.
	 */
	protected int m_level = -1;
	protected int m_childCount = -1;
	protected String m_childRowIndexs = "";
	public int getChildCount() {
		return m_childCount;
	}

	public void setChildCount(int count) {
		m_childCount = count;	
	}

	public int getLevel() {
		return m_level;
	}

	public void setLevel(int level) {
	    m_level = level;	
	}

	public String getChildRowIndexs() {
		return m_childRowIndexs;
	}

	public void setChildRowIndexs(String rows) {
	    m_childRowIndexs = rows;	
	}

}

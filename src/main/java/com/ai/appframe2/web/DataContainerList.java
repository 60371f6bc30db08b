package com.ai.appframe2.web;

import com.ai.appframe2.common.DataContainerInterface;

/**
 * The rows of one posted row set. A row set may hold the columns of several business objects
 * (its FullName lists them); each row then gives one container per business object, and
 * getColDataContainerInterface(i) returns the containers of the i-th business object, one per row.
 */
public class DataContainerList {

	/**
	 * Indexed as [business object][row]. Each inner array has rowCount entries.
	 */
	private DataContainerInterface[][] m_dcs;

	private int m_rowCount;

	public DataContainerList(DataContainerInterface[][] dcs, int rowCount) {
		m_dcs = dcs;
		m_rowCount = rowCount;
	}

	public int getRowCount() {
		return m_rowCount;
	}

	public int getBoCount() {
		return m_dcs.length;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException for a boIndex outside 0..getBoCount()-1.
	 */
	public DataContainerInterface[] getColDataContainerInterface(int boIndex) {
		return m_dcs[boIndex];
	}
}

package com.ai.appframe2.web.RowSetXml;

/**
 * One row of a row set: its state, its columns and the row sets nested under it.
 */
public interface RowInterface {

	/**
	 * Only the first letter is read: N, M or D. Anything else, or null, is an unchanged row.
	 */
	public String getSts();

	public ColInterface[] getCols();

	public RowSetInterface[] getRowSets();

	public boolean addCol(ColInterface col);

	public boolean addRowSet(RowSetInterface rowset);

	/** The text of the named column, matched without regard to case. */
	public String getColText(String colName);
}

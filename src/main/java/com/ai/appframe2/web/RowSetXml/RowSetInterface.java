package com.ai.appframe2.web.RowSetXml;

/**
 * A posted row set: the business object(s) it names and its rows.
 */
public interface RowSetInterface {

	public String getName();

	/**
	 * Comma-separated business object names or field type set aliases. May be empty.
	 */
	public String getFullName();

	public RowInterface[] getRows();

	public boolean addRow(RowInterface row);
}

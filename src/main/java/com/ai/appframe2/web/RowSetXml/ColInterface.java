package com.ai.appframe2.web.RowSetXml;

/**
 * One column of a row: its name, new value (ID) and old value (OldID).
 */
public interface ColInterface {

	public String getName();

	public String getID();

	/**
	 * May be null. HttpUtil then takes ID as the old value too.
	 */
	public String getOldID();
}

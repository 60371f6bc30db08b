package com.ai.appframe2.common;

/**
 * A row whose values are read and written by property name.
 */
public interface DataStructInterface extends AIDataBase {
	/**
	 * Changes the current value only; getOldObj keeps the value from the read or last save.
	 */
	public void set(String name, Object value);

	public String getAsString(String name);

	/** The value the property had when the row was read or last saved. */
	public Object getOldObj(String name);

	public String[] getPropertyNames();

	/** Whether the row's type declares the property. */
	public boolean hasPropertyName(String name);

	/** Whether the property holds a value, old or new. */
	public boolean hasProperty(String name);
}

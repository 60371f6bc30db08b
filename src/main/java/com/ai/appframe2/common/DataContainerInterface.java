package com.ai.appframe2.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of a business object: its type, its old and new values, and its state (new, modified or
 * deleted) as the data store reads them when saving.
 */
public interface DataContainerInterface extends DataStructInterface {
	public ObjectType getObjectType();

	public boolean isNew();

	public boolean isModified();

	public boolean isDeleted();

	public void delete();

	/** Takes the new values as the old ones and clears the state; called after a save. */
	public void setStsToOld();

	/** Every value held, new ones over old ones. */
	public Map getProperties();

	/** The values changed since the row was read. */
	public Map getNewProperties();

	/** The key properties with their current values. */
	public HashMap getKeyProperties();

	public String[] getKeyPropertyNames();

	/** The data type name of a property, such as "Long", "String" or "DateTime". */
	public String getPropertyType(String name);

	/** The table the row is saved into; the type's table unless replaced. */
	public String getTableName();

	public void replaceTableName(String tableName);
}

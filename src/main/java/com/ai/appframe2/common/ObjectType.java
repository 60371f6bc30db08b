package com.ai.appframe2.common;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A business object type: its table (getMapingEnty, possibly a {LOGICAL} sub-table name), its
 * properties with their columns and data types, and its keys.
 */
public interface ObjectType extends Serializable {
	public String getName();

	public String getFullName();

	public String getMapingEnty();

	/** The property of the given name, or null when the type has none. */
	public Property getProperty(String name);

	public boolean hasProperty(String name);

	/** Property names in the order the definition gives them. */
	public String[] getPropertyNames();

	/** Key property name to its Property. */
	public HashMap getKeyProperties();

	/**
	 * One property: its kind (getType: "PK", "COL" or "VIRTUAL" for a value not stored in the
	 * table), column name and data type name.
	 */
	public static class Property implements Serializable {
		/**
		 * All fields are final and set only in the constructor, so a Property does not change once
		 * built.
		 */
		private final String name;
		private final String type;
		private final String colName;
		private final String dataType;

		public Property(String name, String type, String colName, String dataType) {
			this.name = name;
			this.type = type;
			this.colName = colName;
			this.dataType = dataType;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getMapingColName() {
			return colName;
		}

		/**
		 * A type name string, not a class; DataType.getJavaClass turns such names into classes.
		 */
		public String getJavaDataType() {
			return dataType;
		}
	}
}

package com.ai.appframe2.bo;

import com.ai.appframe2.common.ObjectType;

import java.util.HashMap;

/**
 * The type of rows that are not a table's, such as the rows of a plain SQL query: no table, no
 * declared properties, no keys. Such rows cannot be saved.
 */
public class ObjectTypeNull implements ObjectType {
	/**
	 * One shared instance; DataContainer tests for the class with instanceof.
	 */
	private static final ObjectTypeNull S_INSTANCE = new ObjectTypeNull();

	public static ObjectTypeNull getInstance() {
		return S_INSTANCE;
	}

	public String getName() {
		return "ObjectTypeNull";
	}

	public String getFullName() {
		return getClass().getName();
	}

	public String getMapingEnty() {
		// No table, so such rows have nowhere to be saved.
		return null;
	}

	public Property getProperty(String name) {
		return null;
	}

	public boolean hasProperty(String name) {
		return false;
	}

	public String[] getPropertyNames() {
		return new String[0];
	}

	public HashMap getKeyProperties() {
		// A fresh empty map each call.
		return new HashMap();
	}
}

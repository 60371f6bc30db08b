package com.ai.appframe2.common;

/**
 * Hands out business object types by their full name.
 */
public interface ObjectTypeFactory {
	/**
	 * boName is the full name, as getFullName of the returned type gives it.
	 */
	public ObjectType getInstance(String boName) throws AIException;
}

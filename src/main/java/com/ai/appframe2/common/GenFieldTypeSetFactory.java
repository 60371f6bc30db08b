/*
 * Declares lookups of a GenFieldTypeSet by class name or alias name.
 */
package com.ai.appframe2.common;

public interface GenFieldTypeSetFactory {
	public GenFieldTypeSet getGenFieldTypeSet(String fieldTypeSetClassName);

	public GenFieldTypeSet getGenFieldTypeSetByAliasName(String typeAliasName);
}

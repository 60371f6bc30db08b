/*
 * Describes a business object attribute by its object name and attribute, joined with '$' into a
 * full name.
 */
package com.ai.appframe2.set;

/**
 * BOAction对象
 * 主要包括business object的name，和attr，以及获得全名。
 */
public interface ActBODB {

    public final static char ACTBO_SPLIT_CHAR = '$';

    public String getName();

    public String toString();

    public String getAttr();

    public String getAttrFullName();

    public ActBODB clones();
}

/*
 * setName, setMaxLength and setDecimal return boolean, while setJavaDataType returns nothing.
 * Length and decimal are passed and returned as strings, not numbers.
 */
package com.ai.appframe2.set;

/**
 * 字段的数据类型：名字、最大位数、小数位数和对应的Java类型
 */
public interface DataTypeDB {
	public boolean setName(String aName);

	public String getName();

	public String getJavaDataType();

	public void setJavaDataType(String aJavaDataType);

	public String toXmlString();

	public boolean setMaxLength(String aMaxLen);

	public String getMaxLength();

	public String getDecimal();

	public boolean setDecimal(String aDec);

	public DataTypeDB clones();
}

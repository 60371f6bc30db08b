/*
 * Declares one operator parameter: a name and a value whose setters report success as a boolean, a
 * type, and the business object command and argument it maps to, each with a remark.
 */
package com.ai.appframe2.set;

/**
 * 操作的一个参数
 */
public interface OpParameterDB {
	public boolean setName(String aName);

	public boolean setValue(String aValue);

	public String getName();

	public String getValue();

	public String getType();

	public void setType(String aType);

	public String getBOCommandName();

	public void setBOCommandName(String aName);

	public String getBOArgName();

	public void setBOArgName(String aName);

	public String getBOCommandReamrk();

	public String getBOArgRemark();

	public void setBOCommandReamrk(String aRemark);

	public void setBOArgRemark(String aRemark);
}

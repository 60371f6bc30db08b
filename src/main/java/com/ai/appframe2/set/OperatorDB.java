/*
 * Declares an operator on a field type set: name, title, type, action, jump target, enabled and
 * row-set flags, and the business object and operation behind it. It also holds an indexed list of
 * OpParameterDB parameters that can be replaced, added to or removed by object, name or index.
 */
package com.ai.appframe2.set;

/**
 * 字段类型集上的一个操作及其参数
 */
public interface OperatorDB {
	public boolean setName(String aName);

	public String getJumpModel();

	public String getJumpView();

	public void setJumpView(String aViewName);

	public void setJumpModel(String aModel);

	public boolean setTitle(String aTitle);

	public boolean setParameters(OpParameterDB[] aPa);

	/**
	 * With no imports, EditType here is the type of that name in com.ai.appframe2.set, not the XML
	 * element class in the FieldTypeSetXml package.
	 */
	public boolean setDefaultEditType(EditType aType);

	public boolean setParameter(int aIndex, OpParameterDB aPa);

	public boolean addParameter(OpParameterDB aPa);

	public boolean addParameter(String aPName, String aPValue, String aType, String aCommand, String aArg,
			String aArgRemark, String aComRemark);

	public boolean removeParameter(OpParameterDB aPa);

	public boolean removeParameter(String aName);

	public boolean removeParameter(int aIndex);

	public boolean cleraParameter();

	public String getName();

	public String getTitle();

	public OpParameterDB getParameters(int aIndex);

	public OpParameterDB[] getParameters();

	public EditType getDefaultEditType();

	public String getType();

	public String getAction();

	public void setType(String aType);

	public void setAction(String aAction);

	public boolean getIsEnabled();

	public void setIsEnabled(boolean aFlag);

	public int getParameterCount();

	public String getBOName();

	public String getBOOPName();

	public void setBOName(String aName);

	public void setBOOPName(String aName);

	public boolean isRowSetAction();

	public void setIsRowSetAction(boolean aRowSetActionFlag);
}

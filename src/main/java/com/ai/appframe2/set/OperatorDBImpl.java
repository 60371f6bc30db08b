/*
 * Describes one operator: name, title, type, action, business-object names, jump model and view,
 * enabled and row-set flags, a default edit type and an array of OpParameterDB. The parameter
 * array is never edited in place. Each change copies it into an ArrayList, edits the copy and
 * stores a new array from toArray, so an array returned earlier by getParameters keeps its old
 * contents. Most edit methods return false when the array is null or empty; addParameter instead
 * starts from an empty list. Fields start null or false, since nothing sets them at construction.
 */
package com.ai.appframe2.set;

public class OperatorDBImpl implements OperatorDB {
	private String name;
	private String title;
	private OpParameterDB[] opParameterArray;
	private EditType defaultEditType;

	private String type;
	private String action;

	private String boName;
	private String boOpName;

	private boolean isEnabled;

	private boolean isRowSetAction;

	private String jumpModel; // operator's jump model
	private String jumpView; // operator's jump view

	public boolean setName(String aName) {
		this.name = aName;
		return true;
	}

	public String getJumpModel() {
		return jumpModel;
	}

	public String getJumpView() {
		return jumpView;
	}

	public void setJumpView(String aViewName) {
		this.jumpView = aViewName;
	}

	public void setJumpModel(String aModel) {
		this.jumpModel = aModel;
	}

	public boolean setTitle(String aTitle) {
		this.title = aTitle;
		return true;
	}

	public boolean setParameters(OpParameterDB[] aPa) {
		this.opParameterArray = aPa;
		return true;
	}

	public boolean setDefaultEditType(EditType aType) {
		this.defaultEditType = aType;
		return true;
	}

	/**
	 * Replaces in place without changing the length; with three parameters, setParameter(1, p)
	 * swaps the second. An index outside the array throws from ArrayList.set.
	 */
	public boolean setParameter(int aIndex, OpParameterDB aPa) {
		if (this.opParameterArray == null || this.opParameterArray.length == 0)
			return false;

		java.util.ArrayList tmpList = new java.util.ArrayList(java.util.Arrays
				.asList(this.opParameterArray));
		tmpList.set(aIndex, aPa);
		opParameterArray = (OpParameterDB[]) tmpList
				.toArray(new OpParameterDB[0]);
		return true;
	}

	/**
	 * Appends at the end; starting from a null array the result has length 1.
	 */
	public boolean addParameter(OpParameterDB aPa) {
		java.util.ArrayList tmpList = null;
		if (this.opParameterArray != null && this.opParameterArray.length != 0) {
			tmpList = new java.util.ArrayList(java.util.Arrays
					.asList(this.opParameterArray));
		} else {
			tmpList = new java.util.ArrayList();
		}
		tmpList.add(aPa);
		opParameterArray = (OpParameterDB[]) tmpList
				.toArray(new OpParameterDB[0]);
		return true;
	}

	/**
	 * Arguments are passed to OpParameterDBImpl in its constructor order: name, value, type,
	 * command, argument, argument remark, command remark.
	 */
	public boolean addParameter(String aPName, String aPValue,
			String aType, String aCommand, String aArg,
			String aArgRemark, String aComRemark) {
		java.util.ArrayList tmpList = null;
		if (this.opParameterArray != null && this.opParameterArray.length != 0) {
			tmpList = new java.util.ArrayList(java.util.Arrays
					.asList(this.opParameterArray));
		} else {
			tmpList = new java.util.ArrayList();
		}
		tmpList.add(new OpParameterDBImpl(aPName, aPValue
				, aType, aCommand,aArg,aArgRemark,aComRemark));
		opParameterArray = (OpParameterDB[]) tmpList
				.toArray(new OpParameterDB[0]);
		return true;
	}

	/**
	 * Removes the first element equal to aPa; OpParameterDBImpl defines no equals, so for it only
	 * the same instance matches. Returns true even when nothing matched.
	 */
	public boolean removeParameter(OpParameterDB aPa) {
		if (this.opParameterArray == null || this.opParameterArray.length == 0)
			return false;
		java.util.ArrayList tmpList = new java.util.ArrayList(java.util.Arrays
				.asList(this.opParameterArray));
		tmpList.remove(aPa);
		this.opParameterArray = (OpParameterDB[]) tmpList
				.toArray(new OpParameterDB[0]);
		return true;

	}

	public boolean removeParameter(String aName) {
		return true;
	}

	/**
	 * Because aIndex is an int, List.remove(int) runs rather than remove(Object), and later
	 * parameters shift down.
	 */
	public boolean removeParameter(int aIndex) {
		if (this.opParameterArray == null || this.opParameterArray.length == 0)
			return false;
		java.util.ArrayList tmpList = new java.util.ArrayList(java.util.Arrays
				.asList(this.opParameterArray));
		tmpList.remove(aIndex);
		this.opParameterArray = (OpParameterDB[]) tmpList
				.toArray(new OpParameterDB[0]);
		return true;

	}

	/**
	 * Leaves an empty array rather than null, so getParameterCount then returns 0 and a second
	 * call returns false.
	 */
	public boolean cleraParameter() {
		if (this.opParameterArray == null || this.opParameterArray.length == 0)
			return false;
		java.util.ArrayList tmpList = new java.util.ArrayList(java.util.Arrays
				.asList(this.opParameterArray));
		tmpList.clear();
		this.opParameterArray = (OpParameterDB[]) tmpList
				.toArray(new OpParameterDB[0]);
		return true;

	}

	public String getName() {
		return this.name;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns null for a missing array or an out-of-range index instead of throwing.
	 */
	public OpParameterDB getParameters(int aIndex) {
		if (this.opParameterArray == null || this.opParameterArray.length == 0)
			return null;

		if (aIndex < 0 || aIndex >= this.opParameterArray.length)
			return null;

		return this.opParameterArray[aIndex];
	}

	/**
	 * Returns the stored array itself, which is null until parameters are set or added.
	 */
	public OpParameterDB[] getParameters() {
		return this.opParameterArray;
	}

	public EditType getDefaultEditType() {
		return this.defaultEditType;
	}

	public String getType() {
		return this.type;
	}

	public String getAction() {
		return this.action;
	}

	public void setType(String aType) {
		this.type = aType;
	}

	public void setAction(String aAction) {
		this.action = aAction;
	}

	public boolean getIsEnabled() {
		return this.isEnabled;
	}

	public void setIsEnabled(boolean aFlag) {
		this.isEnabled = aFlag;
	}

	public int getParameterCount() {
		if (this.opParameterArray == null)
			return 0;
		else
			return this.opParameterArray.length;
	}

	/**
	 * Returns the name, which is null until setName is called.
	 */
	public String toString() {
		return this.getName();
	}

	public String getBOName() {
		return this.boName;
	}

	public String getBOOPName() {
		return this.boOpName;
	}

	public void setBOName(String aName) {
		this.boName = aName;
	}

	public void setBOOPName(String aName) {
		this.boOpName = aName;
	}

    public boolean isRowSetAction() {
        return isRowSetAction;
    }

    public void setIsRowSetAction(boolean aRowSetActionFlag)
    {
        this.isRowSetAction = aRowSetActionFlag;
    }

}

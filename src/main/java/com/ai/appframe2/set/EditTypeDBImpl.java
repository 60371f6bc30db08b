/*
 * Mutable edit type filled from set-file data. The name is never null, whereas the check and
 * uncheck values may be set to null.
 */
package com.ai.appframe2.set;

public class EditTypeDBImpl implements EditType {
	private String name = "";
	private String checkValue = "";
	private String unCheckValue = "";

	public EditTypeDBImpl() {
	}

	public EditTypeDBImpl(String aName) {
		setName(aName);
	}

	public void setName(String aName) {
		// Null becomes "", so getName, toString and isDBHtml never see null.
		this.name = (aName == null) ? "" : aName;
	}

	public String getName() {
		return name;
	}

	public void setCheckValue(String aValue) {
		// Unlike setName, null is stored as given.
		this.checkValue = aValue;
	}

	public String getCheckValue() {
		return checkValue;
	}

	public void setUnCheckValue(String aValue) {
		this.unCheckValue = aValue;
	}

	public String getUnCheckValue() {
		return unCheckValue;
	}

	public boolean isDBHtml() {
		return GenFieldTypeSetImpl.EDIT_TYPE_DBHtml.equalsIgnoreCase(name);
	}

	public String toString() {
		return name;
	}
}

/*
 * Holds the settings of one list data source: a name, a display attribute name, dynamic and
 * refer-to-display flags, an int type, a null-option flag with its id, and an ordered list of
 * parameters. Each parameter is a four-element ArrayList holding name, type, value and remark at
 * positions 0 to 3, and the index-based getters and setters read and write those positions.
 * Parameter names are kept unique ignoring case: addPara refuses a repeat, setPara overwrites the
 * first match or adds one when asked, and removePara(String) drops the first match. setParaList
 * rebuilds the list by feeding a copy of the given rows through addPara.
 */
package com.ai.appframe2.set;

import java.util.ArrayList;

public class ListDataSourceDBImpl implements ListDataSourceDB {
	private String name = "";
	private String disAttrName = "";
	private boolean isDynamic;
	private boolean isReferToDis;
	/**
	 * Each row is an ArrayList of [name, type, value, remark]; getParaList returns this same list,
	 * so a caller's changes to it show up here.
	 */
	private ArrayList paraList = new ArrayList();
	private ArrayList paraRemarkList = new ArrayList();
	private int type = 0;
	private boolean hasNull = false;
	private String nullID = "";

	public ListDataSourceDBImpl() {
	}

	public ListDataSourceDBImpl(String aName, boolean aDynamicFlag,
			boolean aReferToDisFlag) {
		// Passes a null parameter list, which setParaList turns into an empty list.
		this(aName, aDynamicFlag, aReferToDisFlag, null);
	}
	
	public int getType() {
		return type;
	}

	public void setType(int aType) {
		this.type = aType;
	}

	/**
	 * Unlike setName, the name is stored as given here, so a null name stays null.
	 */
	public ListDataSourceDBImpl(String aName, boolean aDynamicFlag,
			boolean aReferToDisFlag, ArrayList aParaList) {
		this.name = aName;
		this.isDynamic = aDynamicFlag;
		this.isReferToDis = aReferToDisFlag;
		this.setParaList(aParaList);
	}

	public void setName(String aName) {
		// Null is stored as "", so getName returns non-null after this setter.
		this.name = aName == null ? "" : aName;
	}

	public void setIsDynamic(boolean aFlag) {
		this.isDynamic = aFlag;
	}

	public String getName() {
		return name;
	}

	public String getDisAttrName() {
		return this.disAttrName;
	}

	public void setDisAttrName(String aName) {
		this.disAttrName = aName == null ? "" : aName;
	}

	public boolean isReferToDis() {
		return isReferToDis;
	}

	public void setIsReferToDis(boolean aFlag) {
		this.isReferToDis = aFlag;
	}

	public boolean getIsDynamic() {
		return isDynamic;
	}

	public int getParaCount() {
		if (this.paraList != null)
			return this.paraList.size();
		else
			return 0;
	}

	/**
	 * Returns slot 0 of the row as text, or "" when the row or slot is null; an index outside 0 to
	 * getParaCount()-1 throws from ArrayList.get.
	 */
	public String getParaName(int i) {
		if (this.paraList.get(i) != null)
			if (((ArrayList) paraList.get(i)).get(0) != null)
				return ((ArrayList) paraList.get(i)).get(0).toString();
			else
				return "";
		else
			return "";
	}

	/**
	 * Same pattern as getParaName, reading slot 1; getParaValue and getParaRemark read slots 2 and
	 * 3.
	 */
	public String getParaType(int i) {
		if (this.paraList.get(i) != null)
			if (((ArrayList) this.paraList.get(i)).get(1) != null)
				return ((ArrayList) this.paraList.get(i)).get(1).toString();
			else
				return "";
		else
			return "";
	}

	public String getParaValue(int i) {
		if (this.paraList.get(i) != null)
			if (((ArrayList) this.paraList.get(i)).get(2) != null)
				return ((ArrayList) this.paraList.get(i)).get(2).toString();
			else
				return "";
		else
			return "";
	}

	public String getParaRemark(int i) {
		if (this.paraList.get(i) != null)
			if (((ArrayList) this.paraList.get(i)).get(3) != null)
				return ((ArrayList) this.paraList.get(i)).get(3).toString();
			else
				return "";
		else
			return "";
	}

	/**
	 * Scans every row comparing names ignoring case; with "CODE" present, addPara("code", ...)
	 * returns false and adds nothing. The new row is built in the order name, type, value, remark
	 * so it matches the slot getters.
	 */
	public boolean addPara(String aName, String aType, String aValue,
			String aRemark) {
		boolean aFlag = false;
		for (int i = 0; i < this.paraList.size(); i++) {
			if (((ArrayList) this.paraList.get(i)).get(0).toString()
					.equalsIgnoreCase(aName))
				aFlag = true;
		}
		if (aFlag) {
			return false;
		} else {
			ArrayList<String> tmpP = new ArrayList<String>();
			tmpP.add(aName);
			tmpP.add(aType);
			tmpP.add(aValue);
			tmpP.add(aRemark);
			this.paraList.add(tmpP);
			return true;
		}
	}

	/**
	 * Later rows shift down by one; returns true on success, and an out-of-range index throws.
	 */
	public boolean removePara(int aIndex) {
		this.paraList.remove(aIndex);
		return true;
	}

	public boolean removePara(String aName) {
		for (int i = 0; i < this.paraList.size(); i++) {
			if (((ArrayList) this.paraList.get(i)).get(0).toString()
					.equalsIgnoreCase(aName)) {
				// Returns right after the first case-insensitive match, so only one row is
				// removed.
				this.paraList.remove(i);
				return true;
			}
		}

		return false;
	}

	public boolean removeAllPara() {
		this.paraList.clear();
		return true;
	}

	/**
	 * No uniqueness check is made here, so renaming can leave two rows whose names are equal
	 * ignoring case.
	 */
	public void setParaName(int aIndex, String aName) {
		ArrayList currPara = (ArrayList) this.paraList.get(aIndex);
		if (currPara != null)
			currPara.set(0, aName);
	}

	public void setParaType(int aIndex, String aType) {
		ArrayList currPara = (ArrayList) this.paraList.get(aIndex);
		if (currPara != null)
			currPara.set(1, aType);
	}

	public void setParaValue(int aIndex, String aValue) {
		ArrayList currPara = (ArrayList) this.paraList.get(aIndex);
		if (currPara != null)
			currPara.set(2, aValue);
	}

	public void setParaRemark(int aIndex, String aRemark) {
		ArrayList currPara = (ArrayList) this.paraList.get(aIndex);
		if (currPara != null)
			currPara.set(3, aRemark);
	}

	/**
	 * The break leaves i at the matching row; with rows [A, B], setPara("b", ...) stops at i = 1
	 * and overwrites all four slots, changing the stored name to "b".
	 */
	public boolean setPara(String aName, String aType, String aValue,
			String aRemark, boolean isCreate) {
		boolean isExist = false;
		int i = 0;
		for (i = 0; i < this.paraList.size(); i++) {
			if (((ArrayList) this.paraList.get(i)).get(0).toString()
					.equalsIgnoreCase(aName)) {
				isExist = true;
				break;
			}
		}
		if (isExist) {
			ArrayList tmpA = (ArrayList) this.paraList.get(i);
			tmpA.set(0, aName);
			tmpA.set(1, aType);
			tmpA.set(2, aValue);
			tmpA.set(3, aRemark);
			this.paraList.set(i, tmpA);
			return true;
		} else {
			// When no row matches, isCreate true defers to addPara, which succeeds because the
			// scan found no match; isCreate false changes nothing and returns false.
			if (isCreate)
				return this.addPara(aName, aType, aValue, aRemark);
			else
				return false;
		}
	}

	public ArrayList getParaList() {
		return paraList;
	}

	/**
	 * The copy matters when the caller passes getParaList() itself: without it removeAllPara would
	 * empty the source before it is read. Null slots become "", a row shorter than four gets an
	 * empty remark, and rows whose names repeat an earlier one are dropped by addPara.
	 */
	public boolean setParaList(ArrayList aParaList) {
		if (aParaList != null) {
			aParaList = new ArrayList(aParaList);
			removeAllPara();
			for (int i = 0; i < aParaList.size(); i++) {
				ArrayList p = (ArrayList) aParaList.get(i);
				String sRemark = "";
				if (p.size() >= 4) {
					sRemark = p.get(3) == null ? "" : p.get(3).toString();
				}
				addPara(p.get(0) == null ? "" : p.get(0).toString(), p.get(1) == null ? "" : p.get(1).toString(), p.get(2) == null ? "" : p.get(2).toString(), sRemark);
			}
			return true;
		} else {
			// A null argument empties the list, and the method still returns true.
			paraList.clear();
		}
		return true;
	}

	public boolean hasNull() {
		return hasNull;
	}

	public String getNullID() {
		return nullID;
	}

	public void setHasNull(boolean aFlag) {
		this.hasNull = aFlag;
	}

	public void setNullID(String aNullID) {
		// Unlike setName, null is stored as given here.
		this.nullID = aNullID;
	}
	
	public ListDataSourceDB clones() {
		ListDataSourceDBImpl reObj = new ListDataSourceDBImpl();
		return reObj;
	}
	
	public static void main(String[] args){
		boolean b = false;
		System.out.println(b+"");
	}
}

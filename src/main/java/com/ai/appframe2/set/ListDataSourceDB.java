/*
 * Declares the editable view of a field's list data source: its name, type, dynamic and null-entry
 * flags, and the attribute it displays. It also holds a list of parameters, each with a name,
 * type, value and remark.
 */
package com.ai.appframe2.set;

import java.util.ArrayList;

/**
 * 字段引用的下拉数据源(.ds)及其参数；type为0时由页面头部的SELECT输出
 */
public interface ListDataSourceDB {
	public int getType();

	public void setType(int aType);

	public void setName(String aName);

	public void setIsDynamic(boolean aFlag);

	public String getName();

	public String getDisAttrName();

	public void setDisAttrName(String aName);

	public boolean isReferToDis();

	public void setIsReferToDis(boolean aFlag);

	public boolean getIsDynamic();

	/**
	 * Parameters are addressed by position from 0 to getParaCount() minus one, or by name for
	 * removal and setPara.
	 */
	public int getParaCount();

	public String getParaName(int i);

	public String getParaType(int i);

	public String getParaValue(int i);

	public String getParaRemark(int i);

	public boolean addPara(String aName, String aType, String aValue, String aRemark);

	public boolean removePara(int aIndex);

	public boolean removePara(String aName);

	public boolean removeAllPara();

	public void setParaName(int aIndex, String aName);

	public void setParaType(int aIndex, String aType);

	public void setParaValue(int aIndex, String aValue);

	public void setParaRemark(int aIndex, String aRemark);

	public boolean setPara(String aName, String aType, String aValue, String aRemark, boolean isCreate);

	public ArrayList getParaList();

	public boolean setParaList(ArrayList aParaList);

	public boolean hasNull();

	public String getNullID();

	public void setHasNull(boolean aFlag);

	public void setNullID(String aNullID);

	/**
	 * Declared to return this interface type rather than Object, so callers need no cast.
	 */
	public ListDataSourceDB clones();
}

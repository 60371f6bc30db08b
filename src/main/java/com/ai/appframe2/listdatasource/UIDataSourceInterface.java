/*
 * Declares one list data source definition to read, plus two calls that run it. Several
 * index-based getters are read alongside a length or count getter. getTextAttr(i) goes with
 * getTextAttrLength(). The option text, value and group getters go with getOptListLength(). The
 * parameter name, type and remark getters go with getParaCount(). executeFunction and
 * executeService take the call's parameters as a HashMap and return whatever the invoked code
 * gives back.
 */
package com.ai.appframe2.listdatasource;

import com.ai.appframe2.listdatasource.xml.DataSet;

import java.util.HashMap;

/**
 * 一个下拉数据源(.ds)的定义：显示方式、缓存标志、数据集类型及其取数设置、参数，
 * 以及FUNCTION/SERVICE类型的调用
 */
public interface UIDataSourceInterface {
	public int getIndex();
	public String getName();
	public String getDisplayType();
	public String getCacheFlag();
	public DataSet getDataSet();
	public String getDataSetType();
	public String getSqlString();
	public String getDataSource();
	public String getPackageName();
	public String getBOName();
	public String getCondition();
	public String getValueAttr();
	public int getTextAttrLength();
	public String getTextAttr(int aIndex);
	public String getGroupAttr();
	public int getOptListLength();
	public String getOptListText(int aIndex);
	public boolean IsStatic();
	/**
	 * Finds an option's text by its value rather than its position. getOriginalOptListText offers
	 * the same two forms.
	 */
	public String getOptListText(String aValue);
	public String getOptListValue(int aIndex);
	public String getOptListGroup(int aIndex);
	public String getI18nRes();
	public String getOriginalOptListText(String aValue);
	public String getOriginalOptListText(int aIndex);
	public int getParaCount();
	public String getParaName(int aIndex);
	public String getParaDataType(int aIndex);
	public String getParaRemark(int aIndex);
	public String getClassName();
	public String getFunctionName();
	public Object executeFunction(HashMap parameters) throws Exception;
	public Object executeService(HashMap parameters) throws Exception;
	public boolean save();
}

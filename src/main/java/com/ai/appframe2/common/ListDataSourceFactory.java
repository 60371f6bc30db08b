/*
 * Declares the registry of list data sources by name and the rendering of their options. Dynamic
 * output is built from ListSourcePara parameters, and static output from a HashMap of parameters
 * or a ready object, either as a whole element or as bare options written to a Writer.
 */
package com.ai.appframe2.common;

import com.ai.appframe2.listdatasource.UIDataSourceInterface;

import java.io.Writer;
import java.util.HashMap;

/**
 * 下拉数据源工厂(SessionManager.getListSrcFactory())：取数据源定义、取数据，
 * 输出为客户端的SELECT XML或HTML的option
 */
public interface ListDataSourceFactory {
	public void removeCacheList();

	public String[] getUIDataSrcNames();

	public void addUIDataSrc(String aName);

	public int getUIDataSrcLength();

	public ListDataSourceInterface getListDataSource(String aDataSrcName);

	public UIDataSourceInterface getUIDataSrc(String aDataSrcName);

	public String getDynamicOutput(String aDataSrcName, String aName, String aTitle, ListSourcePara[] aPara);

	/**
	 * The six-argument form adds a null flag and a null id to the dynamic output.
	 */
	public String getDynamicOutput(String aDataSrcName, String aNullFlag, String aNullID, String aName, String aTitle,
			ListSourcePara[] aPara);

	public Object getDataSourceObject(String aDataSrcName, HashMap aParaList) throws Exception;

	/**
	 * Each static form can add an empty choice through hasNull, using nullID and nullText as its
	 * value and text.
	 */
	public String getStaticOutput(String aDataSrcName, String aName, String aTitle, HashMap aParaList, boolean hasNull,
			String nullID, String nullText) throws Exception;

	public String getHTMLOutput(String aDataSrcName, String aName, String aTitle, HashMap aParaList, boolean hasNull,
			String nullID, String nullText) throws Exception;

	public String getStaticOutputByObj(String aDataSrcName, String aName, String aTitle, Object obj, boolean hasNull,
			String nullID, String nullText) throws Exception;

	public void getStaticOutputOptionsByObj(Writer writer, String aDataSrcName, Object obj, boolean hasNull,
			String nullID, String nullText) throws Exception;

	public void getStaticOutputOptions(Writer writer, String aDataSrcName, HashMap aParaList, boolean hasNull,
			String nullID, String nullText) throws Exception;
}

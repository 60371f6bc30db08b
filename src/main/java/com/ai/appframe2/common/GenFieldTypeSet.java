/*
 * Declares how a field type set is written out: as client XML of rows and of their field
 * definitions, as HTML tables for a DBGrid, and as TXT and Excel exports. Rows come in as one
 * AIDataBase, an array of them, a JDBC ResultSet, an AIResult, or a condition with parameters and
 * a start-end range. The caller supplies the Writer or stream for each output.
 */
package com.ai.appframe2.common;

import com.ai.appframe2.util.AIExcelWriter;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

/**
 * 按字段类型集输出数据：客户端XML(BOLCKDATA)、DBGrid的HTML、Excel和TXT
 */
public interface GenFieldTypeSet {
	/**
	 * Custom list sources come in three shapes: rows with the names of their id and text fields, a
	 * HashMap, or a String. clearCustomListSource is the matching clear.
	 */
	public void setCustomListSource(String aLSName, AIDataBase[] aDt, String aIDField, String aTextField);

	public void setCustomListSource(String aLSName, HashMap aLSData);

	public void setCustomListSource(String aLSName, String aLSDate);

	public void clearCustomListSource();

	public void getDefineString(Writer writer, String[] cols, boolean isGenChild) throws Exception;

	public void toString(Writer writer, AIDataBase[] aDataList, String[] attrNames) throws Exception;

	public void toString(Writer writer, AIDataBase aData, String[] attrNames) throws Exception;

	public void toString(Writer writer, ResultSet aResultSet, String[] attrNames) throws Exception;

	/**
	 * This form takes a condition with a parameter map, a start and end row and the isShowFK flag
	 * instead of ready rows; getRowSetString repeats the same four input forms.
	 */
	public void toString(Writer writer, String aCondition, HashMap aConList, String[] attrNames, int aStart, int aEnd,
			boolean isShowFK) throws Exception;

	public void getHeaderString(Writer writer) throws Exception;

	public HashMap getHeaderString(Writer writer, String[] pAttrNames) throws Exception;

	public void getFieldTypeSetString(Writer writer, String[] attrNames, DBGridInterface aGridInterface,
			boolean isGenChild) throws Exception;

	public void getFieldTypeSetString(Writer writer, String[] attrNames, boolean isGenChild) throws Exception;

	public void getRowSetAsHTMLTableStr(Writer writer, DBGridInterface aGridInterface, ResultSet aResultSet,
			String[] attrNames) throws Exception;

	public void getRowSetAsHTMLTableStr(Writer writer, DBGridInterface aGridInterface, AIDataBase[] aDataList,
			String[] attrNames) throws Exception;

	public void getRowSetAsHTMLTableStr(Writer writer, DBGridInterface aGridInterface, AIResult aDataList,
			String[] attrNames) throws Exception;

	public void getRowSetAsHTMLTableStr(Writer writer, String[] totalNames, HashMap aColWidths,
			AIDataBase[] aDataContainerList, String[] attrNames) throws Exception;

	/**
	 * Its List result has the type that the TXT and Excel exports take as showColsArray, alongside
	 * a HashMap of titles.
	 */
	public List getShowCols(DBGridInterface aGridInterface, String[] attrNames) throws Exception;

	public void getRowSetAsTXT(Writer awriter, DBGridInterface aGridInterface, AIResult aDataList, String[] attrNames,
			HashMap title_map, List showColsArray, boolean showTitle) throws Exception;

	/**
	 * Excel comes in three ways: as text through a Writer with an endOfFile flag, as binary
	 * through an AIExcelWriter, or straight to an OutputStream.
	 */
	public void getRowSetAsExcelByVM(Writer awriter, DBGridInterface aGridInterface, AIResult aDataList,
			String[] attrNames, HashMap title_map, List showColsArray, boolean endOfFile) throws Exception;

	public void getRowSetAsExcelBinary(AIExcelWriter excelWriter, DBGridInterface aGridInterface, AIResult aDataList,
			String[] attrNames, HashMap title_map, List showColsArray) throws Exception;

	public void getRowSetAsExcel(OutputStream aOutputStream, DBGridInterface aGridInterface, AIResult aDataList,
			String[] attrNames, HashMap title_map, List showColsArray) throws Exception;

	public void getRowSetString(Writer writer, AIDataBase aData, String[] attrNames) throws Exception;

	public void getRowSetString(Writer writer, AIDataBase[] aDataList, String[] attrNames) throws Exception;

	public void getRowSetString(Writer writer, ResultSet aResultSet, String[] attrNames) throws Exception;

	public void getRowSetString(Writer writer, String aCondition, HashMap aConList, String[] attrNames, int aStart,
			int aEnd, boolean isShowFK) throws Exception;
}

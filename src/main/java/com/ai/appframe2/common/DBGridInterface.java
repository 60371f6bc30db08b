/*
 * Extends the data-model contract with the state of one grid. Page turns, refreshes and exports
 * write to a stream the caller supplies. The other getters report the grid's layout, columns,
 * paging and client event settings.
 */
package com.ai.appframe2.common;

import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;

import javax.servlet.ServletRequest;

/**
 * A DBGrid as the field type set renderer reads it: its id, columns (getCols(type): 1 shown,
 * 2 hidden, 4 masked, 5 modifiable), titles, widths, totals, paging and client event handlers; and
 * as its servlet drives it: turn page, refresh, export to Excel and TXT.
 */
public interface DBGridInterface extends DBGFInterface {
	/**
	 * Writer methods take rendered text, while the two toExcel methods and toTXT write the
	 * exported bytes to the given OutputStream.
	 */
	public void turnPage(Writer writer, int pageIndex) throws Exception;
	public void toExcel(OutputStream aOutputStream) throws Exception;
	/**
	 * The second toExcel overload has the same parameters as toTXT: a page index, a title map and
	 * a per-page count.
	 */
	public void toExcel(OutputStream aOutputStream, int pageIndex, HashMap title_map, int eachCount) throws Exception;
	public void toTXT(OutputStream aOutputStream, int pageIndex, HashMap title_map, int eachCount) throws Exception;
	public void refreshByDefineQry(Writer writer, long qryid, ServletRequest request) throws Exception;
	public void refresh(Writer writer, ServletRequest request) throws Exception;
	public DefineQryInterface getDeDefineQry();
	public DBGridDataModelInterface getDBGridDataModel();

	/**
	 * These column getters take a field name and give that column's settings as strings.
	 */
	public String getColEditType(String fieldName);
	public String getColEditable(String fieldName);
	public String getColPrompt(String fieldName);
	public String getColTitle(String fieldName);
	public String[] getColTotals();
	public HashMap getColWidths();
	/**
	 * The argument is one of the column group codes listed for this interface above.
	 */
	public String[] getCols(int type);
	public int getCurrPage();
	public String getFootdisplay();
	public int getGridHeight();
	public String getGridTmpPercentWidth();
	public String getGridWidth();
	public String getHassubtitle();
	public String getOnafterturnpage();
	public String getOnbeforeturnpage();
	public String getOncellchange();
	public String getOncontextmenu();
	public String getOndbclick();
	public String getOndblink();
	public String getOnfocusout();
	public boolean getOnlyquery();
	public String getOnresize();
	public String getOnrowchange();
	public String getOnrowselected();
	public String getOntitledbclick();
	public String getOnvalchange();
	/**
	 * getPageCount, getRowCount and getCurrPage give the paging state as ints, unlike most
	 * settings here, which are strings.
	 */
	public int getPageCount();
	public int getRowCount();
	public int getRowHeight();
	public String getTableid();
	public String getTablesubtitle();
	public String getTabletitle();
	/**
	 * The grid as a whole reports editability as a boolean, while getColEditable gives each
	 * column's setting as a string.
	 */
	public boolean isGridEditable();
	public boolean isMultiSel();
	public boolean isRowSequence();
}

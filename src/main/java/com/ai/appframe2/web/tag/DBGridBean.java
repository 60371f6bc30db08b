/*
 * Holds the settings and paging state for one data grid tag: script handler strings, size values,
 * column lists, and per-column maps keyed by upper-cased field names. Setters fill the bean first.
 * Protected steps then build it up: initDataModelFromRequest loads the data model class,
 * fillShowCol or modifyShowColArray picks the columns, and dealSecurity splits them by a
 * QueryCondition. dealSecurity copies the shown and hidden lists, so it works on whatever columns
 * are present when it runs. free() puts the paging counters, most attributes and the column
 * collections back to their defaults so the bean can be used again.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.DefineQryInterface;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.set.FieldTypeDB;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.web.WebClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>抽象DBGrid标签Bean</p>
 */

public abstract class DBGridBean implements DBGridInterface
{

	/**
	 * Class-wide logger; setRowHeight logs bad row heights here and getBOAttrCols logs lookup
	 * failures.
	 */
	private static transient Log log = LogFactory.getLog(DBGridBean.class);

	/* 默认双击事件 */
	private String ondbclick;

	/* 行改变事件 */
	private String onrowchange;

	/* 单元改变事件 */
	private String onvalchange;

	/* 单格改变事件 */
	private String oncellchange;

	/* 快键菜单事件 */
	private String oncontextmenu;

	/* 超级链接事件 */
	private String ondblink;

	/* 转页前事件 */
	private String onbeforeturnpage;

	/* 转页后事件 */
	private String onafterturnpage;

	/* 行选择事件 */
	private String onrowselected;

	/* 键盘事件 */
	private String onkeyup;

	private String onkeydown;

	/* 调整大小事件 */
	private String onresize;

	/* 是否可编辑标志 */
	private String editable;

	/* 是否多选标志 */
	private String multiselect;

	/* 排序按钮标志 */
	private String rowsequence;

	/* 每页大小 */
	private int pagesize;

	/* 宽度 */
	private String width;

	/* 高度 */
	private int height;

	/* 行高 */
	private int rowHeight = 20;
	
	/* 数据源的显示默认值 */
	private String dsDefaultDisplayValue = "";

	/* 刷新标志 */
	private String needrefresh;

	/* 查询条件名 */
	private String conditionname;

	/* 查询条件参数名 */
	private String parametersname;

	/* 本次取出的主键值 */
	private long m_pk = -1;

	/**
	 * A second primary-key value kept apart from m_pk and reached only through getForExcelOutputPK
	 * and setForExcelOutputPK; -1 is its unset value.
	 */
	private long m_pk_forexceloutput = -1;//Excel导出时所需使用的pk

	/* 当前页号 */
	private int m_currPage = 1;

	/* 总页数 */
	private int m_pagecount = 1;

	/* 总行数 */
	private int m_rowcount = 0;

	/* 表ID */
	private String tableid;

	/* 表模型类名 */
	private String tablemodel;

	/**
	 * Maps a column name, as given, to an Integer pixel width; a percent width also adds the key
	 * name plus "%" holding a String such as "30%". Unlike the other column maps, these keys are
	 * not upper-cased.
	 */
	private HashMap dbGridColWidths = new HashMap();

	/**
	 * Hidden column names in the order they were added; getCols(2) returns them, and any type
	 * other than 1, 2, 4 or 5 returns them after the shown ones.
	 */
	private List hideColArray = new ArrayList();

	/**
	 * Shown column names in display order; dealSecurity may remove entries or move them into the
	 * hidden or masked lists.
	 */
	private List showColArray = new ArrayList();

	/**
	 * Filled only by dealSecurity, when modealtype is "mask" and a shown column is missing from
	 * the permitted list.
	 */
	private List maskColArray = new ArrayList();

	/**
	 * Columns that may be modified, built by dealSecurity from the query condition or from all
	 * declared columns; read back through getCols(5).
	 */
	private List canModifyColArray = new ArrayList();

	/**
	 * When null, dealSecurity treats every declared column as modifiable and hides nothing.
	 */
	private QueryCondition m_queryCondition = null;

	/**
	 * Edit type for each column, keyed by upper-cased field name, so lookups ignore case.
	 */
	private HashMap dbGridColEditTypes = new HashMap();

	/**
	 * Column titles keyed by upper-cased field name.
	 */
	private HashMap dbGridColTitles = new HashMap();

	/**
	 * Editable flag for each column, keyed by upper-cased field name; getColEditable gives "" for
	 * columns with no entry.
	 */
	private HashMap colEditHashMap = new HashMap();

	/**
	 * Names of the columns to total, in the order setColTotal received them; duplicates are kept.
	 */
	private List colTotalArray = new ArrayList();

	/**
	 * Prompt text for each column, keyed by upper-cased field name.
	 */
	private HashMap dbGridColPrompts = new HashMap();

	/* 数据集ID */
	private String setname;

	/* 是否初始化 */
	private String initial;

	/* 是否保存行选择 */
	private String cacheid;

	/**
	 * Defaults to "block", and free() puts it back to "block".
	 */
	private String footdisplay = "block";

	/* 查询ID */
	private String defineqryfunctioncode;

	/**
	 * When set, modifyShowColArray replaces both column lists with this query's display fields.
	 */
	private DefineQryInterface defineqry;

	/**
	 * Created on first use by initDataModelFromRequest and reused after that until free() sets it
	 * to null.
	 */
	private DBGridDataModelInterface m_model = null;

	/**
	 * Field metadata that getBOAttrCols reads; it must be set before that method is called.
	 */
	private FieldTypeSetDB m_fieldTypeSetDB = null;

	private String mo;

	private String operator;

	private String modealtype;

	/**
	 * Null here means not set. getTabletitle, getHassubtitle and getTablesubtitle swap a null for
	 * a default and store that default.
	 */
	private String onfocusout = null;
	
	private String tabletitle = null;
	
	private String hassubtitle = null;
	
	private String tablesubtitle = null;
	
	private boolean onlyquery = false;

	/**
	 * These three start as empty strings instead of null, so they can be compared without a null
	 * check.
	 */
	private String implservice_name = "";
	private String implservice_querymethod = "";
	private String implservice_countmethod = "";
	
	private String ontitledbclick = "";

	/**
	 * <p>sessionId</p>
	 */
	private String sessionId;

	public String getTableid() {
		return tableid;
	}

	/**
	 * <p>设置表ID号</P>
	 */
	public void setTableid(String tableid) {
		this.tableid = tableid;
	}

	public String getTablemodel() {
		return tablemodel;
	}

	/**
	 * <p>设置表模型类名</P>
	 */
	public void setTablemodel(String tablemodel) {
		this.tablemodel = tablemodel;
	}

	/**
	 * <p>取得每页大小</p>
	 */
	public int getPagesize() {
		return pagesize;
	}

	public String getOndblink() {
		return ondblink;
	}

	public void setOndblink(String ondblink) {
		this.ondblink = ondblink;
	}

	public String getOndbclick() {
		return ondbclick;
	}

	public void setOndbclick(String ondbclick) {
		this.ondbclick = ondbclick;
	}

	public String getOnrowchange() {
		return onrowchange;
	}

	/**
	 * <p>设置行改变事件</p>
	 */
	public void setOnrowchange(String onrowchange) {
		this.onrowchange = onrowchange;
	}

	/**
	 * <p>取得单元格改变事件</p>
	 */
	public String getOnvalchange() {
		return onvalchange;
	}

	public void setOnvalchange(String onvalchange) {
		this.onvalchange = onvalchange;
	}

	public void setOnresize(String onresize) {
		this.onresize = onresize;
	}

	public String getOnresize() {
		return this.onresize;
	}

	public String getOncellchange() {
		return oncellchange;
	}

	public void setOncellchange(String oncellchange) {
		this.oncellchange = oncellchange;
	}

	/**
	 * <p>获取快键菜单事件</p>
	 */
	public String getOncontextmenu() {
		return this.oncontextmenu;
	}

	/**
	 * <p>设置快键菜单事件</p>
	 */
	public void setOncontextmenu(String oncontextmenu) {
		this.oncontextmenu = oncontextmenu;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	/**
	 * <p>判断表格是否可编辑</p>
	 */
	public boolean isGridEditable() {
		// Only a case-insensitive "TRUE" counts; null, "yes" or "1" all give false. isMultiSel and
		// isRowSequence follow the same rule.
		if (editable != null && editable.equalsIgnoreCase("TRUE")) {
			return true;
		} else
			return false;
	}

	public String getMultiselect() {
		return multiselect;
	}

	/**
	 * <p>设置是否多选</p>
	 */
	public void setMultiselect(String multiselect) {
		this.multiselect = multiselect;
	}

	public boolean isMultiSel() {
		if (multiselect != null && multiselect.equalsIgnoreCase("TRUE")) {
			return true;
		} else
			return false;
	}

	public String getRowsequence() {
		return rowsequence;
	}

	/**
	 * <p>设置是否有排序按钮标志</P>
	 */
	public void setRowsequence(String rowsequence) {
		this.rowsequence = rowsequence;
	}

	public boolean isRowSequence() {
		if (rowsequence != null && rowsequence.equalsIgnoreCase("TRUE")) {
			return true;
		} else
			return false;
	}

	public void setOnkeyup(String onkeyup) {
		this.onkeyup = onkeyup;
	}

	/**
	 * <p>取得键盘弹起事件</p>
	 */
	public String getOnkeyup() {
		return this.onkeyup;
	}

	public String getOnkeydown() {
		return onkeydown;
	}

	/**
	 * <p>设置键盘事件</p>
	 */
	public void setOnkeydown(String onkeydown) {
		this.onkeydown = onkeydown;
	}

	public DefineQryInterface getDeDefineQry() {
		return this.defineqry;
	}

	protected void setDeDefineQry(DefineQryInterface defineqry) {
		this.defineqry = defineqry;
	}

	public String getCacheid() {
		return cacheid;
	}

	/**
	 * <p>设置是否保存行选择</P>
	 */
	public void setCacheid(String cacheid) {
		this.cacheid = cacheid;
	}

	public String getFootdisplay() {
		return footdisplay;
	}

	public void setFootdisplay(String value) {
		this.footdisplay = value;
	}

	/**
	 * <p>取得查询功能码</p>
	 * 
	 * @return String
	 */
	public String getDefineqryfunctioncode() {
		return this.defineqryfunctioncode;
	}

	/**
	 * <p>设置查询功能码</p>
	 */
	public void setDefineqryfunctioncode(String value) {
		// Blank input is stored as null and other input is trimmed, so callers only need a null
		// test to see whether a query function code is set.
		if (value == null || value.trim().length() == 0)
			this.defineqryfunctioncode = null;
		else
			this.defineqryfunctioncode = value.trim();
	}

	/**
	 * <p>
	 * 设置每页大小
	 * </p>
	 * 
	 * @param pagesize String类型
	 */
	public void setPagesize(String pagesize) {
		// 未设置时每页大小为0
		if (pagesize != null && !pagesize.trim().equalsIgnoreCase("")) {
			// A non-blank value must parse as a whole int, otherwise Integer.parseInt throws
			// NumberFormatException to the caller.
			this.pagesize = Integer.parseInt(pagesize);
		} else {
			// Null or blank gives 0, the same value free() restores.
			this.pagesize = 0;
		}
	}

	public DBGridDataModelInterface getDBGridDataModel() {
		return m_model;
	}

	/**
	 * <p>取得转页前事件</p>
	 */
	public String getOnbeforeturnpage() {
		return this.onbeforeturnpage;
	}

	/**
	 * <p>取得转页后事件</p>
	 */
	public String getOnafterturnpage() {
		return this.onafterturnpage;
	}

	/**
	 * <p>设置转页前事件</p>
	 */
	public void setOnbeforeturnpage(String value) {
		this.onbeforeturnpage = value;
	}

	/**
	 * <p>设置转页后事件</p>
	 */
	public void setOnafterturnpage(String value) {
		this.onafterturnpage = value;
	}

	/**
	 * <p>设置行选择事件</p>
	 */
	public void setOnrowselected(String onrowselected) {
		this.onrowselected = onrowselected;
	}

	/**
	 * <p>取得行选择事件</p>
	 */
	public String getOnrowselected() {
		return this.onrowselected;
	}

	/**
	 * <p>取得操作员</p>
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * <p>设置操作员</p>
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * <p>取得控制模式</p>
	 */
	public String getMo() {
		return mo;
	}

	/**
	 * <p>设置控制模式</p>
	 */
	public void setMo(String mo) {
		this.mo = mo;
	}

	/**
	 * <p>取得无权限列的处理方式</p>
	 * 
	 * @return String
	 */
	public String getModealtype() {
		return this.modealtype;
	}

	public void setModealtype(String type) {
		this.modealtype = type;
	}

	public QueryCondition getQueryCondition() throws Exception {
		return this.m_queryCondition;
	}

	protected void setQueryCondition(QueryCondition queryCondition) throws Exception {
		this.m_queryCondition = queryCondition;
	}

	/**
	 * <p>取得查询服务名</p>
	 * 
	 * @return String
	 */
	public String getImplservice_name() {
		return implservice_name;
	}

	/**
	 * <p>设置查询服务名</p>
	 * 
	 * @param implservice_name
	 */
	public void setImplservice_name(String implservice_name) {
		this.implservice_name = implservice_name;
	}

	/**
	 * <p>取得分页查询方法名</p>
	 * 
	 * @return String
	 */
	public String getImplservice_querymethod() {
		return implservice_querymethod;
	}

	/**
	 * <p>设置分页查询方法名</p>
	 * 
	 * @param implserviceQuerymethod
	 */
	public void setImplservice_querymethod(String implserviceQuerymethod) {
		this.implservice_querymethod = implserviceQuerymethod;
	}

	/**
	 * <p>取得查询行记录数方法名</p>
	 * 
	 * @return String
	 */
	public String getImplservice_countmethod() {
		return implservice_countmethod;
	}

	/**
	 * <p>设置查询行记录数方法名</p>
	 * 
	 * @param implserviceCountmethod
	 */
	public void setImplservice_countmethod(String implserviceCountmethod) {
		this.implservice_countmethod = implserviceCountmethod;
	}

	public String getColEditType(String fieldName) {
		// The field name is upper-cased, so "name" and "NAME" find the same entry; a null field
		// name throws NullPointerException.
		return (String) dbGridColEditTypes.get(fieldName.toUpperCase());
	}

	public void setColEditType(String fieldName, String editType) {
		dbGridColEditTypes.put(fieldName.toUpperCase(), editType);
	}

	public String getColTitle(String fieldName) {
		return (String) dbGridColTitles.get(fieldName.toUpperCase());
	}

	public void setColTitle(String fieldName, String title) {
		dbGridColTitles.put(fieldName.toUpperCase(), title);
	}

	/**
	 * <p>取得焦点移出事件(modelType == List)</p>
	 */
	public String getOnfocusout() {
		return this.onfocusout;
	}

	/**
	 * <p>设置焦点移出事件(modelType == List)</p>
	 */
	public void setOnfocusout(String onfocusout) {
		this.onfocusout = onfocusout;
	}
	
	/**
	 * <p>设置列表标题的双击事件</p>
	 * @param ontitledbclick
	 */
	public void setOntitledbclick(String ontitledbclick) {
		this.ontitledbclick = ontitledbclick;
	}

	/**
	 * <p>取得列表标题的双击事件</p>
	 */
	public String getOntitledbclick() {
		return this.ontitledbclick;
	}

	/**
	 * <p>取得列表标题(modelType == List)</p>
	 */
	public String getTabletitle() {
		// A null title is swapped for "" and stored, so later reads return the same non-null
		// value.
		if (this.tabletitle == null)
			this.tabletitle = "";
		return tabletitle;
	}

	/**
	 * <p>设置列表标题(modelType == List)</p>
	 */
	public void setTabletitle(String tabletitle) {
		this.tabletitle = tabletitle;
	}

	/**
	 * <p>取得是否有标题栏(modelType == List)</p>
	 */
	public String getHassubtitle() {
		// An unset flag reads as the string "false" and is stored that way.
		if (this.hassubtitle == null)
			this.hassubtitle = "false";
		return hassubtitle;
	}

	/**
	 * <p>设置是否有标题栏(modelType == List)</p>
	 */
	public void setHassubtitle(String hassubtitle) {
		this.hassubtitle = hassubtitle;
	}

	/**
	 * <p>取得标题栏的显示内容(modelType == List)</p>
	 */
	public String getTablesubtitle() {
		if (this.tablesubtitle == null)
			this.tablesubtitle = "";
		return tablesubtitle;
	}

	/**
	 * <p>设置标题栏的显示内容(modelType == List)</p>
	 */
	public void setTablesubtitle(String tablesubtitle) {
		this.tablesubtitle = tablesubtitle;
	}

	public void setOnlyquery(boolean onlyquery) {
		this.onlyquery = onlyquery;

	}

	public boolean getOnlyquery() {
		return this.onlyquery;
	}

	public String getColPrompt(String fieldName) {
		return (String) dbGridColPrompts.get(fieldName.toUpperCase());
	}

	public void setColPrompt(String fieldName, String prompt) {
		dbGridColPrompts.put(fieldName.toUpperCase(), prompt);
	}

	protected void setGridPK(long m_pk) {
		this.m_pk = m_pk;
	}

	protected long getGridPK() {
		return this.m_pk;
	}

	/**
	 * <p>释放资源</p>
	 */
	public void free() {
		// Returns the paging state to its starting values: page 1 of 1, zero rows and primary key
		// -1.
		this.m_pk = -1;
		this.m_currPage = 1;
		this.m_pagecount = 1;
		this.m_rowcount = 0;
		this.tableid = null;
		this.cacheid = null;
		this.footdisplay = "block";
		this.tablemodel = null;
		this.ondbclick = null;
		this.onrowchange = null;
		this.onvalchange = null;
		this.oncellchange = null;
		this.oncontextmenu = null;
		this.editable = null;
		this.multiselect = null;
		this.pagesize = 0;
		this.width = null;
		this.height = 0;
		this.needrefresh = null;
		this.conditionname = null;
		this.parametersname = null;
		this.setname = null;
		this.initial = null;
		this.defineqryfunctioncode = null;
		this.defineqry = null;
		this.m_model = null;
		this.ondbclick = null;
		// Empties every column list and the width, editable and edit-type maps, so a reused bean
		// starts with no declared columns.
		dbGridColWidths.clear();
		hideColArray.clear();
		showColArray.clear();
		colEditHashMap.clear();
		maskColArray.clear();
		canModifyColArray.clear();
		colTotalArray.clear();
		this.m_queryCondition = null;
		this.m_fieldTypeSetDB = null;
		this.dbGridColEditTypes.clear();
	}

	public void setColEditable(String fieldName, String flag) {
		colEditHashMap.put(fieldName.toUpperCase(), flag);
	}

	public String getSetname() {
		return setname;
	}

	/**
	 * <p>设置集合名</p>
	 */
	public void setSetname(String setname) {
		this.setname = setname;
	}

	public String getConditionname() {
		return conditionname;
	}

	/**
	 * <p>设置查询条件名</p>
	 */
	public void setConditionname(String conditionname) {
		this.conditionname = conditionname;
	}

	public String getParametersname() {
		return parametersname;
	}

	/**
	 * <p>设置参数名</p>
	 */
	public void setParametersname(String parametersname) {
		this.parametersname = parametersname;
	}

	public String getNeedrefresh() {
		return needrefresh;
	}

	/**
	 * <p>设置是否刷新标志</p>
	 */
	public void setNeedrefresh(String needrefresh) {
		this.needrefresh = needrefresh;
	}

	public String getInitial() {
		return initial;
	}

	/**
	 * <p>设置是否初始化标志</p>
	 */
	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getGridWidth() {
		// Returns "600" only while width is null or blank. After setWidth, the stored value
		// already carries a unit, such as "600px" or "50%".
		if (width == null || width.trim().equals(""))
			return "600";
		else
			// width可能为百分比，直接返回原值
			return width;
	}

	public String getHeight() {
		// The int is turned into a String; when no height is set this gives "0", not the 300
		// default that getGridHeight uses.
		return height + "";
	}

	/**
	 * <p>设置高度</p>
	 */
	public void setHeight(String height) {
		if (height != null) {
			// Trims, lower-cases and drops "px", so " 250PX " becomes "250". A null stays null,
			// parseInt then throws, and the catch stores 0.
			height = height.trim().toLowerCase().replaceAll("px", "");
		}
		try {
			this.height = Integer.parseInt(height);
		} catch (NumberFormatException ex) {
			this.height = 0;
		}
	}

	public int getGridHeight() {
		// Zero or a negative height falls back to 300 pixels.
		if (height > 0) {
			return height;
		} else {
			return 300;
		}
	}

	public void setGridHeight(int height) {
		this.height = height;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public String getDSDefaultDisplayValue(){
		return dsDefaultDisplayValue;
	}
	
	public void setDSDefaultDisplayValue(String value){
		dsDefaultDisplayValue = value;
	}
	
	/**
	 * <p>设置行高</p>
	 */
	public void setRowHeight(String rowHeight) {
		try {
			// Null or non-numeric input falls back to 20 and logs the exception at fatal level.
			this.rowHeight = Integer.parseInt(rowHeight);
		} catch (NumberFormatException ex) {
			// 人工设定为20
			this.rowHeight = 20;
			log.fatal(ex);
		}
	}

	/**
	 * <p>取得列宽</p>
	 */
	public HashMap getColWidths() {
		return dbGridColWidths;
	}

	/**
	 * <p>取得列总值</p>
	 */
	public String[] getColTotals() {
		// Returns a new array, so changing it does not change colTotalArray.
		return (String[]) colTotalArray.toArray(new String[] {});
	}

	/**
	 * <p>设置列宽</p>
	 */
	public void setColWidths(String pColName, String pWidth) {
		// A blank width leaves any earlier entry for this column in place.
		if (pWidth == null || pWidth.trim().equals("")) {
			return;
		}
		pWidth = pWidth.trim().toLowerCase();
		// The percent test runs before the "%" is stripped below; "30%" is flagged, while "30" and
		// "30px" are not.
		boolean isUsePercent = (pWidth.endsWith("%"));

		pWidth = pWidth.replaceAll("%", "").replaceAll("px", "");
		try {

			int tmpInt = Integer.parseInt(pWidth);
			if (tmpInt > 0 && !isUsePercent) {
				// Pixel case: "120px" becomes "120" and is stored as Integer 120. Zero, negative
				// or unparsable values store nothing, because the catch ignores the exception.
				dbGridColWidths.put(pColName, new Integer(pWidth));
			} else if (tmpInt > 0 && isUsePercent) {
				//否则这个属性会被设置一个值的，这个宽度又要用于table的width属性，所以出现了不正常的现象,这里做个特殊处理,用这个key来做区分
				dbGridColWidths.put(pColName, new Integer(100));
				// Percent case: "30%" stores Integer 100 under the column name and the String
				// "30%" under name plus "%", so code that reads a numeric width still gets a
				// number.
				dbGridColWidths.put(pColName + "%", tmpInt + "%");
			}
		} catch (Exception e) {
			// 宽度非法时忽略
		}
	}

	/**
	 * <p>设置显示列</p>
	 */
	public void AddCol(String pColName, boolean isShow) {
		// Duplicates are not checked, so adding a column twice lists it twice.
		if (isShow) {
			showColArray.add(pColName);
		} else {
			hideColArray.add(pColName);
		}
	}

	/**
	 * <p>设置合计列</p>
	 */
	public void setColTotal(String pColName) {
		colTotalArray.add(pColName);
	}
	

	/**
	 * <p>根据不同的模式取得相应的列</p>
	 */
	public String[] getCols(int type) {
		// Type codes: 1 shown, 2 hidden, 4 masked, 5 modifiable. Any other value, for example the
		// 3 used by getBOAttrCols, returns shown followed by hidden columns. Each call builds a
		// new array.
		if (type == 1) {
			return (String[]) showColArray.toArray(new String[] {});
		} else if (type == 2) {
			return (String[]) hideColArray.toArray(new String[] {});
		} else if (type == 4) {
			//返回屏蔽的栏目列表
			return (String[]) maskColArray.toArray(new String[] {});
		} else if (type == 5) {
			//返回可以修改的栏目列表
			return (String[]) canModifyColArray.toArray(new String[] {});
		} else {
			ArrayList tmpList = new ArrayList();
			tmpList.addAll(showColArray);
			tmpList.addAll(hideColArray);
			return (String[]) tmpList.toArray(new String[] {});
		}
	}

	public String getColEditable(String fieldName) {
		// The name is upper-cased before the lookup, matching setColEditable; a missing column
		// gives "" rather than null.
		if (colEditHashMap.containsKey(fieldName.toUpperCase())) {
			return (String) colEditHashMap.get(fieldName.toUpperCase());
		} else {
			return "";
		}
	}

	/**
	 * <p>取得总页数</p>
	 */
	public int getPageCount() {
		return this.m_pagecount;
	}

	protected void setPageCount(int pagecount) {
		this.m_pagecount = pagecount;
	}

	/**
	 * <p>取得当前页号</p>
	 */
	public int getCurrPage() {
		return this.m_currPage;
	}

	protected void setCurrPage(int m_currPage) {
		this.m_currPage = m_currPage;
	}

	/**
	 * <p>取得总行数</p>
	 */
	public int getRowCount() {
		return this.m_rowcount;
	}

	protected void setRowCount(int m_rowcount) {
		this.m_rowcount = m_rowcount;
	}

	public String getWidth() {
		return this.width + "";
	}

	/**
	 * <p>设置列表的宽度</p>
	 */
	public void setWidth(String width) {
		if (width != null) {
			width = width.trim().toLowerCase();
		}

		// Null or blank becomes "600px". "50%" is kept as "50%", "300" or "300PX" become "300px",
		// and "0", negative or unparsable input fall back to "600px".
		if (width == null || width.trim().equals("")) {
			this.width = "600px";
			return;
		}
		boolean isPercentWidth = (width.endsWith("%"));
		width = width.replaceAll("%", "").replaceAll("px", "");
		try {
			int tmpWidth = Integer.parseInt(width);
			if (tmpWidth > 0 && !isPercentWidth) {
				this.width = tmpWidth + "px";
			} else if (tmpWidth > 0 && isPercentWidth) {
				this.width = tmpWidth + "%";
			} else {
				this.width = "600px";
			}
		} catch (Exception e) {
			this.width = "600px";
		}
	}

	protected boolean isInitial() {
		// Only an explicit case-insensitive "false" turns initialisation off; null or any other
		// value means true.
		if (getInitial() != null && getInitial().equalsIgnoreCase("false"))
			return false;
		return true;
	}

	protected DBGridDataModelInterface initDataModelFromRequest() throws Exception {

		// The model is built once; a later tablemodel change has no effect until free() clears
		// m_model.
		if (this.m_model == null) {
			if (tablemodel == null || tablemodel.trim().equalsIgnoreCase("")) {
				// With no tablemodel set, the default model class is loaded by name through
				// WebClassLoader.
				this.m_model = (DBGridDataModelInterface) WebClassLoader.loadClass("com.ai.appframe2.web.tag.DefaultDataModel").newInstance();
			} else {
				Class modelClass = WebClassLoader.loadClass(tablemodel.trim());
				// Classes that do not implement the model interface are rejected with a message
				// that names them. newInstance also needs an accessible no-argument constructor.
				if (!DBGridDataModelInterface.class.isAssignableFrom(modelClass))
					throw new Exception("tablemodel is not a DBGridDataModelInterface: " + tablemodel.trim());
				this.m_model = (DBGridDataModelInterface) modelClass.newInstance();
			}

			// Condition and parameter names are copied only when the model is created, so they
			// must be set before the first call.
			if (this.m_model instanceof ConditionAndParameterModel) {
				((ConditionAndParameterModel) this.m_model).setConditionName(this.getConditionname());
				((ConditionAndParameterModel) this.m_model).setParametersName(this.getParametersname());
			}
		}
		return this.m_model;
	}

	protected DBGridDataModelInterface getDataModel() {
		return this.m_model;
	}

	protected void dealSecurity() throws Exception {
		if (m_queryCondition != null) {
			List tmpModifyCols = m_queryCondition.getModifyPropertyNameList();
			// An empty modify list from the condition makes every declared column, shown or
			// hidden, modifiable. Each call appends, so calling dealSecurity twice adds
			// duplicates.
			if (tmpModifyCols.size() > 0) {
				canModifyColArray.addAll(tmpModifyCols);
			} else {
				canModifyColArray.addAll(showColArray);
				canModifyColArray.addAll(hideColArray);
			}

			List tmpcols = m_queryCondition.getPropertyNameList();
			if (tmpcols.size() > 0) {
				// Runs from the end of the list because showColArray.remove(i) shifts later
				// entries. For example, shown [A,B,C] with permitted [A,C] reaches B at index 1.
				// In "hidden" mode B moves to the hidden list, in "mask" mode it stays shown and
				// is also masked, and in any other mode it is dropped.
				for (int i = showColArray.size() - 1; i >= 0; i--) {
					if (!tmpcols.contains(showColArray.get(i))) {
						canModifyColArray.remove(showColArray.get(i));
						//如果是modealtype是显示或隐藏的时候
						if ("hidden".equalsIgnoreCase(getModealtype())) {
							hideColArray.add(showColArray.get(i));
							showColArray.remove(i);
						} else if ("mask".equalsIgnoreCase(getModealtype())) {
							maskColArray.add(showColArray.get(i));
						} else {
							showColArray.remove(i);
						}
					}
				}
			}
		} else {
			// With no condition, nothing is restricted and every declared column can be modified.
			canModifyColArray.addAll(showColArray);
			canModifyColArray.addAll(hideColArray);
		}
	}

	protected void fillShowCol(FieldTypeSetDB fieldSet) {
		// Declared columns win: the field set is consulted only when no shown or hidden column
		// exists.
		if (showColArray.size() + hideColArray.size() > 0)
			return;

		ArrayList remainingIndexes = new ArrayList();
		for (int i = 0; i < fieldSet.getFieldCount(); i++) {
			remainingIndexes.add(new Integer(i));
		}

		// Selection by displaySeq: each pass takes the remaining field with the lowest sequence,
		// and the strict < keeps the earlier index on ties. For sequences [2,-1,0] the passes take
		// -1 (dropped because it is negative), then 0, then 2, so the result is field 2, then
		// field 0.
		while (remainingIndexes.size() > 0) {
			int point = 0;
			for (int i = 1; i < remainingIndexes.size(); i++) {
				FieldTypeDB tmpField = fieldSet.getField(((Integer) remainingIndexes.get(i)).intValue());
				FieldTypeDB tmpFieldPoint = fieldSet.getField(((Integer) remainingIndexes.get(point)).intValue());
				if (tmpField.getDisplaySeq() < tmpFieldPoint.getDisplaySeq()) {
					point = i;
				}
			}
			FieldTypeDB tmpFieldPoint = fieldSet.getField(((Integer) remainingIndexes.get(point)).intValue());
			remainingIndexes.remove(point);
			if (tmpFieldPoint.getDisplaySeq() >= 0) {
				this.AddCol(tmpFieldPoint.getName(), true);
			}
		}
	}

	protected void modifyShowColArray() {
		if (this.getDeDefineQry() == null) {
			return;
		}
		// The defined query's display fields are a comma-separated list, and each entry becomes a
		// shown column as written.
		String[] list = StringUtils.split(this.getDeDefineQry().getDisplayFlds(), ',');
		// Both lists are cleared before the empty check, so a query with no display fields leaves
		// the grid with no columns.
		hideColArray.clear();
		showColArray.clear();
		if (list == null || list.length <= 0) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			showColArray.add(list[i]);
		}
	}

	protected FieldTypeSetDB getFieldTypeSetDB() {
		return this.m_fieldTypeSetDB;
	}

	protected void setFieldTypeSetDB(FieldTypeSetDB fieldtypesetdb) {
		this.m_fieldTypeSetDB = fieldtypesetdb;
	}

	/**
	 * 栏目宽度为百分比时，返回百分比本身
	 */
	private String gridTmpPercentWidth = null;

	/**
	 * Percent width of the grid as text, set by subclasses through the protected setter; null
	 * while unset.
	 */
	public String getGridTmpPercentWidth() {
		return gridTmpPercentWidth;
	}

	protected void setGridTmpPercentWidth(String gridTmpPercentWidth) {
		this.gridTmpPercentWidth = gridTmpPercentWidth;
	}

	public String[] getBOAttrCols() {
		// Type 3 is not a named code in getCols, so it returns shown columns followed by hidden
		// ones.
		String[] displayAttrCols = getCols(3);
		ArrayList reArray = new ArrayList();
		// With no columns or a blank set name, an empty array is returned without touching the
		// field set.
		if (displayAttrCols == null || displayAttrCols.length <= 0 || getSetname() == null || StringUtils.isEmptyString(getSetname())) {
			return (String[]) reArray.toArray(new String[] {});
		}
		try {
			for (int i = 0; i < displayAttrCols.length; i++) {
				// If the field set is null, this throws NullPointerException. The catch logs it
				// and returns the attributes collected so far; columns without a business-object
				// attribute are skipped.
				String boattr = getFieldTypeSetDB().getBOAttr(displayAttrCols[i]);
				if (boattr == null || boattr.length() <= 0)
					continue;
				reArray.add(boattr);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return (String[]) reArray.toArray(new String[] {});
	}

	/**
	 * <p>
	 * 取得sessionId
	 * </p>
	 * <p>返回session的id</p>
	 */
	protected String getSessionId() {
		return sessionId;
	}

	/**
	 * <p>
	 * 设置sessionId
	 * </p>
	 */
	protected void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	protected long getForExcelOutputPK() {
		return this.m_pk_forexceloutput;
	}
	
	protected void setForExcelOutputPK(long pk) {
		this.m_pk_forexceloutput = pk;
	}
	
	/**
	 * <p>刷新计数器</p>
	 */
	public static long refresh_all_num = 0;
	/**
	 * Public static counters shared by every instance; nothing in this class reads or changes
	 * them.
	 */
	public static long refresh_all_time = 0;
	/**
	 * <p>初始化计数器</p>
	 */
	public static long initial_all_num = 0;
	public static long initial_all_time = 0;
}

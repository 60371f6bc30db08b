/*
 * Turns one named field type set, loaded in the constructor, into markup for the client grid code:
 * an XML field definition with operators, a HEAD block of list data sources, and RowSet data built
 * from AIDataBase arrays, AIResult cursors or JDBC ResultSets. The same set also drives a DBGrid
 * HTML table rendered with Velocity templates. It also exports rows as tab-separated text,
 * SpreadsheetML rows, an AIExcelWriter stream or a POI workbook. Generating field definitions
 * registers list data sources in fSetHeader and m_Field_Ds, and each grid and export method runs
 * that generation before reading cached text lookups from m_Field_Ds. An instance keeps state
 * between calls: custom list sources, header registrations and the Excel row and sheet counters.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.AIResult;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.ListDataSourceInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.listdatasource.CashedObject;
import com.ai.appframe2.listdatasource.CashedObjectFactory;
import com.ai.appframe2.util.AIExcelWriter;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.locale.AII18NException;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * 字段类型集生成器
 */
public class GenFieldTypeSetImpl implements GenFieldTypeSet
 {
  /**
   * Looks up the set through FieldTypeSetDBFactory with the second argument true and stores it in
   * fieldTypeSet. An unknown name raises the localized no_set error carrying the name, and any
   * AIException from the lookup is rethrown wrapped in a RuntimeException, so construction fails
   * instead of yielding an instance whose lookup returned null.
   */
  public GenFieldTypeSetImpl(String aSetName)
  {
    try{
       fieldTypeSet=FieldTypeSetDBFactory.getFieldTypeSet(aSetName,true);
       if (fieldTypeSet==null)
         throw new AII18NException("com.ai.appframe2.set.GenFieldTypeSetImpl.no_set",new String[]{aSetName});
     }
     catch (AIException ex)
     {
       throw new RuntimeException(ex);
     }

  }
  /** 内置的编辑类型*/
  public final static String EDIT_TYPE_DBLink="DBLink";
  public final static String EDIT_TYPE_DBTEXTAREA="DBTextArea";
  public final static String EDIT_TYPE_DBHtml="DBHtml";
  public final static String EDIT_TYPE_DBTree="DBTree";
  /**字段集生成器头属性集*/
  public final static String GEN_FILEDATTR_TITLE="TITLE";
  public final static String GEN_FILEDATTR_AUTHORITY="AUTHORITY";
  public final static String GEN_FILEDATTR_EDITTYPE="EDITTYPE";
  public final static String GEN_FILEDATTR_DEFAULTVALUE="DEFAULTVALUE";
  public final static String GEN_FILEDATTR_DEFAULTID="DEFAULTID";
  public final static String GEN_FILEDATTR_ISENABLED="ISENABLED";
  public final static String GEN_FILEDATTR_ISVISIBLED="ISVISIBLED";
  public final static String GEN_FILEDATTR_ISGRIDVISIBLED="ISGRIDVISIBLED";
  public final static String GEN_FILEDATTR_ISFORMVISIBLED="ISFORMVISIBLED";

  /**
   * The set every generator reads; it is assigned only in the constructor. Several public methods
   * still test it for null and then fall back to an error table, an empty RowSet, a message or an
   * exception.
   */
  private FieldTypeSetDB fieldTypeSet;
  /**
   * Collects the list data sources registered through fSetHeader.add while fields are generated,
   * and getHeaderString writes it into the HEAD block. Nothing in this class clears it, so
   * registrations accumulate over every call made on the same instance.
   */
  public FieldTypeSetHeader fSetHeader=new FieldTypeSetHeader();
  // key : 字段名 value:ListDataSourceField
  public HashMap m_Field_Ds=new HashMap();
  /**
   * Custom list data sources keyed by name, each value a ready markup fragment; putting the same
   * name again replaces the earlier fragment. getHeaderString writes every value after the
   * fSetHeader output in HashMap iteration order, so callers cannot rely on the order of several
   * custom sources.
   */
  private HashMap m_CustomLS=new HashMap();



  /***************************** 数据转换成字段类型集方式 ********************************/
  /**
   *  一个模版只解析一次，重新定义模版时，需要重新加载一下模版
   */
  public static  void  reloadTemplate(){

    // Each template is parsed once by Velocity and kept in a static field shared by all instances;
    // call this again after a template file changes. A failure is only printed, leaving the
    // affected field unchanged, which is null on the first load, and a later merge on that
    // template then fails.
    try {

      // All three templates are read as GBK; the grid head and foot serve editable grids, while
      // the simple head replaces the grid head for grids in query-only mode.
      m_template_grid_head = Velocity.getTemplate("template/dbgrid_head.vm", "GBK");
      m_template_grid_foot = Velocity.getTemplate("template/dbgrid_foot.vm", "GBK");
      m_template_simple_grid_head = Velocity.getTemplate("template/dbgrid_head_simple.vm", "GBK");

    }catch (Exception ex){
      ex.printStackTrace();
    }

  }
  /**
   * 用户定制的数据源
   * @param aLSName  数据源名称
   * @param aDt  BO列表的数据源
   * @param aIDField BO中ID属性
   * @param aTextField BO中Text属性
   */
  public void setCustomListSource(String aLSName,AIDataBase[] aDt,String aIDField,String aTextField)
  {
    // Each BO contributes one option whose ID comes from aIDField and whose text comes from
    // aTextField, both converted with DataType.getAsString. A null array makes the helper return
    // null, and that null is what gets stored under the name.
    String sLS=getCustomLSString(aLSName,aDt,aIDField,aTextField);
    setCustomListSource(aLSName,sLS);
  }

  /**
   * 用户定制的数据源
   * @param aLSName  数据源名称
   * @param aLSData key-value
   */
  public void setCustomListSource(String aLSName,HashMap aLSData)
  {
    // Each map key becomes an option ID and each value its text; the HashMap decides the option
    // order.
    String sLS=getCustomLSString(aLSName,aLSData);
    setCustomListSource(aLSName,sLS);
  }

  /**
   * 用户定制的数据源
   * @param aLSName  数据源名称
   * @param aLSDate  HTML片断
   */
  public void setCustomListSource(String aLSName,String aLSDate)
  {
    // Stores the fragment verbatim with no escaping or validation, so the string must already be
    // valid markup for the HEAD block.
    m_CustomLS.put(aLSName,aLSDate);
  }

  /**
   * Drops every custom source so the next HEAD block carries only fSetHeader's content;
   * registrations held by fSetHeader and m_Field_Ds are kept.
   */
  public void clearCustomListSource()
  {
    m_CustomLS.clear();
  }



  /******************************************************************************************************
   ******************************************************************************************************
   *******************************************************************************************************
   ****************************************  字段类型集定义   *******************************************
   *******************************************************************************************************
   ******************************************************************************************************
   ******************************************************************************************************/

  /**
   * 如果没有FieldTypeSet则返回空的RowSet
   * @param writer
   * @throws Exception
   */
  public void getDefineString(Writer writer, String[] cols,boolean isGenChild)throws Exception{
    // The field definition comes before the header because generating it registers the list data
    // sources that getHeaderString then writes.
    getFieldTypeSetString(writer,cols,isGenChild);
    getHeaderString(writer);

    // No data rows are produced: the RowSet element stays empty and only names the set and its
    // alias, giving the client the structure without data.
    if (fieldTypeSet!=null)
      writer.write("<RowSet Name=\"" + fieldTypeSet.getName() + "\" FullName=\""+fieldTypeSet.getAlias()+"\"" + "/>");
    else
      writer.write("<RowSet / >");
    writer.write("<UIRELATION />\n");
  }



  /**
   * Wraps definition, header, rows and an empty UIRELATION inside one BOLCKDATA element. Child
   * sets are left out because isGenChild is passed as false, and the definition again precedes the
   * header so its list sources are registered in time.
   */
  public void toString(Writer writer, AIDataBase[] aDataList, String[] attrNames) throws Exception {
    writer.write("<BOLCKDATA>");
    getFieldTypeSetString(writer,attrNames,false);
    getHeaderString(writer);
    getRowSetString(writer,aDataList,attrNames);
    writer.write("<UIRELATION />\n");
    writer.write("</BOLCKDATA>");
  }

  /**
   * Single-object variant: the RowSet holds exactly one R element built from aData.
   */
  public void toString(Writer writer, AIDataBase aData, String[] attrNames) throws Exception {
    writer.write("<BOLCKDATA>");
    getFieldTypeSetString(writer,attrNames,false);
    getHeaderString(writer);
    getRowSetString(writer,aData,attrNames);
    writer.write("<UIRELATION />\n");
    writer.write("</BOLCKDATA>");
  }

  /**
   * Writes the header as it stands at this moment, so it contains only sources registered by
   * earlier field generation on this instance, followed by each custom fragment on its own line.
   */
  public void getHeaderString(Writer writer) throws Exception {
    writer.write("<HEAD>\n");
    writer.write(fSetHeader.toString() + "\n");
    Iterator customIt = m_CustomLS.values().iterator();
    while (customIt.hasNext()) {
      writer.write(customIt.next().toString() + "\n");
    }
    writer.write("</HEAD>\n");
  }



  /**
   * Registers list data sources for the chosen fields without writing a field definition, then
   * writes the header and returns a map from upper-cased field name to list source name. Fields
   * without a list source are left out of the map; with a null or empty attrNames every field in
   * the set is considered.
   */
  public HashMap getHeaderString(Writer writer, String[] pAttrNames) throws Exception {
    HashMap reMap = new HashMap();
    String[] attrNames=pAttrNames;
    if (attrNames == null || attrNames.length == 0) {
      for (int i = 0; i < fieldTypeSet.getFieldCount(); i++) {
        if (fieldTypeSet.getField(i).getListDataSource() != null) {
          String strLsName = fieldTypeSet.getField(i).getListDataSource().getName();
          // Only sources of type 0 with a non-empty name are registered; for those the map holds
          // the name returned by fSetHeader.add, for all others the configured name as it is,
          // which may be null or empty.
          if (strLsName != null && !strLsName.equals("") && fieldTypeSet.getField(i).getListDataSource().getType() == 0) {
            strLsName = fSetHeader.add(fieldTypeSet.getField(i).getListDataSource(), fieldTypeSet.getField(i).getName(), m_Field_Ds);
          }
          reMap.put(fieldTypeSet.getField(i).getName().toUpperCase(), strLsName);
        }
      }
    }
    else {
      for (int i = 0; i < attrNames.length; i++) {
        // Every name in attrNames must exist in the set, since the result of getField is
        // dereferenced directly.
        if (fieldTypeSet.getField(attrNames[i]).getListDataSource() != null) {
          String strLsName = fieldTypeSet.getField(attrNames[i]).getListDataSource().getName();
          if (strLsName != null && !strLsName.equals("") && fieldTypeSet.getField(attrNames[i]).getListDataSource().getType() == 0) {
            strLsName = fSetHeader.add(fieldTypeSet.getField(attrNames[i]).getListDataSource(), fieldTypeSet.getField(attrNames[i]).getName(), m_Field_Ds);
          }
          // The key is the caller's name upper-cased rather than the field's stored name, so a
          // requested 'custName' is returned under 'CUSTNAME'.
          reMap.put(attrNames[i].toUpperCase(), strLsName);
        }
      }
    }
    // The header is written only after the loop so the sources just registered are part of it.
    this.getHeaderString(writer);
    return reMap;
  }

  /**
   * 生成字段类型集定义，字段的编辑权限和编辑类型取自DBGrid的设置
   */
  public void getFieldTypeSetString(Writer writer,String[] attrNames,DBGridInterface aGridInterface,boolean isGenChild)throws Exception{
      // Grid-aware variant: same structure as the plain definition, except each field's authority
      // and edit type come from the grid's column settings and are handed to GenFieldXmlString.
      FieldTypeSetDB fieldSet=fieldTypeSet;
      writer.write("<FieldTypeSet Name=\""+fieldSet.getName()+"\" Title=\""+fieldSet.getTitle()+"\" MainField=\""+fieldSet.getMainField()+"\" FullName=\""+fieldSet.getAlias()+"\">\n");
      // 字段列表
      writer.write("<FieldList>\n");
      // A null or empty attrNames lists every field in set order; otherwise fields follow the
      // caller's order and every name must exist in the set.
      if (attrNames==null||attrNames.length==0) {
        for (int i = 0; i < fieldSet.getFieldCount(); i++) {
          // getColEditable feeds the authority flag: 'TRUE' becomes U, 'FALSE' becomes R, and any
          // other text keeps the field's own authority. A non-empty grid edit type replaces the
          // field's default edit type.
          writer.write(GenFieldXmlString(fieldSet.getField(i),aGridInterface.getColEditable(fieldSet.getField(i).getName()),aGridInterface.getColEditType(fieldSet.getField(i).getName())));
        }
      }
      else {
        for (int i = 0; i < attrNames.length; i++) {
          writer.write(GenFieldXmlString(fieldSet.getField(attrNames[i]),aGridInterface.getColEditable(attrNames[i]),aGridInterface.getColEditType(attrNames[i])));
        }
      }
      writer.write("</FieldList>\n");
      // 操作列表
      writer.write("<OpList>\n");
      // Operators are written regardless of attrNames, so a restricted column list still carries
      // the full operator list.
      for (int i = 0; i < fieldSet.getOperatorCount(); i++) {
        writer.write(GenOpXmlString(fieldSet.getOperator(i)));
      }
      writer.write("</OpList>\n");
      // 生成子字段类型集
      Enumeration childSets=fieldSet.getChildSetNames();
      // The enumeration is walked even when isGenChild is false, but then nothing is written for
      // any child.
      while (childSets.hasMoreElements())
      {
        Object childSetName=childSets.nextElement();
        if (childSetName!=null&&isGenChild)
        {
          writer.write("<ChildFieldTypeSet>\n");
          // Each child set gets its own generator from the session's set factory and is written
          // with the three-argument form, so grid settings never reach children. Whether a child
          // expands its own children comes from getIsChildExtend for that child's name, so nesting
          // recurses one level at a time.
          GenFieldTypeSet childGen=SessionManager.getSetFactory().getGenFieldTypeSet(childSetName.toString());
          childGen.getFieldTypeSetString(writer,null,fieldSet.getIsChildExtend(childSetName.toString()));
          writer.write("</ChildFieldTypeSet>\n");
        }
      }
      writer.write("</FieldTypeSet>\n");
  }

  /**
   * 生成字段类型集定义
   */
  public void getFieldTypeSetString(Writer writer,String[] attrNames,boolean isGenChild)throws Exception{
      // Plain definition: Name, Title, MainField and FullName attributes open the FieldTypeSet
      // element, followed by FieldList, OpList and optional ChildFieldTypeSet blocks.
      FieldTypeSetDB fieldSet=fieldTypeSet;
      writer.write("<FieldTypeSet Name=\""+fieldSet.getName()+"\" Title=\""+fieldSet.getTitle()+"\" MainField=\""+fieldSet.getMainField()+"\" FullName=\""+fieldSet.getAlias()+"\">\n");
      // 字段列表
      writer.write("<FieldList>\n");
      // GenFieldXmlString also registers each field's list data sources in fSetHeader and
      // m_Field_Ds, which is why callers generate this before the header or any rows.
      if (attrNames==null||attrNames.length==0) {
        for (int i = 0; i < fieldSet.getFieldCount(); i++) {
          writer.write(GenFieldXmlString(fieldSet.getField(i)));
        }
      }
      else {
        for (int i = 0; i < attrNames.length; i++) {
          writer.write(GenFieldXmlString(fieldSet.getField(attrNames[i])));
        }
      }
      writer.write("</FieldList>\n");
      // 操作列表
      writer.write("<OpList>\n");
      for (int i = 0; i < fieldSet.getOperatorCount(); i++) {
        writer.write(GenOpXmlString(fieldSet.getOperator(i)));
      }
      writer.write("</OpList>\n");
      // 生成子字段类型集
      Enumeration childSets=fieldSet.getChildSetNames();
      while (childSets.hasMoreElements())
      {
        Object childSetName=childSets.nextElement();
        // Children appear only when the caller asked for them; inside a child, grandchildren
        // follow that child's own extend flag.
        if (childSetName!=null&&isGenChild)
        {
          writer.write("<ChildFieldTypeSet>\n");
          GenFieldTypeSet childGen=SessionManager.getSetFactory().getGenFieldTypeSet(childSetName.toString());
          childGen.getFieldTypeSetString(writer,null,fieldSet.getIsChildExtend(childSetName.toString()));
          writer.write("</ChildFieldTypeSet>\n");
        }
      }

      writer.write("</FieldTypeSet>\n");
  }



  /******************************************************************************************************
   ******************************************************************************************************
   *******************************************************************************************************
   ****************************************  页面中用DBGrid显示   *******************************************
   *******************************************************************************************************
   ******************************************************************************************************
   ******************************************************************************************************/
  static private boolean isFillIdWhileNotInDS = true;
  /**
   * Templates loaded by reloadTemplate and shared by every instance; being public, other code can
   * read or replace them.
   */
  public static Template m_template_grid_head = null;
  public static Template m_template_grid_foot = null;
  /**
   * Used instead of the grid head template when the grid is in query-only mode.
   */
  private static  Template m_template_simple_grid_head =null;

  static {
      // Templates load before the config item is read; a failing template load is only printed,
      // while a failing config read stops class initialization with a RuntimeException.
      reloadTemplate();
      try {
          String strtemp = AIConfigManager.getConfigItem("DBGrid_FillIdWhileNotInDS");
          // Boolean.valueOf yields true only for 'true' in any letter case, so a missing item or
          // any other text turns the flag off. The flag decides what a grid cell shows when an ID
          // has no text in its list data source.
          isFillIdWhileNotInDS = Boolean.valueOf(strtemp).booleanValue();
      } catch (Exception ex) {
          throw new RuntimeException(ex);
      }
  }


    /**
     * Adapts a JDBC ResultSet to AIResult through AIResultFactory and renders it with the main
     * grid method.
     */
    public void getRowSetAsHTMLTableStr(Writer writer, DBGridInterface aGridInterface, ResultSet aResultSet, String[] attrNames) throws Exception {
        this.getRowSetAsHTMLTableStr(writer, aGridInterface, AIResultFactory.getInstance(aResultSet), attrNames);
    }

    /**
     * Same adaptation for an array of data objects.
     */
    public void getRowSetAsHTMLTableStr(Writer writer, DBGridInterface aGridInterface, AIDataBase[] aDataList, String[] attrNames) throws Exception {
        this.getRowSetAsHTMLTableStr(writer, aGridInterface, AIResultFactory.getInstance(aDataList), attrNames);
    }

    /**
     * Used in query-only mode instead of generating the XML definition. It repeats only the
     * list-source registration done by GenFieldXmlString, so m_Field_Ds gets filled for the cached
     * text lookups without any field XML being written. Child list sources are registered without
     * a field name or map, just as GenFieldXmlString does.
     */
    private void createSimpleTableListDataSource(FieldTypeDB aField) {

        if (aField.getListDataSource() != null) {
            String strLsName = aField.getListDataSource().getName();
            if (strLsName != null
                    && !strLsName.equals("")
                    && aField.getListDataSource().getType() == 0) {
                fSetHeader.add(aField.getListDataSource(), aField.getName(), m_Field_Ds);
            }
        }
        if (aField.getChildListSource() != null) {
            String strLsName = aField.getChildListSource().getName();
            if (strLsName != null && !strLsName.equals("")) {
                strLsName = fSetHeader.add(aField.getChildListSource(), null, null);
            }
        }
    }

    /**
     * 以DBGrid的HTML表格形式输出数据
     */
    public void getRowSetAsHTMLTableStr(Writer writer,
            DBGridInterface aGridInterface, AIResult aDataList,
            String[] attrNames) throws Exception {
        // With no set, a one-cell error table with localized messages replaces the grid and the
        // method returns at once.
        if (this.fieldTypeSet == null) {
            // 如果没有FieldTypeSet则返回错误提示表格
            System.out.println("----getRowSetString() return null ----"
                    + "Reason:FieldTypeSet is null;"
                    + "Please check if the set name correct,"
                    + "or the file exists");

            writer
                    .write("<table><thead><tr><th FieldName='ERROR'>"+AppframeLocaleFactory.getResource("com.ai.appframe2.set.GenFieldTypeSetImpl.err_msg")+"</th></tr></thead>"
                            + "<tbody>" + "<tr><td>"+AppframeLocaleFactory.getResource("com.ai.appframe2.set.GenFieldTypeSetImpl.check_set")+"</td></tr>"
                            + "</tbody>" + "</table>");
            return;
        }
        // 排序后的FIELD COL
        FieldTypeDB[] cols = null;
        // cols holds every selected column and showColsArray only the visible ones; hidden columns
        // stay in cols and are later written as row attributes instead of cells.
        ArrayList showColsArray = new ArrayList();
        // getCols(2) supplies the names treated as hidden throughout this method;
        // hideFieldArray.length is read further down without a null test, so the grid must return
        // an array here.
        String[] hideFieldArray = aGridInterface.getCols(2);
        HashMap aColWidths = aGridInterface.getColWidths();
        // Without explicit names, fields are ordered by display sequence by repeatedly taking the
        // smallest remaining one, a selection sort over indexes. Example: sequences 3, -1, 1 yield
        // -1 first, which is dropped because it is negative, then 1, then 3. On a tie the earlier
        // field wins, because only a strictly smaller value moves the pick.
        if ((attrNames == null) || (attrNames.length == 0)) {
            ArrayList list = new ArrayList();
            ArrayList indexList = new ArrayList();

            for (int i = 0; i < fieldTypeSet.getFieldCount(); i++) {
                indexList.add(new Integer(i));
            }

            while (indexList.size() > 0) {
                int point = 0;

                for (int i = 1; i < indexList.size(); i++) {
                    FieldTypeDB tmpField = fieldTypeSet.getField(((Integer) indexList.get(i)).intValue());
                    FieldTypeDB tmpFieldPoint = fieldTypeSet.getField(((Integer) indexList.get(point)).intValue());
                    if (tmpField.getDisplaySeq() < tmpFieldPoint.getDisplaySeq()) {
                        point = i;
                    }
                }
                FieldTypeDB tmpFieldPoint = fieldTypeSet.getField(((Integer) indexList.get(point)).intValue());
                indexList.remove(point);

                // A negative display sequence keeps a field out of both cols and showColsArray; in
                // this branch hidden names are compared with the field name as stored.
                if (tmpFieldPoint.getDisplaySeq() >= 0) {
                    list.add(tmpFieldPoint);
                    if (hideFieldArray == null || hideFieldArray.length == 0 || StringUtils.indexOfArray(hideFieldArray, tmpFieldPoint.getName()) < 0) {
                        showColsArray.add(tmpFieldPoint);
                    }
                }
            }

            cols = (FieldTypeDB[]) list.toArray(new FieldTypeDB[0]);
        } else {
            // With explicit names the caller's order is kept and an unknown name aborts with an
            // AIException; here the hidden check compares the upper-cased field name.
            cols = new FieldTypeDB[attrNames.length];
            for (int i = 0; i < attrNames.length; i++) {
                cols[i] = fieldTypeSet.getField(attrNames[i]);
                if (cols[i] == null) {
                    throw new AIException("[ERROR]GenFieldTypeSetImpl:getFieldTypeDB by attrNames " + attrNames[i] + " return null");
                }
                if (hideFieldArray == null || hideFieldArray.length == 0 || StringUtils.indexOfArray(hideFieldArray, cols[i].getName().toUpperCase()) < 0) {
                    showColsArray.add(cols[i]);
                }
            }
        }
        // totalNames must be non-null because its length sizes totalValues; isTotals maps each
        // visible column to its index in totalNames, or -1.
        String[] totalNames = aGridInterface.getColTotals();
        if (aColWidths == null) {
            aColWidths = new HashMap();
        }
        BigDecimal[] totalValues = new BigDecimal[totalNames.length];
        int[] isTotals = new int[showColsArray.size()];
        int[] colWidths = new int[showColsArray.size()];
        int colWidthSum = 0;
        // isMaskCol is filled by visible position and read through showIdx in the row loop, so
        // index i always refers to the i-th visible column.
        boolean[] isMaskCol = new boolean[cols.length]; // 加密字段数组

        // 获得掩码显示的字段
        String[] tmpMaskCols = aGridInterface.getCols(4);
        // getCols(4) lists columns shown as *** in the body and getCols(5) columns the template
        // marks modifiable; both are compared case-insensitively and must be non-null arrays.
        String[] tmpCanModifyCols = aGridInterface.getCols(5);

        HashMap colTotalTags = new HashMap();
        HashMap colCanModify = new HashMap();
        HashMap colIsMask = new HashMap();
        HashMap colTitles = new HashMap();
        HashMap colEditTypeMap = null;
        // colEditTypeMap exists only in query-only mode, where the simple head template receives
        // it; otherwise it stays null and is never written to.
        if (aGridInterface.getOnlyquery()) {
            colEditTypeMap = new HashMap();
        }

        // Builds, per visible column, the string-valued flags and titles handed to the template,
        // the pixel widths, and the total index used by the body and total rows.
        for (int i = 0; i < showColsArray.size(); i++) {

            FieldTypeDB db = (FieldTypeDB) showColsArray.get(i);
            String colName = db.getName();

            isMaskCol[i] = false;
            // 是否为加密字段
            for (int j = 0; j < tmpMaskCols.length; j++) {
                if (tmpMaskCols[j].equalsIgnoreCase(colName)) {
                    isMaskCol[i] = true;
                    break;
                }
            }
            colIsMask.put(colName, Boolean.toString(isMaskCol[i]));

            // A title set on the grid overrides the field's own title.
            String title = aGridInterface.getColTitle(colName);
            if (title == null) {
                title = db.getTitle();
            }
            colTitles.put(colName, title);

            // 是否可以修改
            colCanModify.put(colName, "false");
            for (int j = 0; j < tmpCanModifyCols.length; j++) {
                if (tmpCanModifyCols[j].equalsIgnoreCase(colName)) {
                    colCanModify.put(colName, "true");
                    break;
                }
            }

            // 设置列宽
            Integer w = (Integer) aColWidths.get(colName.toUpperCase());
            // Widths are looked up by upper-cased column name and default to 100. Example: widths
            // {NAME:150} over columns NAME and AGE give 150 and 100, so colWidthSum is 250.
            if (w != null) {
                colWidths[i] = w.intValue();
            } else {
                colWidths[i] = 100;
            }
            colWidthSum += colWidths[i];

            // A column matching a total name takes that name's index and a zero BigDecimal
            // accumulator; matching ignores case and stops at the first hit.
            isTotals[i] = -1;
            colTotalTags.put(colName, "false");
            for (int j = 0; j < totalNames.length; j++) {
                if (colName.equalsIgnoreCase(totalNames[j])) {
                    isTotals[i] = j;
                    totalValues[j] = new BigDecimal("0");
                    colTotalTags.put(colName, "true");
                    break;
                }
            }
        }
        // The sequence and checkbox columns add the same 30 and 25 pixels that their first-row
        // cells declare; with the example above and both enabled the sum becomes 305.
        if (aGridInterface.isRowSequence()) {
            colWidthSum += 30;
        }
        if (aGridInterface.isMultiSel()) {
            colWidthSum += 25;
        }

        // Hidden names are joined with commas for the HiddenFields template value, so ID and CODE
        // give 'ID,CODE'.
        String hideFieldStr = "";
        if (hideFieldArray.length > 0) {
            hideFieldStr = StringUtils.join(hideFieldArray, ',');
        }
        // <!-- 表格外层DIV -->

        writer.write("<DIV align=\"left\" DBGridPK=\"");
        // The outer DIV carries the table id, query-only flag, row height and the edit, sequence
        // and multi-select markers read by client script; Edit is written only for an editable
        // grid that is not query-only.
        writer.write(aGridInterface.getTableid());
        writer.write("\" UIType=\"DBGridUI\" Name = \"TableRowSet_");
        writer.write(aGridInterface.getTableid());
        writer.write("\" id = \"");
        writer.write("TableRowSet_" + aGridInterface.getTableid());
        writer.write("\"");
        writer.write(" onlyQuery=" + aGridInterface.getOnlyquery());
        writer.write(" RowHeight=" + aGridInterface.getRowHeight());

        if (aGridInterface.isGridEditable() && !aGridInterface.getOnlyquery()) {
            writer.write(" Edit=\"true\"");
        }

        if (aGridInterface.isRowSequence()) {
            writer.write(" isRowSequence=\"true\"");
        }

        if (aGridInterface.isMultiSel()) {
            writer.write(" isMutilSelect=\"true\"");
        }

        // 属性列表 => 记录焦点变化事件
        if (aGridInterface.getOncellchange() != null) {
            // Each client event handler attribute is written only when the grid supplies a script
            // for it; S_OnTitleDbClick is also skipped for an empty string.
            writer.write(" S_OnCellFocusChange =\"" + aGridInterface.getOncellchange() + "\"");
        }
        // 行焦点变化事件
        if (aGridInterface.getOnrowchange() != null) {
            writer.write(" S_OnRowFocusChange =\"" + aGridInterface.getOnrowchange() + "\"");
        }
        // 数据修改完毕事件
        if (aGridInterface.getOnfocusout() != null) {
            writer.write(" S_OnFocusOut =\"" + aGridInterface.getOnfocusout() + "\"");
        }
        // 值发生变化事件
        if (aGridInterface.getOnvalchange() != null) {
            writer.write(" S_OnValueChange =\"" + aGridInterface.getOnvalchange() + "\"");
        }
        // 右键菜单
        if (aGridInterface.getOncontextmenu() != null) {
            writer.write(" S_OnContextMenu =\"" + aGridInterface.getOncontextmenu() + "\"");
        }
        // 翻页事件
        if (aGridInterface.getOnbeforeturnpage() != null) {
            writer.write(" S_OnBeforeTurnPage =\"" + aGridInterface.getOnbeforeturnpage() + "\"");
        }
        if (aGridInterface.getOnafterturnpage() != null) {
            writer.write(" S_OnAfterTurnPage =\"" + aGridInterface.getOnafterturnpage() + "\"");
        }
        // 行选中事件
        if (aGridInterface.getOnrowselected() != null) {
            writer.write(" S_OnRowSelected =\"" + aGridInterface.getOnrowselected() + "\"");
        }
        //DBLink事件
        if (aGridInterface.getOndblink()!=null){
            writer.write(" S_OnDBLink =\""+aGridInterface.getOndblink()+"\"");
        }
        //DBClick事件
        if (aGridInterface.getOndbclick()!=null){
            writer.write(" S_OnGridDbClick =\""+aGridInterface.getOndbclick()+"\"");
        }
        //Resize事件
        if(aGridInterface.getOnresize()!=null){
          writer.write(" S_OnResize =\""+aGridInterface.getOnresize()+"\"");
        }
        //TitleDbClick事件
        if(aGridInterface.getOntitledbclick()!=null&&!aGridInterface.getOntitledbclick().equals(""))
            writer.write(" S_OnTitleDbClick =\""+aGridInterface.getOntitledbclick()+"\"");
        writer.write(">");

        // DBGrid的数据源，提供给客户端JS使用
        if(!aGridInterface.getOnlyquery()){
            // Editable grids get the definition and header inside an XML island named after the
            // table id; generating it also registers list sources for the cached lookups below,
            // using the grid's column edit settings and no child sets.
            writer.write("<xml id=\"TableRowSet_FieldTypeSet_" + aGridInterface.getTableid() + "\">");
            writer.write("<ROOTINFO>");
            getFieldTypeSetString(writer, attrNames, aGridInterface, false); // FieldTypeSet
            getHeaderString(writer); // 数据源定义
            writer.write("</ROOTINFO>");
            writer.write("</xml>");
        }else{
            //获得数据源
            if ((attrNames == null) || (attrNames.length == 0)) {
                // Query-only grids skip the XML island and only register list data sources for the
                // selected fields, so the text cache below still works.
                for (int i = 0; i < fieldTypeSet.getFieldCount(); i++) {
                    createSimpleTableListDataSource(fieldTypeSet.getField(i));
                }
            }else {
                for (int i = 0; i < attrNames.length; i++){
                    createSimpleTableListDataSource(fieldTypeSet.getField(attrNames[i]));
                }
            }
            fSetHeader.toString();
        }




        // for(for(for))) 最耗时，精简
        CashedObject[] tmpListDataSource = new CashedObject[cols.length];
        // Edit-type flags are resolved once per column before the row loop, keeping the per-cell
        // work small.
        boolean[] isDBLink = new boolean[cols.length];
        boolean[] isTextArea = new boolean[cols.length];
        boolean[] isDBHtml = new boolean[cols.length];
        boolean[] isDBTree = new boolean[cols.length];

        for (int i = 0; i < cols.length; i++) {
            //获得列的编辑类型
            String col_editType = aGridInterface.getColEditType(cols[i].getName());
            // A grid edit type takes precedence over the field's default, and names compare
            // case-insensitively. For a default edit type the DBHtml flag comes from the edit
            // type's own isDBHtml rather than from its name.
            if (col_editType != null && !col_editType.equals("")) {
                isDBLink[i] = EDIT_TYPE_DBLink.equalsIgnoreCase(col_editType);
                isTextArea[i] = EDIT_TYPE_DBTEXTAREA.equalsIgnoreCase(col_editType);
                isDBHtml[i] = EDIT_TYPE_DBHtml.equalsIgnoreCase(col_editType);
                isDBTree[i] = EDIT_TYPE_DBTree.equalsIgnoreCase(col_editType);
            } else if (cols[i].getDefaultEditType() != null) {
                col_editType = cols[i].getDefaultEditType().getName();
                isDBLink[i] = EDIT_TYPE_DBLink.equalsIgnoreCase(col_editType);
                isTextArea[i] = EDIT_TYPE_DBTEXTAREA.equalsIgnoreCase(col_editType);
                isDBHtml[i] = cols[i].getDefaultEditType().isDBHtml();
                isDBTree[i] = EDIT_TYPE_DBTree.equalsIgnoreCase(col_editType);
            } else {
                isDBLink[i] = false;
                isTextArea[i] = false;
                isDBHtml[i] = false;
                isDBTree[i] = false;
            }

            // In query-only mode the resolved edit type name, possibly null, is recorded for the
            // simple head template.
            if (aGridInterface.getOnlyquery()) {
                colEditTypeMap.put(cols[i].getName(), col_editType);
            }

            FieldTypeDB tmpFieldType = cols[i];
            tmpListDataSource[i] = null;
            // Only type-0 list sources are cached, and only when a ListDataSourceField is
            // registered under the field name and its object is not a SelfCashRowSet; other
            // columns get no text lookup and show display attributes or raw IDs.
            if (tmpFieldType.getListDataSource() != null && tmpFieldType.getListDataSource().getType() == 0) {
                ListDataSourceField list = (ListDataSourceField) this.m_Field_Ds.get(tmpFieldType.getName());
                if (list != null && !(list.m_object instanceof CashedObjectFactory.SelfCashRowSet)) {
                    tmpListDataSource[i] = list.m_object;
                }
            }
        }

        // check tree
        boolean hasDBTree = false;
        String dbTreeColName = "";
        // Only the first column flagged DBTree is used; once one exists, every row carries tree
        // attributes.
        for (int i = 0; i < cols.length; i++) {
            if (isDBTree[i]) {
                dbTreeColName = cols[i].getName();
                hasDBTree = true;
                break;
            }
        }



        // Values the head and foot templates render: titles, sizes, column lists, per-column flag
        // maps and paging numbers.
        VelocityContext context = new VelocityContext();
        context.put("tabletitle", aGridInterface.getTabletitle());
        context.put("hassubtitle", aGridInterface.getHassubtitle());
        context.put("tablesubtitle", aGridInterface.getTablesubtitle());
        context.put("DBGridId", aGridInterface.getTableid());
        // An explicit temporary width wins; otherwise the grid width is used unless it is a
        // percentage, which becomes 400px. Example: '80%' becomes '400px', while '600px' stays as
        // it is.
        String gridTmpPercentWidth = aGridInterface.getGridTmpPercentWidth();
        if (gridTmpPercentWidth == null) {
            gridTmpPercentWidth = aGridInterface.getGridWidth();
            if (gridTmpPercentWidth.endsWith("%")) {
                gridTmpPercentWidth = "400px";
            }
        }
        context.put("DBGridWidth", gridTmpPercentWidth);
        context.put("DBGridDivWidth", aGridInterface.getGridWidth());
        context.put("DBFootDivWidth", gridTmpPercentWidth);
        context.put("DBGridHeight", aGridInterface.getGridHeight() + "");
        context.put("HiddenFields", hideFieldStr);
        context.put("DBGridCols", showColsArray); // 需要显示的列
        context.put("DBGridTotalCols", colTotalTags); // 要求合计的列
        context.put("DBGridColTitles", colTitles); // 列的标题集合
        context.put("DBGridCanModifyCols", colCanModify); // 可以被修改的列
        context.put("DBGridIsMaskCols", colIsMask); // 是否需要掩码的列
        context.put("ColWidthSum", colWidthSum + "");
        context.put("DBGridColWidths", aGridInterface.getColWidths()); // 列宽
        context.put("DefaultColWidth", 100 + "");// 默认列宽
        context.put("IsMultiSelect", new Boolean(aGridInterface.isMultiSel()));
        context.put("IsRowSequence", new Boolean(aGridInterface.isRowSequence()));
        context.put("PageCount", new Integer(aGridInterface.getPageCount()));
        context.put("CurrPage", new Integer(aGridInterface.getCurrPage()));
        // A foot display of ROWCOUNT shows the foot block but hides page turning; any other value
        // goes to the template unchanged with page turning shown.
        if (aGridInterface.getFootdisplay().equalsIgnoreCase("ROWCOUNT")) {
            context.put("FootDisplay", "block");
            context.put("ShowTurnPage", Boolean.FALSE);
        } else {
            context.put("FootDisplay", aGridInterface.getFootdisplay());
            context.put("ShowTurnPage", Boolean.TRUE);
        }
        context.put("ContextName", SessionManager.getContextName());
        context.put("DBTreeColName", dbTreeColName);
        // 模板中使用的本地化资源
        context.put("LocaleFunction", AppframeLocaleFactory.class.newInstance());
        // 获得分页数据
        context.put("TotalArray", new String[]{aGridInterface.getPageCount() + "", aGridInterface.getRowCount() + ""});


        //如果是Simple类型，使用Simple的表头模板
        if(aGridInterface.getOnlyquery()){
            // Query-only grids use the simple head template, which also receives the edit type map
            // and the set's names; other grids use the full head template.
            context.put("colEditTypeMap", colEditTypeMap);//simple多的一个属性
            context.put("setname",fieldTypeSet.getName());
            context.put("setfullname",fieldTypeSet.getAlias());
            m_template_simple_grid_head.merge(context, writer);
        }else{
            m_template_grid_head.merge(context, writer);
        }

        // Everything after the head template goes into the table body; with a null data source the
        // open tags are closed and the foot template is not rendered.
        writer.write("<TBODY class=\"G-TableBody\">");

        // 获得数据
        if (aDataList == null) {
            System.out.println("----getRowSetString() return null----"
                    + "Reason\uff1aAIDataBase is null!");

            writer.write("</tbody>");
            writer.write("</table>");
            writer.write("</DIV>");
            writer.write("</DIV>");
            return;
        }
        FieldTypeDB pkField = null;
        FieldTypeDB[] pkFields = fieldTypeSet.getPkField();
        if (pkFields != null && pkFields.length > 0) {
            pkField = pkFields[0];
        }
        // loop data
        int dataRowCount = 0;

        // 获得列表
        while (aDataList.next()) {
            // dataRowCount is 1-based and drives striping, first-row widths, sequence numbers and
            // the Total count.
            dataRowCount++;
            String pkValue;
            if (pkField != null) {
                pkValue = Util.checkAndTransStr(DataType.transferToString(aDataList.getObject(pkField
                        .getBOAttrName()), pkField.getDataType().getName()));
            } else {
                pkValue = "";
            }
            StringBuffer colsBuffer = new StringBuffer();
            // 处理隐藏字段
            StringBuffer hideColBuffer = new StringBuffer();

            for (int j = 0; j < cols.length; j++) {
                FieldTypeDB tmpField = cols[j];
                // showIdx is -1 for hidden columns, which therefore take no part in totals,
                // masking or widths.
                int showIdx = showColsArray.indexOf(tmpField);
                String tmpBOAttrName = tmpField.getBOAttrName();
                // An empty BO attribute name falls back to the field name when reading the value.
                if (tmpBOAttrName == null
                        || tmpBOAttrName.trim().equals("")) {
                    tmpBOAttrName = tmpField.getName();
                }

                String sIDValue = "";
                String sDisValue = "";
                Object idObj = aDataList.getObject(tmpBOAttrName);
                if (idObj != null) {
                    sIDValue = GenFieldTypeSetImpl.transFieldTypeValueToString(idObj, tmpField);
                    // 累加
                    if (showIdx >= 0 && isTotals[showIdx] >= 0) {
                        // Totals add the formatted ID string as a BigDecimal, so a total column's
                        // value must format as a number. Example: 1.50 then 2.25 sum to 3.75.
                        totalValues[isTotals[showIdx]] = totalValues[isTotals[showIdx]]
                                .add(new BigDecimal(sIDValue));
                    }
                    // Display text precedence is mask, then the BO display attribute with a
                    // fallback to reading it as a plain attribute, then the cached list text. With
                    // a null ID none of these apply and both values stay empty.
                    if (showIdx >= 0 && isMaskCol[showIdx]) {
                        sDisValue = "***";
                    } else if (tmpField.getBODisplayAttrName() != null
                            && !tmpField.getBODisplayAttrName().trim()
                            .equals("")) {
                        Object aDisObj = aDataList.getDispalyAttr(
                                tmpBOAttrName, tmpField
                                .getBODisplayAttrName());
                        if (aDisObj == null) {
                            aDisObj = aDataList.getObject(tmpField
                                    .getBODisplayAttrName());
                        }
                        if (aDisObj != null) {
                            sDisValue = DataType.transferToString(aDisObj,
                                    tmpField.getDataType().getName());
                        }
                    } else if (tmpListDataSource[j] != null) {
                        Object textObj = tmpListDataSource[j]
                                .getTextById(sIDValue);
                        if (textObj != null) {
                            sDisValue = textObj.toString();
                        } else // 没有取到值
                        {
                            if (isFillIdWhileNotInDS) {
                                sDisValue = "";
                            } else {
                                sDisValue = " ";
                            }
                        }
                    }
                }

                // DBHtml columns bypass the Util conversions so their values are written
                // unchanged; text-area columns turn the @~ marker into <br> after conversion.
                if (!isDBHtml[j]) {
                    sDisValue = Util.checkAndTransStrForHTML(sDisValue);
                    sIDValue = Util.checkAndTransStr(sIDValue);
                    if (isTextArea[j]) {
                        sDisValue = sDisValue.replaceAll("@~", "<br>");
                        sIDValue = sIDValue.replaceAll("@~", "<br>");
                    }
                }
                // 隐藏字段时，不产生界面所需要的数据
                if (hideFieldArray != null && hideFieldArray.length > 0
                        && StringUtils.indexOfArray(hideFieldArray,
                        tmpField.getName()) >= 0) {
                    // Hidden columns become row attributes: the field name holds the ID and
                    // name_DISPLAY holds the display text when there is one, for example STATE="1"
                    // STATE_DISPLAY="Open".
                    hideColBuffer.append(" ").append(tmpField.getName())
                            .append("=\"").append(sIDValue).append("\"");
                    if (sDisValue != null && !sDisValue.equals("")) {
                        hideColBuffer.append(" ").append(
                                tmpField.getName() + "_DISPLAY").append("=\"")
                                .append(sDisValue).append("\"");
                    }
                } else {
                    colsBuffer.append("<td class=\"GD-TD\"");
                    // 第一行设置列宽
                    if (dataRowCount == 1) {
                        // Widths are written only on the first row, using 100 when the stored
                        // width is not positive.
                        if (colWidths[showIdx] > 0) {
                            colsBuffer.append(" width='").append(colWidths[showIdx])
                                    .append("' ");
                        } else {
                            colsBuffer.append(" width='").append(
                                    100)
                                    .append("' ");
                        }
                    }

                    // A column prompt, looked up by field id, becomes the cell tooltip. Each
                    // {NAME} placeholder is replaced with that field's formatted value in the
                    // current row, so 'Owner: {OWNER}' with OWNER 'admin' gives 'Owner: admin';
                    // placeholders naming no field stay as written.
                    String colPrompt = aGridInterface.getColPrompt(tmpField
                            .getId());
                    if (colPrompt != null && !colPrompt.trim().equals("")) {
                        String[] showTipsCols = StringUtils
                                .getParamFromString(colPrompt, "{", "}");
                        for (int i = 0; showTipsCols != null
                                && i < showTipsCols.length; i++) {
                            FieldTypeDB field = fieldTypeSet
                                    .getField(showTipsCols[i].toUpperCase());
                            if (field != null) {
                                String v = Util.checkAndTransStrForHTML(GenFieldTypeSetImpl.transFieldTypeValueToString(aDataList
                                        .getObject(field.getBOAttrName()),
                                        field));
                                colPrompt = StringUtils.replace(colPrompt, "{"
                                        + showTipsCols[i] + "}", v);
                            }
                        }
                        colsBuffer.append(" title='" + colPrompt + "' ");
                    }

                    // Three cell shapes: ID and display give I='id' with the display as content,
                    // an ID alone gives the ID as content, and neither gives an empty self-closing
                    // cell. DBLink and DBTree columns wrap the shown value in their own markup.
                    if (sDisValue != null && !sDisValue.equals("")
                            && sIDValue != null && !sIDValue.equals("")) {
                        colsBuffer.append(" I='").append(sIDValue).append("'>");
                        if (isDBLink[j]) {
                            colsBuffer
                                    .append(FieldRender.getDBLinkHTMLString(
                                            aGridInterface.getTableid(),
                                            cols[j].getName(), sIDValue,
                                            sDisValue, ""));
                        } else if (isDBTree[j]) {
                            colsBuffer.append(getDBTreeHTMLString(aDataList,
                                    sDisValue));
                        } else {
                            colsBuffer.append(sDisValue);
                        }
                        colsBuffer.append("</td>");
                    } else if (sIDValue != null && !sIDValue.equals("")) {
                        colsBuffer.append(">");
                        if (isDBLink[j]) {
                            colsBuffer
                                    .append(FieldRender.getDBLinkHTMLString(
                                            aGridInterface.getTableid(),
                                            cols[j].getName(), sIDValue, ""));
                        } else if (isDBTree[j]) {
                            colsBuffer.append(getDBTreeHTMLString(aDataList,
                                    sIDValue));
                        } else {
                            colsBuffer.append(sIDValue);
                        }
                        colsBuffer.append("</td>");
                    } else {
                        colsBuffer.append("/>");
                    }
                }
            }
            // Row classes alternate starting with GD-Two on row 1, since (1+1)%2 is 0, then GD-One
            // on row 2; a positive row height is written on every row.
            if (aGridInterface.getRowHeight() > 0) {
                if ((dataRowCount + 1) % 2 == 0) {
                    writer
                            .write("<tr class=\"GD-Two\" height='"
                                    + aGridInterface.getRowHeight() + "'"
                                    + " I='" + pkValue + "'");
                } else {
                    writer.write("<tr class=\"GD-One\" height='"
                            + aGridInterface.getRowHeight() + "'" + " I='"
                            + pkValue + "'");
                }
            } else {
                if ((dataRowCount + 1) % 2 == 0) {
                    writer.write("<tr class=\"GD-Two\"" + " I='" + pkValue
                            + "'");
                } else {
                    writer.write("<tr class=\"GD-One\"" + " I='" + pkValue
                            + "'");
                }
            }

            // Hidden-column attributes and, for tree grids, the open state, child row indexes and
            // level are added to the tr tag before it is closed.
            if (hideColBuffer.length() > 0) {
                writer.write(hideColBuffer.toString());
            }
            if (hasDBTree) {
                writer.write(" isopen='true' child_list='"
                        + aDataList.getChildRowIndexs() + "' level='"
                        + aDataList.getLevel() + "' ");
            }
            writer.write(">");
            // 设置序列宽度
            if (aGridInterface.isRowSequence()) {
                // Sequence and checkbox cells precede the data cells, and their widths appear only
                // on the first row.
                if (dataRowCount == 1) {
                    writer.write(" <td class=\"GD-Seq\" width=\""
                            + 30 + "\">"
                            + dataRowCount + "</td>");
                } else {
                    writer.write(" <td class=\"GD-Seq\">" + dataRowCount
                            + "</td>");
                }
            }
            // 设置复选框宽度
            if (aGridInterface.isMultiSel()) {
                if (dataRowCount == 1) {
                    writer.write(" <td class=\"GD-S\" width=\""
                            + 25
                            + "\"><input AG=\"true\" class=\"GD-S-C\" type=\"checkbox\"/></td>");
                } else {
                    writer
                            .write(" <td class=\"GD-S\"><input AG=\"true\" class=\"GD-S-C\" type=\"checkbox\"/></td>");
                }
            }
            writer.write(colsBuffer.toString());
            writer.write("</tr>\n");
        }

        // A total row follows the data whenever totals are configured; it covers visible columns
        // only, after the optional sequence and checkbox cells.
        if (totalNames.length > 0) {
            writer.write("<tr class=\"GD-Total-TR\" IsTotal='Y'>");
            if (aGridInterface.isRowSequence()) {
                writer.write(" <td class=\"GD-Seq\" width=\""
                        + 30 + "\">"
                        + (dataRowCount + 1) + "</td>");
            }
            // 设置复选框宽度
            if (aGridInterface.isMultiSel()) {
                writer
                        .write(" <td class=\"GD-Total-TD\" width=\""
                                + 25
                                + "\"></td>");
            }
            NumberFormat germanformat = NumberFormat.getInstance();
            germanformat.setGroupingUsed(false);
            for (int i = 0; i < showColsArray.size(); i++) {
                writer.write("<td class=\"GD-Total-TD\"");
                if (colWidths[i] > 0) {
                    writer.write(" width='" + colWidths[i] + "' ");
                }
                // Integer and Long columns print the sum truncated to a long, other types the
                // BigDecimal text; the first column, if it is not a total, shows the Total label
                // with the row count.
                if (isTotals[i] >= 0) {
                    String tmpDataType = ((FieldTypeDB) showColsArray.get(i)).getDataType()
                            .getJavaDataType();
                    if (tmpDataType.equalsIgnoreCase("Integer")
                            || tmpDataType.equalsIgnoreCase("Long")) {
                        writer.write(">"
                                + Long.toString(totalValues[isTotals[i]]
                                .longValue()) + "</td>");
                    } else {
                        String result = totalValues[isTotals[i]].toString();
                        writer.write(">" + result + "</td>");
                    }
                } else if (i == 0) {
                    writer.write("> Total (" + dataRowCount
                            + ")</td>");
                } else {
                    writer.write("/>");
                }
            }
            writer.write("</tr>");
        }

        // After closing the body, an empty one-pixel table whose width is colWidthSum is written
        // as a control bar spanning the full column width.
        writer.write("</tbody>");
        writer.write("</table>");
        // 带宽度的控制条
        writer.write("<TABLE border=0 width='" + colWidthSum
                + "' id='ScrollControlbar_" + aGridInterface.getTableid()
                + "' cellspacing='0' cellpadding='0'>"
                + "<tr height=1>" + "<td></td>" + "</tr>" + "</table>");

        writer.write("</DIV>");
        writer.write("</DIV>");

        // 行总数
        if (aGridInterface.getRowCount() > 0) {
            // The total row count comes from the grid when positive, otherwise from the rows
            // rendered here; DBGridWidth is reset to the raw grid width before the foot template
            // renders.
            context.put("TotalRowCount", new Integer(aGridInterface
                    .getRowCount()));
        } else {
            context.put("TotalRowCount", new Integer(dataRowCount));
        }
        context.put("DBGridWidth", aGridInterface.getGridWidth() + "");
        // 表尾（分页栏）
        GenFieldTypeSetImpl.m_template_grid_foot.merge(context, writer);


        writer.write("</DIV>");

    }
    /**
     * Indents a tree cell by 20 pixels per level; a row with children is indented one level less
     * and gets a collapse button. Example: level 2 with children gives span 2 and width 40 plus
     * the button, while level 2 without children gives width 60.
     */
    public String getDBTreeHTMLString(AIResult data,String value)
    {
      StringBuffer buffer=new StringBuffer();

      int span=data.getLevel()+1;
      if (data.getChildCount()>0)
        span--;
      buffer.append("<span style='width:").append(20*span).append("'></span>");
      if (data.getChildCount()>0)
        buffer.append("<input type='button' value='-' DBTreeExtend='true' class='TABLE_TREE_BUTTON' />");
      buffer.append("<span>").append(value).append("<span>");
      return buffer.toString();
    }

  /**
   * 得到显示的列
   */
  public List getShowCols(DBGridInterface aGridInterface,String[] attrNames) throws Exception
  {
    // Without explicit names the order follows ascending display sequence with negatives dropped,
    // as in the grid method; hidden columns are removed only when names are given, compared by
    // upper-cased name.
    List showColsArray=new ArrayList();
    if (attrNames==null||attrNames.length==0) {
      ArrayList indexList = new ArrayList();
      for (int i = 0; i < fieldTypeSet.getFieldCount(); i++) {
        indexList.add(new Integer(i));
      }
      while (indexList.size()>0) {
        int point = 0;
        for (int i = 1; i < indexList.size(); i++) {
          FieldTypeDB tmpField = fieldTypeSet.getField( ( (Integer) indexList.get(i)).intValue());
          FieldTypeDB tmpFieldPoint = fieldTypeSet.getField( ( (Integer) indexList.get(point)).intValue());

          if (tmpField.getDisplaySeq() < tmpFieldPoint.getDisplaySeq()) {
            point = i;
          }
        }
        FieldTypeDB tmpFieldPoint = fieldTypeSet.getField( ( (Integer) indexList.get(point)).intValue());
        indexList.remove(point);
        if (tmpFieldPoint.getDisplaySeq() >= 0) {
          showColsArray.add(tmpFieldPoint);
        }
      }
    } else {
      // The grid's hidden list is consulted only in this branch, so sorted columns are never
      // filtered by it.
      String[] hideFieldArray = aGridInterface.getCols(2);
      for (int i = 0; i < attrNames.length; i++) {
        FieldTypeDB tmpcol= fieldTypeSet.getField(attrNames[i]);
        if(tmpcol==null) throw new AIException("[ERROR]GenFieldTypeSetImpl:getFieldTypeDB by attrNames "+attrNames[i]+" return null");
        if (hideFieldArray == null || hideFieldArray.length == 0 || StringUtils.indexOfArray(hideFieldArray, tmpcol.getName().toUpperCase()) < 0) {
          showColsArray.add(tmpcol);
        }
      }
    }
    return showColsArray;
  }
  /**
   * 获得下载数据表的标题行
   */
  private HSSFSheet getTitleRow(HSSFSheet sheet, HashMap title_map,
                                DBGridInterface aGridInterface, List showColsArray) throws Exception {
      // Titles always go into row 0 of the given sheet, one cell per visible column.
      short currentRow = 0;
      //写列头
      for (int i = 0; i < showColsArray.size(); i++) {
            String column_name = ( (FieldTypeDB) showColsArray.get(i)).getName();
            short currentCol = (short) i;
            String aValue = null;
            // Title precedence: the custom title_map entry for the field name, then the grid
            // title, then the field's own title.
            if (title_map != null) //自定义的对应那个字段的Excel的标题
              aValue = (String) title_map.get(column_name);
            if (aValue == null) {
              aValue = aGridInterface.getColTitle(column_name);
              if (aValue == null) {
                //如果Excel标题的为null，则采用类型定义的标题
                aValue = ( (FieldTypeDB) showColsArray.get(i)).getTitle();
              }
            }
            sheet = setValueByRowCol(sheet, currentRow, currentCol, aValue);
        }
      return sheet;
  }
 /**
  * 以Tab分隔的文本形式输出数据
  */
 public void getRowSetAsTXT(Writer awriter,
                               DBGridInterface aGridInterface, AIResult aDataList,
                               String[] attrNames, HashMap title_map,
                               List showColsArray,
                               boolean showTitle
                               ) throws Exception {
     // Without a set this raises the localized all_msg error.
     if (fieldTypeSet == null) {
         throw new AII18NException("com.ai.appframe2.set.GenFieldTypeSetImpl.all_msg");
     }
          // 排序后的FIELD COL
         FieldTypeDB[] cols = null;
         // Callers may pass a precomputed column list; otherwise getShowCols picks it with its
         // hidden and ordering rules.
         if(showColsArray==null) showColsArray=getShowCols(aGridInterface,attrNames);

         if (showTitle) {
           //写列头
           for (int i = 0; i < showColsArray.size(); i++) {
             String column_name = ( (FieldTypeDB) showColsArray.get(i)).getName();
             String aValue = null;
             if (title_map != null) //自定义的对应那个字段的Excel的标题
               aValue = (String) title_map.get(column_name);
             if (aValue == null) {
               aValue = aGridInterface.getColTitle(column_name);
               if (aValue == null) {
                 //如果Excel标题的为null，则采用类型定义的标题
                 aValue = ( (FieldTypeDB) showColsArray.get(i)).getTitle();
               }
             }
             //列之间用Tab分隔，最后一列后换行
             awriter.write(aValue);
             // Titles are tab-separated with CRLF after the last one, while data rows end every
             // value, including the last, with a tab before the CRLF.
             if(i==showColsArray.size()-1) awriter.write("\r\n");
             else awriter.write("\t");
         }
         }
         cols = (FieldTypeDB[]) showColsArray.toArray(new FieldTypeDB[0]);
         String[] totalNames = aGridInterface.getColTotals();
         int[] isTotals = new int[showColsArray.size()];
         for (int i = 0; i < showColsArray.size(); i++) {
             boolean isFind = false;
             for (int j = 0; j < totalNames.length; j++) {
                 if ( ( (FieldTypeDB) showColsArray.get(i)).getName().equalsIgnoreCase(totalNames[j])) {
                     isTotals[i] = j;
                     isFind = true;
                     break;
                 }
             }
             if (!isFind) {
                 isTotals[i] = -1;
             }
         }
         // The definition and header are rendered into a discarded StringWriter only for their
         // side effect of registering list data sources in fSetHeader and m_Field_Ds, which the
         // cache lookup below reads.
         StringWriter tmpWriter=new StringWriter();
         getFieldTypeSetString(tmpWriter,attrNames,aGridInterface,false);
         getHeaderString(tmpWriter);
         tmpWriter.close();
         tmpWriter=null;

         // for(for(for))) 最耗时，精简
         CashedObject[] tmpListDataSource = new CashedObject[cols.length];

         // Same caching rule as the grid: type-0 list sources registered under the field name,
         // excluding SelfCashRowSet objects.
         for (int i = 0; i < cols.length; i++) {
             FieldTypeDB tmpFieldType = cols[i];
             tmpListDataSource[i] = null;
             if (tmpFieldType.getListDataSource() != null && tmpFieldType.getListDataSource().getType() == 0) {
               ListDataSourceField list = (ListDataSourceField) m_Field_Ds.get(tmpFieldType.getName());
               if (list != null && !(list.m_object instanceof CashedObjectFactory.SelfCashRowSet)) {
                tmpListDataSource[i] =  list.m_object;
               }
             }
         }

         // 获得数据
         // 获得列表
         while (aDataList.next()) {
           for (int j = 0; j < cols.length; j++) {
               FieldTypeDB tmpField = cols[j];
               String tmpBOAttrName = tmpField.getBOAttrName();
               if (tmpBOAttrName == null
                       || tmpBOAttrName.trim().equals("")) {
                   tmpBOAttrName = tmpField.getName();
               }

               String sIDValue = "";
               String sDisValue = "";
               Object idObj = aDataList.getObject(tmpBOAttrName);
               if (idObj != null) {
                   sIDValue = GenFieldTypeSetImpl.transFieldTypeValueToString(idObj, tmpField);
               }
               // Unlike the grid, the display attribute is looked up even when the ID is null, and
               // no masking applies.
               if (tmpField.getBODisplayAttrName() != null
                       && !tmpField.getBODisplayAttrName().trim()
                               .equals("")) {
                   Object aDisObj = aDataList.getDispalyAttr(
                           tmpBOAttrName, tmpField
                                   .getBODisplayAttrName());
                   if (aDisObj == null) {
                       aDisObj = aDataList.getObject(tmpField
                               .getBODisplayAttrName());
                   }
                   if (aDisObj != null) {
                       sDisValue = DataType.transferToString(aDisObj,
                               tmpField.getDataType().getName());
                   }
               } else if (tmpListDataSource[j] != null) {
                   Object textObj = tmpListDataSource[j]
                           .getTextById(sIDValue);
                   if (textObj != null) {
                       sDisValue = textObj.toString();
                   } else // 没有取到值
                   {
                       // A missing text yields a single space, so the exported value shows a blank
                       // instead of the ID.
                       sDisValue = " ";
                   }
               }
               // The display text wins when both values are present; otherwise the ID is used, or
               // an empty string.
               String aValue = "";
               if (sDisValue != null && !sDisValue.equals("")
                       && sIDValue != null && !sIDValue.equals(""))
                 aValue = sDisValue;
               else  if (sIDValue != null && !sIDValue.equals(""))
                 aValue = sIDValue;
               awriter.write(aValue+"\t");
           }
           awriter.write("\r\n");
       }
     }





     /**
      * Worksheet counter for SpreadsheetML output; it keeps increasing across calls on the same
      * instance, naming sheets sheet1, sheet2 and so on.
      */
     int sheetIndex = 1;
     /**
      * Rows written in the current worksheet including its title row, shared by
      * getRowSetAsExcelByVM and getRowSetAsExcelBinary; staying non-zero between calls lets a
      * large export arrive in several batches without repeating the title.
      */
     int rowIndex = 0;
     /**
      * 使用VM的方式来制作excel
      */
     public void getRowSetAsExcelByVM(Writer awriter,
                                   DBGridInterface aGridInterface, AIResult aDataList,
                                   String[] attrNames, HashMap title_map,
                                   List showColsArray,
                                   boolean endOfFile
                                   ) throws Exception {
         // Writes only Worksheet, Table, Row and Cell elements; the enclosing workbook markup
         // comes from the caller. Call it once per batch with endOfFile false and with true for
         // the last batch.
         if (fieldTypeSet == null) {
             throw new AII18NException("com.ai.appframe2.set.GenFieldTypeSetImpl.all_msg");
         }

              // 排序后的FIELD COL
             FieldTypeDB[] cols = null;
             // Callers may pass the column list; otherwise getShowCols picks it.
             if(showColsArray==null) showColsArray=getShowCols(aGridInterface,attrNames);


             cols = (FieldTypeDB[]) showColsArray.toArray(new FieldTypeDB[0]);
             String[] totalNames = aGridInterface.getColTotals();
             int[] isTotals = new int[showColsArray.size()];
             for (int i = 0; i < showColsArray.size(); i++) {
                 boolean isFind = false;
                 for (int j = 0; j < totalNames.length; j++) {
                     if ( ( (FieldTypeDB) showColsArray.get(i)).getName().equalsIgnoreCase(totalNames[j])) {
                         isTotals[i] = j;
                         isFind = true;
                         break;
                     }
                 }
                 if (!isFind) {
                     isTotals[i] = -1;
                 }
             }
             // Rendered into a discarded buffer only to register the list data sources read by the
             // cache lookup below.
             StringWriter tmpWriter=new StringWriter();
             getFieldTypeSetString(tmpWriter,attrNames,aGridInterface,false);
             getHeaderString(tmpWriter);
             tmpWriter.close();
             tmpWriter=null;
             // A worksheet and its title row are opened only when the counter is zero, that is on
             // the first batch or after a rollover closed the previous sheet.
             if(rowIndex==0) awriter.write("<Worksheet ss:Name=\"sheet"+sheetIndex++ +"\"><Table>\r\n");
             //写列头
             if (rowIndex==0) {
               getTitleRow4VM(awriter,title_map,aGridInterface,showColsArray);
               rowIndex++;
             }
             // for(for(for))) 最耗时，精简
             CashedObject[] tmpListDataSource = new CashedObject[cols.length];

             for (int i = 0; i < cols.length; i++) {
                 FieldTypeDB tmpFieldType = cols[i];
                 tmpListDataSource[i] = null;
                 if (tmpFieldType.getListDataSource() != null && tmpFieldType.getListDataSource().getType() == 0) {
                   ListDataSourceField list = (ListDataSourceField) m_Field_Ds.get(tmpFieldType.getName());
                   if (list != null && !(list.m_object instanceof CashedObjectFactory.SelfCashRowSet)) {
                    tmpListDataSource[i] =  list.m_object;
                   }
                 }
             }

             while (aDataList.next()) {
                 // 超过单个工作表的行数上限时新开一个工作表
                 if (rowIndex>=65530) {
                   // Once 65530 rows, title included, are in the sheet, it is closed and a new one
                   // with its own title row is started before the next data row.
                   awriter.write("</Table></Worksheet>\r\n");
                   rowIndex=0;
                   awriter.write("<Worksheet ss:Name=\"sheet"+sheetIndex++ +"\"><Table>\r\n");
                   //写列头
                   getTitleRow4VM(awriter,title_map,aGridInterface,showColsArray);
                   rowIndex++;
                 }
                 awriter.write("<Row>\r\n");
                 for (int j = 0; j < cols.length; j++) {
                     FieldTypeDB tmpField = cols[j];
                     String tmpBOAttrName = tmpField.getBOAttrName();
                     if (tmpBOAttrName == null
                             || tmpBOAttrName.trim().equals("")) {
                         tmpBOAttrName = tmpField.getName();
                     }

                     String sIDValue = "";
                     String sDisValue = "";
                     Object idObj = aDataList.getObject(tmpBOAttrName);
                     if (idObj != null) {
                         sIDValue = GenFieldTypeSetImpl.transFieldTypeValueToString(idObj, tmpField);
                     }
                     if (tmpField.getBODisplayAttrName() != null
                             && !tmpField.getBODisplayAttrName().trim()
                                     .equals("")) {
                         Object aDisObj = aDataList.getDispalyAttr(
                                 tmpBOAttrName, tmpField
                                         .getBODisplayAttrName());
                         if (aDisObj == null) {
                             aDisObj = aDataList.getObject(tmpField
                                     .getBODisplayAttrName());
                         }
                         if (aDisObj != null) {
                             sDisValue = DataType.transferToString(aDisObj,
                                     tmpField.getDataType().getName());
                         }
                     } else if (tmpListDataSource[j] != null) {
                         Object textObj = tmpListDataSource[j]
                                 .getTextById(sIDValue);
                         if (textObj != null) {
                             sDisValue = textObj.toString();
                         } else // 没有取到值
                         {
                             sDisValue = " ";
                         }
                     }
                     String aValue = "";
                     if (sDisValue != null && !sDisValue.equals("")
                             && sIDValue != null && !sIDValue.equals(""))
                       aValue = sDisValue;
                     else  if (sIDValue != null && !sIDValue.equals(""))
                       aValue = sIDValue;
                     // Numeric-looking text is typed Number so spreadsheet tools treat it as a
                     // number; every value is escaped with encode4xls.
                     if (isNumber(aValue)) {
                       awriter.write("<Cell><Data ss:Type=\"Number\">"+encode4xls(aValue)+"</Data></Cell>\r\n");
                     }else{
                       awriter.write("<Cell><Data ss:Type=\"String\">"+encode4xls(aValue)+"</Data></Cell>\r\n");
                     }
                 }
                 awriter.write("</Row>\r\n");
                 rowIndex++;
             }
             // A sheet filled exactly to the limit is closed here so the next batch opens a fresh
             // worksheet.
             if (rowIndex>=65530) {
               awriter.write("</Table></Worksheet>\r\n");
               rowIndex=0;
             }
             // With endOfFile the open worksheet is closed; if the counter was just reset, nothing
             // is left open to close.
             if (endOfFile&&rowIndex!=0) awriter.write("</Table></Worksheet>\r\n");
       }

       /**
        * 以VM方式写Excel的标题行
        */
       private void getTitleRow4VM(Writer awriter,HashMap title_map, DBGridInterface aGridInterface,List showColsArray) throws Exception{
         // Same title precedence as the other exports, written as one Row; a numeric-looking title
         // becomes a Number cell.
         awriter.write("<Row>\r\n");
         for (int i = 0; i < showColsArray.size(); i++) {
            String column_name = ( (FieldTypeDB) showColsArray.get(i)).getName();
            String aValue = null;
            if (title_map != null) //自定义的对应那个字段的Excel的标题
              aValue = (String) title_map.get(column_name);
            if (aValue == null) {
              aValue = aGridInterface.getColTitle(column_name);
              if (aValue == null) {
                //如果Excel标题的为null，则采用类型定义的标题
                aValue = ( (FieldTypeDB) showColsArray.get(i)).getTitle();
              }
            }
            if (isNumber(aValue)) {
              awriter.write("<Cell><Data ss:Type=\"Number\">"+encode4xls(aValue)+"</Data></Cell>\r\n");
            }else{
              awriter.write("<Cell><Data ss:Type=\"String\">"+encode4xls(aValue)+"</Data></Cell>\r\n");
            }
         }
         awriter.write("</Row>\r\n");
       }

       /**
        * Escapes the four XML-significant characters, ampersand first so the entities added
        * afterwards are not escaped again; for example a<b&c becomes a&lt;b&amp;c.
        */
       private String encode4xls(String str){
         str = StringUtils.replace(str, "&", "&amp;");
         str = StringUtils.replace(str, "\"", "&quot;");
         str = StringUtils.replace(str, "<", "&lt;");
         str = StringUtils.replace(str, ">", "&gt;");
         return str;
       }
     /**
      * 使用AIExcelWriter来制作excel文档
      */
    public void getRowSetAsExcelBinary(AIExcelWriter excelWriter,
                                  DBGridInterface aGridInterface, AIResult aDataList,
                                  String[] attrNames, HashMap title_map,
                                  List showColsArray
                                  ) throws Exception {
        // Writes one string array per row through AIExcelWriter and shares rowIndex with the VM
        // export, but has no sheet rollover.
        if (fieldTypeSet == null) {
            throw new AII18NException("com.ai.appframe2.set.GenFieldTypeSetImpl.all_msg");
        }

             // 排序后的FIELD COL
            FieldTypeDB[] cols = null;
            if(showColsArray==null) showColsArray=getShowCols(aGridInterface,attrNames);


            cols = (FieldTypeDB[]) showColsArray.toArray(new FieldTypeDB[0]);
            String[] totalNames = aGridInterface.getColTotals();
            int[] isTotals = new int[showColsArray.size()];
            for (int i = 0; i < showColsArray.size(); i++) {
                boolean isFind = false;
                for (int j = 0; j < totalNames.length; j++) {
                    if ( ( (FieldTypeDB) showColsArray.get(i)).getName().equalsIgnoreCase(totalNames[j])) {
                        isTotals[i] = j;
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    isTotals[i] = -1;
                }
            }
            StringWriter tmpWriter=new StringWriter();
            getFieldTypeSetString(tmpWriter,attrNames,aGridInterface,false);
            getHeaderString(tmpWriter);
            tmpWriter.close();
            tmpWriter=null;
            // The title row is written only while rowIndex is zero, so later batches append data
            // only.
            String[] rowContent=null;
            //写列头
            if (rowIndex==0) {
              rowContent=new String[showColsArray.size()];
              for (int i = 0; i < showColsArray.size(); i++) {
                String column_name = ( (FieldTypeDB) showColsArray.get(i)).getName();
                String aValue = null;
                if (title_map != null) //自定义的对应那个字段的Excel的标题
                  aValue = (String) title_map.get(column_name);
                if (aValue == null) {
                  aValue = aGridInterface.getColTitle(column_name);
                  if (aValue == null) {
                    //如果Excel标题的为null，则采用类型定义的标题
                    aValue = ( (FieldTypeDB) showColsArray.get(i)).getTitle();
                  }
                }
                rowContent[i]=aValue;
              }
              excelWriter.writeStringArray(rowContent);
              rowIndex++;
            }
            // for(for(for))) 最耗时，精简
            CashedObject[] tmpListDataSource = new CashedObject[cols.length];

            for (int i = 0; i < cols.length; i++) {
                FieldTypeDB tmpFieldType = cols[i];
                tmpListDataSource[i] = null;
                if (tmpFieldType.getListDataSource() != null && tmpFieldType.getListDataSource().getType() == 0) {
                  ListDataSourceField list = (ListDataSourceField) m_Field_Ds.get(tmpFieldType.getName());
                  if (list != null && !(list.m_object instanceof CashedObjectFactory.SelfCashRowSet)) {
                   tmpListDataSource[i] =  list.m_object;
                  }
                }
            }
            // One array is reused for every row; each row overwrites all of it before
            // writeStringArray is called.
            rowContent=new String[cols.length];
            while (aDataList.next()) {
                // The check runs before each data row, so with the title counted at most 65530
                // rows are written before the localized too_more error.
                if (rowIndex>=65530) throw new AII18NException("com.ai.appframe2.set.GenFieldTypeSetImpl.too_more");
                for (int j = 0; j < cols.length; j++) {
                    FieldTypeDB tmpField = cols[j];
                    String tmpBOAttrName = tmpField.getBOAttrName();
                    if (tmpBOAttrName == null
                            || tmpBOAttrName.trim().equals("")) {
                        tmpBOAttrName = tmpField.getName();
                    }

                    String sIDValue = "";
                    String sDisValue = "";
                    Object idObj = aDataList.getObject(tmpBOAttrName);
                    if (idObj != null) {
                        sIDValue = GenFieldTypeSetImpl.transFieldTypeValueToString(idObj, tmpField);
                    }
                    if (tmpField.getBODisplayAttrName() != null
                            && !tmpField.getBODisplayAttrName().trim()
                                    .equals("")) {
                        Object aDisObj = aDataList.getDispalyAttr(
                                tmpBOAttrName, tmpField
                                        .getBODisplayAttrName());
                        if (aDisObj == null) {
                            aDisObj = aDataList.getObject(tmpField
                                    .getBODisplayAttrName());
                        }
                        if (aDisObj != null) {
                            sDisValue = DataType.transferToString(aDisObj,
                                    tmpField.getDataType().getName());
                        }
                    } else if (tmpListDataSource[j] != null) {
                        Object textObj = tmpListDataSource[j]
                                .getTextById(sIDValue);
                        if (textObj != null) {
                            sDisValue = textObj.toString();
                        } else // 没有取到值
                        {
                            sDisValue = " ";
                        }
                    }
                    String aValue = "";
                    if (sDisValue != null && !sDisValue.equals("")
                            && sIDValue != null && !sIDValue.equals(""))
                      aValue = sDisValue;
                    else  if (sIDValue != null && !sIDValue.equals(""))
                      aValue = sIDValue;
                   rowContent[j]=aValue;
                }
                excelWriter.writeStringArray(rowContent);
                rowIndex++;
              }
  }
  /** 使用POI来制作excel文档*/
public void getRowSetAsExcel(OutputStream aOutputStream,
                                DBGridInterface aGridInterface, AIResult aDataList,
                                String[] attrNames, HashMap title_map,
                                List showColsArray
                                ) throws Exception {
      // Without a set, the localized message is written as text instead of a workbook.
      if (fieldTypeSet == null) {
        OutputStreamWriter writer=new OutputStreamWriter(aOutputStream, "encoding");
        writer.write(AppframeLocaleFactory.getResource("com.ai.appframe2.set.GenFieldTypeSetImpl.all_msg"));
          return ;
      }

      // The whole workbook is built in memory and written to the stream only at the end.
      HSSFWorkbook workBook = new HSSFWorkbook();
      HSSFSheet sheet = workBook.createSheet("sheet1");

      // Row 0 holds the titles, and currentRow advances before each data row, so the first data
      // row lands in row 1.
      int currentRow = 0;
      short currentCol = 0;

      // 排序后的FIELD COL
      FieldTypeDB[] cols = null;
     if(showColsArray==null) showColsArray=getShowCols(aGridInterface,attrNames);


      cols = (FieldTypeDB[]) showColsArray.toArray(new FieldTypeDB[0]);
      String[] totalNames = aGridInterface.getColTotals();
      BigDecimal[] totalValues = new BigDecimal[totalNames.length];
      int[] isTotals = new int[showColsArray.size()];
      for (int i = 0; i < showColsArray.size(); i++) {
          boolean isFind = false;
          for (int j = 0; j < totalNames.length; j++) {
              if ( ( (FieldTypeDB) showColsArray.get(i)).getName().equalsIgnoreCase(totalNames[j])) {
                  isTotals[i] = j;
                  totalValues[j] = new BigDecimal(0);
                  isFind = true;
                  break;
              }
          }
          if (!isFind) {
              isTotals[i] = -1;
          }
      }
      StringWriter tmpWriter=new StringWriter();
      getFieldTypeSetString(tmpWriter,attrNames,aGridInterface,false);
      getHeaderString(tmpWriter);
      tmpWriter.close();
      tmpWriter=null;
      //写列头
      sheet = getTitleRow(sheet,title_map,aGridInterface,showColsArray);

      // for(for(for))) 最耗时，精简
      CashedObject[] tmpListDataSource = new CashedObject[cols.length];

      for (int i = 0; i < cols.length; i++) {
          FieldTypeDB tmpFieldType = cols[i];
          tmpListDataSource[i] = null;
          if (tmpFieldType.getListDataSource() != null && tmpFieldType.getListDataSource().getType() == 0) {
            ListDataSourceField list = (ListDataSourceField) m_Field_Ds.get(tmpFieldType.getName());
            if (list != null && !(list.m_object instanceof CashedObjectFactory.SelfCashRowSet)) {
             tmpListDataSource[i] =  list.m_object;
            }
          }
      }

      // 获得数据
      // 获得列表
      int sheetNumber=1;
      int dataRowCount = 0;
      while (aDataList.next()) {
          dataRowCount++;
          currentRow++;
          // 超过单个工作表的行数上限时新开一个工作表
          if (currentRow>=65536) {
            // At 65536, the row limit of the xls format, a new sheet named sheet2, sheet3 and so
            // on gets its own title row and data continues at row 1.
            sheetNumber++;
            sheet=workBook.createSheet("sheet"+sheetNumber);
            currentRow=1;
            //写列头
            sheet = getTitleRow(sheet,title_map,aGridInterface,showColsArray);
          }
          for (int j = 0; j < cols.length; j++) {
              FieldTypeDB tmpField = cols[j];
              String tmpBOAttrName = tmpField.getBOAttrName();
              if (tmpBOAttrName == null
                      || tmpBOAttrName.trim().equals("")) {
                  tmpBOAttrName = tmpField.getName();
              }

              String sIDValue = "";
              String sDisValue = "";
              Object idObj = aDataList.getObject(tmpBOAttrName);
              if (idObj != null) {
                  sIDValue = GenFieldTypeSetImpl.transFieldTypeValueToString(idObj, tmpField);
                  // Totals are indexed by cols position, which equals the visible position here
                  // because cols comes from showColsArray; the ID text must parse as a BigDecimal.
                  if (j<isTotals.length&&isTotals[j] >= 0) {
                      totalValues[isTotals[j]] = totalValues[isTotals[j]].add(new BigDecimal(sIDValue));
                  }
              }
              if (tmpField.getBODisplayAttrName() != null
                      && !tmpField.getBODisplayAttrName().trim()
                              .equals("")) {
                  Object aDisObj = aDataList.getDispalyAttr(
                          tmpBOAttrName, tmpField
                                  .getBODisplayAttrName());
                  if (aDisObj == null) {
                      aDisObj = aDataList.getObject(tmpField
                              .getBODisplayAttrName());
                  }
                  if (aDisObj != null) {
                      sDisValue = DataType.transferToString(aDisObj,
                              tmpField.getDataType().getName());
                  }
              } else if (tmpListDataSource[j] != null) {
               Object textObj = tmpListDataSource[j]
                           .getTextById(sIDValue);
               if (textObj != null) {
                   sDisValue = textObj.toString();
                 } else // 没有取到值
                   {
                     sDisValue = " ";
                   }
              }
              String aValue = "";
              if (sDisValue != null && !sDisValue.equals("")
                      && sIDValue != null && !sIDValue.equals(""))
                aValue = sDisValue;
              else  if (sIDValue != null && !sIDValue.equals(""))
                aValue = sIDValue;
              // Each value goes through setValueByRowCol, which types numeric-looking text as a
              // number cell.
              currentCol = (short) j;
              sheet = setValueByRowCol(sheet, currentRow,
                                       currentCol, aValue);
          }
      }
      // 总计算
      if (totalNames.length > 0) {
          // The total row is placed one row after the last data row of the current sheet; the
          // first column, if not a total, gets the localized total label.
          currentRow++;

          for (int i = 0; i < cols.length; i++) {
              String aValue = "";

              if (isTotals[i] >= 0) {
                  String tmpDataType = cols[i].getDataType()
                          .getJavaDataType();
                  // Integer and Long sums are truncated to a long; other types print the
                  // BigDecimal text.
                  if (tmpDataType.equalsIgnoreCase("Integer")
                          || tmpDataType.equalsIgnoreCase("Long")) {

                      aValue = Long.toString(totalValues[isTotals[i]]
                              .longValue());

                  } else {

                      aValue=totalValues[isTotals[i]].toString();
                  }
              } else if (i == 0) {
                  aValue =  AppframeLocaleFactory.getResource("com.ai.appframe2.set.GenFieldTypeSetImpl.total");

              }
              currentCol = (short) i;
              sheet = setValueByRowCol(sheet, currentRow,
                                       currentCol, aValue);
          }

      }
      // The stream is flushed but not closed here.
      workBook.write(aOutputStream);
      aOutputStream.flush();
}


/******************************************************************************************************
 ******************************************************************************************************
 *******************************************************************************************************
 ****************************************  GEN   *******************************************
 *******************************************************************************************************
 ******************************************************************************************************
 ******************************************************************************************************/
  /**
   * GenOpc节点操作结构
   * @return
   */
  private String GenOpXmlString(OperatorDB aOp)
  {
    // Builds an Op element from name, title, type and action, then adds EditType when a default
    // edit type exists, IsEnable only when disabled, and JumpView with JumpModel when a jump view
    // is set.
    String sRe="<Op Name=\""+aOp.getName()+
               "\" Title=\""+aOp.getTitle()+
               "\" Type=\""+aOp.getType()+
               "\" Action=\""+aOp.getAction()+
               "\"";
    if (aOp.getDefaultEditType()!=null)
      sRe+= " EditType=\""+aOp.getDefaultEditType().getName()+"\"";
    if (!aOp.getIsEnabled())
      sRe+=" IsEnable=\""+aOp.getIsEnabled()+"\" ";
    //跳转视图
    if (aOp.getJumpView()!=null)
    {
      sRe+=" JumpView=\""+aOp.getJumpView()+"\" ";
      sRe+=" JumpModel=\""+aOp.getJumpModel()+"\" ";
    }
    sRe+=">\n";
    // One OpParameter line per parameter, carrying its name, type and value.
    for (int i=0;i<aOp.getParameterCount();i++)
      sRe +="<OpParameter Name=\""+aOp.getParameters(i).getName()
             +"\" Type=\""+aOp.getParameters(i).getType()
             +"\" Value=\""+aOp.getParameters(i).getValue()+"\""+" />"+"\n";
    sRe+= "</Op>\n";
    return sRe;
  }
  /**
   * GenField节点描述
   * @param aField
   * @return
   */
  private String GenFieldXmlString(FieldTypeDB aField)
  {
    // An empty edit flag and null edit type make the field fall back to its own authority and
    // default edit type.
    return GenFieldXmlString(aField,"",null);
  }
  /**
   * GenField节点描述
   * @param aField
   * @return
   */
  private String GenFieldXmlString(FieldTypeDB aField,String editFlag,String editType)
  {
    // Each field is a Field element of short tags: N for name, ID for the id number, T for title
    // and A for the BO attribute name. Optional tags are written only in the cases below:
    // Authority is omitted for a field authority of U unless the grid forces U or R, and
    // IsEnabled, IsNull and IsPk appear only as N, N and Y.
    String sRe="<Field> \n";
    // name
    sRe+="<N>"+aField.getName()+"</N>"+"\n";
    // id
    sRe+="<ID>"+aField.getIdNumber()+"</ID>"+"\n";
    // title
    sRe+="<T>"+aField.getTitle()+"</T>"+"\n";
    // Authority
    if(editFlag.equalsIgnoreCase("TRUE"))
      sRe+="<Authority>U</Authority>";
    else if(editFlag.equalsIgnoreCase("FALSE"))
      sRe+="<Authority>R</Authority>";
    else  if (!aField.getAuthority().equalsIgnoreCase("U"))
      sRe+="<Authority>"+aField.getAuthority()+"</Authority>"+"\n";
    // BOAttrName
    sRe+="<A>"+aField.getBOAttrName()+"</A>"+"\n";
    // IsEnabled
    if (!aField.getIsEnabled())
        sRe+="<IsEnabled>N</IsEnabled>";
    // IsNull
    if (!aField.getIsNull())
      sRe+="<IsNull>N</IsNull>\n";
    // IsPK
    if (aField.getIsPk())
      sRe+="<IsPk>Y</IsPk>\n";
    // EditType
    if (editType!=null&&!editType.equals(""))
      sRe+="<Ed>"+editType+"</Ed>"+"\n";
    else
    if (aField.getDefaultEditType()!=null)
    {
        String strCheck="";
        // A default edit type with a non-blank check value adds CV and UCV attributes carrying the
        // checked and unchecked values.
        if (aField.getDefaultEditType().getCheckValue()!=null&&!aField.getDefaultEditType().getCheckValue().trim().equals(""))
        {
            strCheck+=" CV=\""+aField.getDefaultEditType().getCheckValue()+"\"";
            strCheck+=" UCV=\""+aField.getDefaultEditType().getUnCheckValue()+"\"";
        }

        sRe+="<Ed "+strCheck+">"+aField.getDefaultEditType().getName()+"</Ed>"+"\n";
    }
    // DefaultValue
    if (aField.getDefaultId()!=null&&!aField.getDefaultId().equals(""))
    {
      // A default value is written only when a default ID exists; the element then has that ID
      // attribute and the value as content, or stays empty.
      sRe+="<DefaultValue ID=\""+aField.getDefaultId()+"\">";
      if (aField.getDefaultValue()!=null&&!aField.getDefaultValue().equals(""))
        sRe+=aField.getDefaultValue()+"</DefaultValue>"+"\n";
      else
        sRe+="</DefaultValue>";
    }
    // dataType 以字符串形式传输
    if (aField.getDataType()!=null&&!aField.getDataType().getName().equals(""))
    {
      sRe+="<Da ";
      // Date types never get M or D; other types get M and D only when set and not '0', so length
      // 10 with decimal 2 gives M="10" D="2".
      if (!aField.getDataType().getName().equalsIgnoreCase("Date"))
      {
      if (aField.getDataType().getMaxLength()!=null&&!aField.getDataType().getMaxLength().equals("0"))
        sRe+=" M=\""+aField.getDataType().getMaxLength()+"\"";
      if (aField.getDataType().getDecimal()!=null&&!aField.getDataType().getDecimal().equals("0"))
        sRe+=" D=\""+aField.getDataType().getDecimal()+"\"";
     }
      sRe+=">"+aField.getDataType().getName()+"</Da>"+"\n";
    }
    //DisDataType
    if (aField.getIDDataType()!=null&&!aField.getIDDataType().getName().equals(""))
    {
      // The ID data type is written the same way, as a DisDataType element.
      sRe+="<DisDataType ";
      if (!aField.getIDDataType().getName().equalsIgnoreCase("Date"))
      {
      if (aField.getIDDataType().getMaxLength()!=null&&!aField.getIDDataType().getMaxLength().equals("0"))
        sRe+=" M=\""+aField.getIDDataType().getMaxLength()+"\"";
      if (aField.getIDDataType().getDecimal()!=null&&!aField.getIDDataType().getDecimal().equals("0"))
        sRe+=" D=\""+aField.getIDDataType().getDecimal()+"\"";
     }
      sRe+=">"+aField.getIDDataType().getName()+"</DisDataType>"+"\n";
    }
    // ListDataSource 生成类型为OPT的数据源
    if (aField.getListDataSource()!=null)
    {
      String strLsName=aField.getListDataSource().getName();
      if (strLsName!=null&&!strLsName.equals(""))
      {
        // Type-0 list sources are registered in fSetHeader under this field and the returned name
        // replaces the configured one; other types keep their configured name. DisAttr is added
        // when the source names a display attribute.
        if (aField.getListDataSource().getType()==0)
          strLsName=fSetHeader.add(aField.getListDataSource(),aField.getName(),m_Field_Ds);
        String strLsDisAttr="";
        if (!aField.getListDataSource().getDisAttrName().equals(""))
          strLsDisAttr=" DisAttr=\""+aField.getListDataSource().getDisAttrName()+"\"";
        sRe+="<ListDataSource"+strLsDisAttr+">"+strLsName+"</ListDataSource>"+"\n";
      }
    }
    // ChildDataSource
    if (aField.getChildListSource()!=null)
    {
      String strLsName=aField.getChildListSource().getName();
      if (strLsName!=null&&!strLsName.equals(""))
      {
          //直接生成这个值--不管给页面用，还是给template用，都直接生成
        strLsName=fSetHeader.add(aField.getChildListSource(),null,null);
        // Child list sources are always registered, without a field name or field map.
        String strLsDisAttr="";
        if (!aField.getChildListSource().getDisAttrName().equals(""))
          strLsDisAttr=" DisAttr=\""+aField.getChildListSource().getDisAttrName()+"\"";
        sRe+="<ChildDataSource"+strLsDisAttr+">"+strLsName+"</ChildDataSource>"+"\n";
      }
    }
    //FVisibled Y/N
    if(aField.getDisplaySeq()==-100) {
      // A display sequence of exactly -100 writes FVisibled N; otherwise form and grid visibility
      // are written separately, each only when false.
      sRe+="<FVisibled>N</FVisibled>\n";
    }
    else {
      if(!aField.isFormVisible()) sRe+="<FormVisibled>N</FormVisibled>\n";
      if(!aField.isGridVisible()) sRe+="<GridVisibled>N</GridVisibled>\n";
    }
    sRe+="</Field>\n";

    return sRe;
  }


/******************************************************************************************************
 ******************************************************************************************************
 *******************************************************************************************************
 ****************************************  字段集返回数据集合(XML格式)   *******************************************
 *******************************************************************************************************
 ******************************************************************************************************
 ******************************************************************************************************/

  /**
   * 显示当前行数据
   */
  public void getRowSetString(Writer writer, AIDataBase aData, String[] attrNames) throws Exception {
    // Wraps the single object in a one-element array so both forms share the same row logic.
    AIDataBase[] tmpList=new AIDataBase[1];
    tmpList[0]=aData;
    getRowSetString(writer,tmpList,attrNames);
  }


  /**
   * 用AIDataBase数组生成RowSet
   * @param writer
   * @param aDataList
   * @param attrNames
   */
  public void getRowSetString(Writer writer,AIDataBase[] aDataList,String[] attrNames) throws Exception{
    Writer sRe=writer;
    FieldTypeDB[] tmpFieldList=null;
    // Requested names missing from the set are skipped silently here, whereas the grid method
    // throws for them.
    if (attrNames!=null&&attrNames.length>0)
    {
      ArrayList tmpList=new ArrayList();
      for (int i=0;i<attrNames.length;i++)
        if (fieldTypeSet.getField(attrNames[i])!=null)
          tmpList.add(fieldTypeSet.getField(attrNames[i]));
      tmpFieldList=(FieldTypeDB[])tmpList.toArray(new FieldTypeDB[0]);
    }
    else
      tmpFieldList=fieldTypeSet.getFieldList();
    // 下拉框、数据显示
    String[]  tmpFieldDisplayAttr=new String[tmpFieldList.length];
    // Only static list data sources from the session factory are used for text lookup; other
    // sources leave the display empty, so such rows carry only the ID.
    ListDataSourceInterface[] tmpListDataSource=new ListDataSourceInterface[tmpFieldList.length];
    for (int i=0;i<tmpFieldList.length;i++)
    {
      FieldTypeDB tmpFieldType=tmpFieldList[i];

      tmpFieldDisplayAttr[i]=tmpFieldType.getBODisplayAttrName();
      // A blank display attribute name is turned into null so the row loop tests a single
      // condition.
      if (tmpFieldDisplayAttr[i]!=null&&tmpFieldDisplayAttr[i].trim().equalsIgnoreCase("")) tmpFieldDisplayAttr[i]=null;
      tmpListDataSource[i]=null;
      if ( tmpFieldType.getListDataSource()!=null
           &&tmpFieldType.getListDataSource().getType()==0)
      {
        String lsName=tmpFieldType.getListDataSource().getName();
        if (SessionManager.getListSrcFactory().getListDataSource(lsName) != null&&
            SessionManager.getListSrcFactory().getListDataSource(lsName).IsStatic())
          tmpListDataSource[i]= SessionManager.getListSrcFactory().getListDataSource(lsName);
      }
    }
    sRe.write("<RowSet Name=\""+fieldTypeSet.getName()+"\" FullName=\""+fieldTypeSet.getAlias()+"\" ");
    StringBuffer sAction = new StringBuffer();
    // Operators marked as row-set actions are joined with commas into the RowSet Action attribute;
    // the others go into each row's Action attribute.
    for (int i=0;i<fieldTypeSet.getOperatorCount();i++) {
      if (fieldTypeSet.getOperator(i).isRowSetAction())
        if (sAction.length()==0)
          sAction.append(fieldTypeSet.getOperator(i).getName());
        else
          sAction.append(",").append(fieldTypeSet.getOperator(i).getName());
    }
    if (sAction.length()>0)
      sRe.write(" Action=\""+sAction.toString()+"\"");
    sRe.write(">\n");

    long currentMillis=System.currentTimeMillis();
    ArrayList boClassArray=null;
    StringBuffer strCols=new StringBuffer();
    StringBuffer pkValue=new StringBuffer();
     StringBuffer sRowAction=new StringBuffer();

    // Any exception while building rows is printed and swallowed, and the closing RowSet tag is
    // still written afterwards.
    try {
        if (aDataList != null) {
            for (int index = 0; index < aDataList.length; index++) {
              strCols.setLength(0);
              pkValue.setLength(0);
              currentMillis = System.currentTimeMillis();
              for (int i = 0; i < tmpFieldList.length; i++) {
                FieldTypeDB tmpFieldType = tmpFieldList[i];
                // Values are read from each object by field name here, not by BO attribute name.
                String sIDValue = GenFieldTypeSetImpl.transFieldTypeValueToString(aDataList[index].get(tmpFieldType.getName()), tmpFieldType);
                // Values of every primary-key field are appended without a separator, so keys 10
                // and 7 give I="107".
                if (tmpFieldType.getIsPk()) {
                  pkValue.append(sIDValue);
                }
                String sDisplayValue = "";
                if (tmpFieldDisplayAttr[i] != null) {
                  sDisplayValue = DataType.transferToString(aDataList[index].get(tmpFieldDisplayAttr[i]), tmpFieldType.getDataType().getName());
                }
                else if (tmpListDataSource[i] != null) {
                  sDisplayValue = tmpListDataSource[i].getOptListText(sIDValue);
                }
                sDisplayValue = Util.checkAndTransStr(sDisplayValue);
                sIDValue = Util.checkAndTransStr(sIDValue);
                // Each field becomes an element named by its ID number: with display text it holds
                // the text and carries the ID in I, with only an ID it is empty, and with neither
                // it is omitted.
                if (sDisplayValue != null && !sDisplayValue.equalsIgnoreCase("")) {
                  strCols.append("<").append(tmpFieldType.getIdNumber());
                  strCols.append(" I=\"").append(sIDValue).append("\"");
                  strCols.append(">").append(sDisplayValue).append("</").append(tmpFieldType.getIdNumber()).append(">").append("\n");
                }
                else if (sIDValue != null && !sIDValue.equalsIgnoreCase("")) {
                  strCols.append("<").append(tmpFieldType.getIdNumber());
                  strCols.append(" I=\"").append(sIDValue).append("\"/>").append("\n");
                }

              }
              sRe.write("<R I=\"" + pkValue + "\" ");
              sRowAction.setLength(0);
              // The row action list is identical for every row but is rebuilt per row from the
              // operators.
              for (int i = 0; i < fieldTypeSet.getOperatorCount(); i++) {
                if (!fieldTypeSet.getOperator(i).isRowSetAction())
                  if (sRowAction.length()==0)
                    sRowAction.append(fieldTypeSet.getOperator(i).getName());
                  else
                    sRowAction.append(",").append(fieldTypeSet.getOperator(i).getName());
              }

              if (sRowAction.length()>0)
                sRe.write(" Action=\""+sRowAction+"\"");


              sRe.write(">\n");
              sRe.write(strCols.toString());
              sRe.write("</R>\n");
            }
        }
    }
    catch (Exception e) {

      e.printStackTrace();
    }

    sRe.write("</RowSet>\n");

  }

    /**
     * 使用ResultSet生成数据
     * @param writer
     * @param aResultSet
     * @param attrNames
     * @throws Exception
     */
    public void getRowSetString(Writer writer, ResultSet aResultSet,
            String[] attrNames) throws Exception {
        Writer sRe = writer;
        FieldTypeDB[] tmpFieldList = null;

        // Column positions are resolved from the metadata once, before any row is read.
        ResultSetMetaData metaData = aResultSet.getMetaData();

        if (attrNames != null && attrNames.length > 0) {
            ArrayList tmpList = new ArrayList();
            for (int i = 0; i < attrNames.length; i++)
                if (fieldTypeSet.getField(attrNames[i]) != null)
                    tmpList.add(fieldTypeSet.getField(attrNames[i]));
            tmpFieldList = (FieldTypeDB[]) tmpList.toArray(new FieldTypeDB[0]);
        } else
            tmpFieldList = fieldTypeSet.getFieldList();

        //每个字段在RowSet中的位置
        int[] tmpFieldMapCol = new int[tmpFieldList.length];
        // Both arrays hold 1-based JDBC column positions, with 0 when no column matches; a field
        // without a value column is skipped in every row, and a 0 display position falls back to
        // the list source.
        int[] tmpFieldDisplayAttrMapCol = new int[tmpFieldList.length];
        // 下拉框、数据显示
        ListDataSourceInterface[] tmpListDataSource = new ListDataSourceInterface[tmpFieldList.length];
        for (int i = 0; i < tmpFieldList.length; i++) {
            FieldTypeDB tmpFieldType = tmpFieldList[i];

            // Matching compares the BO attribute name, or the field name when that is empty, with
            // getColumnName ignoring case and takes the first match; attribute CustName matches a
            // column CUSTNAME.
            String fieldAttrName = tmpFieldType.getBOAttrName();
            if (fieldAttrName == null || fieldAttrName.equalsIgnoreCase(""))
                fieldAttrName = tmpFieldType.getName();

            for (int j = 1; j <= metaData.getColumnCount(); j++) {
                if (fieldAttrName.equalsIgnoreCase(metaData.getColumnName(j))) {
                    tmpFieldMapCol[i] = j;
                    break;
                }
            }

            String fieldDisplayAttrName = tmpFieldType.getBODisplayAttrName();
            if (fieldDisplayAttrName != null
                    && !fieldDisplayAttrName.equalsIgnoreCase("")) {
                for (int j = 1; j <= metaData.getColumnCount(); j++) {
                    if (fieldDisplayAttrName.equalsIgnoreCase(metaData
                            .getColumnName(j))) {
                        tmpFieldDisplayAttrMapCol[i] = j;
                        break;
                    }
                }
            }
            tmpListDataSource[i] = null;
            if (tmpFieldType.getListDataSource() != null
                    && tmpFieldType.getListDataSource().getType() == 0) {
                String lsName = tmpFieldType.getListDataSource().getName();
                if (SessionManager.getListSrcFactory().getListDataSource(
                        lsName) != null
                        && SessionManager.getListSrcFactory()
                                .getListDataSource(lsName).IsStatic())
                    tmpListDataSource[i] = SessionManager
                            .getListSrcFactory().getListDataSource(lsName);
            }
        }
        sRe.write("<RowSet Name=\"" + fieldTypeSet.getName() + "\" FullName=\"" + fieldTypeSet.getAlias() + "\" ");
        StringBuffer sAction = new StringBuffer();
        for (int i = 0; i < fieldTypeSet.getOperatorCount(); i++) {
          if (fieldTypeSet.getOperator(i).isRowSetAction())
            if (sAction.length()==0)
              sAction.append(fieldTypeSet.getOperator(i).getName());
            else
              sAction.append(",").append(fieldTypeSet.getOperator(i).getName());
        }
        if (sAction.length()>0)
          sRe.write(" Action=\""+sAction.toString()+"\"");
        sRe.write(">\n");

        long currentMillis = System.currentTimeMillis();
        ArrayList boClassArray = null;
        StringBuffer strCols = new StringBuffer();
        StringBuffer pkValue = new StringBuffer();
        StringBuffer sRowAction = new StringBuffer();


        try {
            while (aResultSet.next()) {

                strCols.setLength(0);
                pkValue.setLength(0);
                currentMillis = System.currentTimeMillis();
                for (int i = 0; i < tmpFieldList.length; i++) {
                    FieldTypeDB tmpFieldType = tmpFieldList[i];
                    if (tmpFieldMapCol[i] > 0) {

                      // Unlike the array variant, values come from resolved column positions
                      // rather than names.
                      String sIDValue = GenFieldTypeSetImpl.transFieldTypeValueToString(aResultSet
                              .getObject(tmpFieldMapCol[i]), tmpFieldType);
                      if (tmpFieldType.getIsPk()) {
                          pkValue.append(sIDValue);
                      }
                      String sDisplayValue = "";
                      if (tmpFieldDisplayAttrMapCol[i] > 0) {
                          sDisplayValue = DataType.transferToString(
                                  aResultSet
                                          .getObject(tmpFieldDisplayAttrMapCol[i]),
                                  tmpFieldType.getDataType().getName());
                      } else if (tmpListDataSource[i] != null) {
                          sDisplayValue = tmpListDataSource[i]
                                  .getOptListText(sIDValue);
                      }
                      sDisplayValue = Util.checkAndTransStr(sDisplayValue);
                      sIDValue = Util.checkAndTransStr(sIDValue);
                        if (sDisplayValue != null
                                && !sDisplayValue.equalsIgnoreCase("")) {
                            strCols.append("<").append(
                                    tmpFieldType.getIdNumber());
                            strCols.append(" I=\"").append(sIDValue).append(
                                    "\"");
                            strCols.append(">").append(sDisplayValue).append(
                                    "</").append(tmpFieldType.getIdNumber())
                                    .append(">").append("\n");
                        } else if (sIDValue != null
                                && !sIDValue.equalsIgnoreCase("")) {
                            strCols.append("<").append(
                                    tmpFieldType.getIdNumber());
                            strCols.append(" I=\"").append(sIDValue).append(
                                    "\"/>").append("\n");
                        }
                    }

                }
                sRe.write("<R I=\"" + pkValue + "\" ");
                sRowAction.setLength(0);
                for (int i = 0; i < fieldTypeSet.getOperatorCount(); i++) {
                  if (!fieldTypeSet.getOperator(i).isRowSetAction())
                    if (sRowAction.length()==0)
                      sRowAction.append(fieldTypeSet.getOperator(i).getName());
                    else
                      sRowAction.append(",").append(fieldTypeSet.getOperator(i).getName());
                }

                if (sRowAction.length()>0)
                  sRe.write(" Action=\""+sRowAction+"\"");


                sRe.write(">\n");
                sRe.write(strCols.toString());
                sRe.write("</R>\n");
            }
        } catch (Exception e) {

            // Failures while reading the cursor are printed and swallowed, and the RowSet is
            // closed regardless.
            e.printStackTrace();
        }

        sRe.write("</RowSet>\n");
    }
  /**
   * 用ResultSet生成数据集合
   */
  public void toString(Writer writer,ResultSet aResultSet,String[] attrNames) throws Exception{
    // ResultSet variant of the BOLCKDATA wrapper; the cursor is read to its end.
    writer.write("<BOLCKDATA>");
    getFieldTypeSetString(writer,attrNames,false);
    getHeaderString(writer);
    getRowSetString(writer,aResultSet,attrNames);
    writer.write("<UIRELATION />\n");
    writer.write("</BOLCKDATA>");
  }

  /***
   * 得到RowSet为String 片段
   *@param aCondition 条件语句，默认不带where
   *@param attrNames 显示的字段
   *@param aStart 返回数据起始位置
   *@param aEnd 返回数据结束位置
   *@param isShowFK 是否返回子节点
   */
  public void toString(Writer writer,String aCondition,HashMap aConList,String[] attrNames,
                              int aStart,int aEnd,boolean isShowFK) throws Exception{
    // Queries the set's BO with the given condition and range, then wraps the rows like the other
    // toString forms.
    writer.write("<BOLCKDATA>");
    getFieldTypeSetString(writer,attrNames,false);
    getHeaderString(writer);
    getRowSetString(writer,aCondition,aConList,attrNames,aStart,aEnd,isShowFK);
    writer.write("<UIRELATION />\n");
    writer.write("</BOLCKDATA>");
  }





  public void getRowSetString(Writer writer,String aCondition,HashMap aConList,
                                 String[] attrNames,int aStart,int aEnd,boolean isShowFK) throws Exception{

    // Without a set, a RowSet named Default is written and nothing is queried.
    FieldTypeSetDB fieldSet=fieldTypeSet;
    AIDataBase[ ] dcs=null;
    if (fieldSet==null)
    {
    // 如果没有FieldTypeSet则返回空的RowSet节点
      System.out.println("----getRowSetString() return null ----"+
                            "Reason:FieldTypeSet is null;"+
                            "Please check if the set name correct,"+
                            "or the file exists");

      writer.write("<RowSet Name=\"Default\"/>");
      return ;
    }
    else{
      // Collects the distinct upper-cased BO attribute names to fetch; the HashMap key set removes
      // duplicates and fields without a BO attribute are not requested, so attributes name and
      // NAME are fetched once.
      HashMap mDisList=new HashMap();
      if (attrNames!=null)
      {
        for (int i=0;i<attrNames.length;i++)
          if (fieldTypeSet.getField(attrNames[i])!=null&&
              fieldTypeSet.getField(attrNames[i]).getBOAttrName()!=null&&
              !fieldTypeSet.getField(attrNames[i]).getBOAttrName().equalsIgnoreCase(""))
            mDisList.put(fieldTypeSet.getField(attrNames[i]).getBOAttrName().toUpperCase(),null);
      }
      else{
        for (int i=0;i<fieldTypeSet.getFieldCount();i++)
        if (fieldTypeSet.getField(i).getBOAttrName()!=null&&
            !fieldTypeSet.getField(i).getBOAttrName().equalsIgnoreCase(""))
        mDisList.put(fieldTypeSet.getField(i).getBOAttrName().toUpperCase(),null);
      }


      // Only a set bound to a BO is queried: the object type comes from the BO name, and the
      // remote data store returns the rows from aStart to aEnd with isShowFK passed through.
      if (( fieldSet.getBOName() )!=null)
      {
        ObjectType objectType = SessionManager.getObjectTypeFactory().getInstance(fieldSet.getBOName());
        dcs=(SessionManager.getRemoteDataStore()).retrieve(null,objectType,(String[])mDisList.keySet().toArray(new String[0]),
                                       aCondition,aConList,aStart,aEnd,isShowFK,false,null);
        // The returned objects are then rendered by field name like any other array.
        getRowSetString(writer,dcs,attrNames);
      }
      else
        writer.write("<RowSet Name=\""+fieldTypeSet.getName()+"\" FullName=\""+fieldTypeSet.getAlias()+"\""+" />");
    }
  }

/******************************************************************************************************
 ******************************************************************************************************
 *******************************************************************************************************
 ****************************************  私有     *******************************************
 *******************************************************************************************************
 ******************************************************************************************************
 ******************************************************************************************************/

  /**
   * 用户定制的数据源
   * @param aLSName  数据源名称
   * @param aDt  BO列表的数据源
   * @param aIDField BO中ID属性
   * @param aTextField BO中Text属性
   * @return
   */
  private String getCustomLSString(String aLSName,AIDataBase[] aDt,String aIDField,String aTextField)
  {
    // Returns null for a null array; a failure while building is printed and the text built so far
    // is returned, which may lack the closing tag.
    String sRe="";
    try{
      if (aDt==null)
        return null;
      // Produces a SELECT element with an empty Title and one R entry per object.
      sRe+="<SELECT Name=\""+aLSName+"\" Title=\"\">"+"\n";
      for (int i=0;i<aDt.length;i++)
      {
          sRe=sRe+"<R I=\""+DataType.getAsString(aDt[i].get(aIDField))+"\" T=\""+DataType.getAsString(aDt[i].get(aTextField))+"\"/>";
      }
      sRe+="</SELECT>\n";
      return sRe;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return sRe;
  }

  /**
   * 用户定制的数据源
   * @param aLSName  数据源名称
   * @param aLSDate  key-value
   * @return
   */
  private String getCustomLSString(String aLSName,HashMap aLSDate)
  {
    // Returns null for a null map; otherwise one R entry per map entry.
    String sRe="";
    if (aLSDate==null)
      return null;
      sRe+="<SELECT Name=\""+aLSName+"\" Title=\"\">"+"\n";
      Iterator it=aLSDate.entrySet().iterator();
      while (it.hasNext()){
        Map.Entry e=(Map.Entry)it.next();
        sRe=sRe+"<R I=\""+e.getKey()+"\" T=\""+e.getValue()+"\"/>";
      }
      sRe+="</SELECT>\n";
    return sRe;
  }

  /***********************************
   * HTML生成部分
   *
   * 不支持分页功能
   * 总结果数据集合的Table的生成，注意精确定位字段列宽，因为在拖动表头后不能智能配置列宽
   *@param totalNames 要合计的字段名称
   *@param aColWidths 显示宽度
   *@param attrNames 显示的字段
   ***************************************/
  public void getRowSetAsHTMLTableStr(Writer writer,String[] totalNames, HashMap aColWidths, AIDataBase[] aDataContainerList,String[] attrNames) throws Exception{
    // Older table renderer without paging or templates, writing a head table of titles and a body
    // table of rows; with no set it writes the same error table as the grid method.
    if (fieldTypeSet==null)
    {
      // 如果没有FieldTypeSet则返回错误提示表格
        System.out.println("----getRowSetString() return null ----"+
                              "Reason:FieldTypeSet is null;"+
                              "Please check if the set name correct,"+
                              "or the file exists");

        writer.write("<table><thead><tr><th FieldName='ERROR'>"+AppframeLocaleFactory.getResource("com.ai.appframe2.set.GenFieldTypeSetImpl.err_msg")+"</th></tr></thead>"
                     +"<tbody>"+
                     "<tr><td>"+AppframeLocaleFactory.getResource("com.ai.appframe2.set.GenFieldTypeSetImpl.check_set")+"</td></tr>"
                     +"</tbody>"+
                     "</table>");
        return ;
      }
    else{
      // 排序后的FIELD COL
      FieldTypeDB[] cols=null;
      // Column order follows display sequence exactly as in the main grid method, while explicit
      // names keep the caller's order without being checked.
      if (attrNames==null||attrNames.length==0)
      {

        ArrayList list=new ArrayList();

        ArrayList indexList=new ArrayList();
        for (int i=0;i<fieldTypeSet.getFieldCount();i++)
        {
          indexList.add(new Integer(i));
        }
        while (indexList.size()>0)
        {
          int point=0;
          for (int i=1;i<indexList.size();i++)
          {
            FieldTypeDB tmpField=fieldTypeSet.getField(((Integer)indexList.get(i)).intValue());
            FieldTypeDB tmpFieldPoint=fieldTypeSet.getField(((Integer)indexList.get(point)).intValue());
            if (tmpField.getDisplaySeq()<tmpFieldPoint.getDisplaySeq())
            {
                point=i;
            }
          }
          FieldTypeDB tmpFieldPoint=fieldTypeSet.getField(((Integer)indexList.get(point)).intValue());

          indexList.remove(point);
          if (tmpFieldPoint.getDisplaySeq()>=0)
          {
            list.add(tmpFieldPoint);
          }
        }

        cols = (FieldTypeDB[])list.toArray(new FieldTypeDB[0]);
      }
      else
      {
        cols=new FieldTypeDB[attrNames.length];
        for (int i=0;i<attrNames.length;i++)
          cols[i]=fieldTypeSet.getField(attrNames[i]);
      }
      // Null totals and widths are accepted here and treated as empty.
      if (totalNames==null) totalNames=new String[0];
      if (aColWidths==null) aColWidths=new HashMap();
      // Totals are kept as float, so sums of decimal amounts can be rounded.
      float[] totalValues=new float[totalNames.length];
      int[] isTotals=new int[cols.length];
      int[] colWidths=new int[cols.length];
      for (int i=0;i<cols.length;i++)
      {
        // Widths are looked up by the exact field name, not upper-cased, and -1 means no width
        // attribute.
        Integer w=(Integer)aColWidths.get(cols[i].getName());
        if (w!=null)
          colWidths[i]=w.intValue();
        else
          colWidths[i]=-1;
        boolean isFind=false;
        for (int j=0;j<totalNames.length;j++)
        {
          if (cols[i].getName().equalsIgnoreCase(totalNames[j]))
          {
            isTotals[i]=j;
            totalValues[j]=0;
            isFind=true;
            break;
          }
        }
        if (!isFind)
          isTotals[i]=-1;
      }


      // Both tables are named after the set with _head_table and _data_table suffixes and use
      // fixed layout so their column widths line up.
      writer.write("<table id='"+fieldTypeSet.getName()+"_head_table' SimpleName='"+fieldTypeSet.getName()+"'");
      writer.write(" FullName='"+fieldTypeSet.getAlias()+"'");
      writer.write(" class='G-TableHead'");
      writer.write(" border='1' borderColor='#000000' bgColor='#dbedff' ");
      writer.write(" style='TABLE-LAYOUT: fixed; BORDER-COLLAPSE: collapse;'");
      writer.write(">");

      //写列头
      writer.write("<thead><tr height='30'>\n");
      for (int j=0;j<cols.length;j++)
      {
        FieldTypeDB tmpField=cols[j];
        if (colWidths[j]>0)
          writer.write("<th FieldId='"+tmpField.getName()+"' FieldName='"+tmpField.getName()+"' width='"+colWidths[j]+"'>");
        else
          writer.write("<th FieldId='"+tmpField.getName()+"' FieldName='"+tmpField.getName()+"'>");
        writer.write(tmpField.getTitle());
        writer.write("</th>");
      }

      writer.write("</tr></thead></table>");

      writer.write("<table id='"+fieldTypeSet.getName()+"_data_table' SimpleName='"+fieldTypeSet.getName()+"'");
      writer.write(" FullName='"+fieldTypeSet.getAlias()+"'");
      writer.write(" class='G-TableBody'");
      writer.write(" border='1' borderColor='#000000' bgColor='#fafcff' ");
      writer.write(" style='TABLE-LAYOUT: fixed; BEHAVIOR: url(DBGridColResize.htc); BORDER-COLLAPSE: collapse;'");
      writer.write(">");
      writer.write("<tbody>");

      // 获得数据
      if (aDataContainerList==null)
      {
        System.out.println("----getRowSetString() return null ----"+
                            " DataContainer is null!" );

        writer.write("</tbody>");
        writer.write("</table>");
        return ;
      }
      // 获得列表
      for (int i=0;i<aDataContainerList.length;i++)
      {
        String pkValue="";
        StringBuffer colsBuffer=new StringBuffer();
        for (int j=0;j<cols.length;j++)
        {
          FieldTypeDB tmpField=cols[j];
          String tmpBOAttrName=tmpField.getBOAttrName();
          if(tmpBOAttrName==null||tmpBOAttrName.trim().equals("")) tmpBOAttrName=tmpField.getName();
          String sIDValue="";
          String sDisValue="";
          Object idObj=aDataContainerList[i].get(tmpBOAttrName);
          if(idObj!=null)
          {
              sIDValue = GenFieldTypeSetImpl.transFieldTypeValueToString(idObj, tmpField);
              // Totals parse the formatted ID string as a float, and pkValue ends up holding the
              // last primary-key field's value.
              if (isTotals[j]>=0)
              totalValues[isTotals[j]]=totalValues[isTotals[j]]+Float.parseFloat(sIDValue);
              if (tmpField.getIsPk()) pkValue=sIDValue;
          }
          if (tmpField.getBODisplayAttrName()!=null
               &&
               !tmpField.getBODisplayAttrName().trim().equals(""))
          {
            // Only the display attribute supplies display text here; list data sources are not
            // consulted.
            Object aDisObj=aDataContainerList[i].getDispalyAttr(tmpBOAttrName,tmpField.getBODisplayAttrName());
            if(aDisObj!=null)
            {
            sDisValue=DataType.transferToString(aDisObj ,tmpField.getDataType().getName());
            }
          }

          sDisValue=Util.checkAndTransStrForHTML(sDisValue);
          sIDValue=Util.checkAndTransStr(sIDValue);

          colsBuffer.append("<td");
          if (colWidths[j]>0)
              colsBuffer.append(" width='"+colWidths[j]+"' ");

          // Cells take the same three shapes as the DBGrid body.
          if (!sDisValue.equals("")&&!sIDValue.equals(""))
          {
              colsBuffer.append(" I='"+sIDValue+"'>");
              colsBuffer.append(sDisValue).append("</td>");
          }
          else if (!sIDValue.equals(""))
            colsBuffer.append(">").append(sIDValue).append("</td>");
          else
            colsBuffer.append("/>");

        }
        writer.write("<tr I='"+Util.checkAndTransStr(pkValue)+"'>");
        writer.write(colsBuffer.toString());
        writer.write("</tr>\n");
      }

      // The total row prints each sum with Float.toString, and the first column, if not a total,
      // shows the localized total label with the row count.
      if (totalNames.length>0)
      {
          writer.write("<tr IsTotal='Y'>");
          for (int i=0;i<cols.length;i++)
          {
            writer.write("<td");
            if (colWidths[i]>0)
                writer.write(" width='"+colWidths[i]+"' ");

            if (isTotals[i]>=0)
                writer.write(">"+Float.toString(totalValues[isTotals[i]])+"</td>");
            else if (i==0)
                writer.write(">" + AppframeLocaleFactory.getResource("com.ai.appframe2.set.GenFieldTypeSetImpl.total")+"(" +  aDataContainerList.length+")</td>");
            else
                writer.write("/>");
          }
          writer.write("</tr>");

      }

      writer.write("</tbody>");
      writer.write("</table>");
    }

  }




/**
 * Empty entry point; running the class does nothing.
 */
static public void main(String[] args)
  {
  }

/******************************************************************************************************
 ******************************************************************************************************
 *******************************************************************************************************
 ****************************************  工具类     *******************************************
 *******************************************************************************************************
 ******************************************************************************************************
 ******************************************************************************************************/

  public HSSFSheet setValueByRowCol(HSSFSheet sheet, int aRow, short aCol, String aValue) throws Exception {
    // Reuses or creates the row and cell at the position and returns the same sheet so calls can
    // be chained.
    HSSFRow row = sheet.getRow(aRow);
    if (row == null)
      row = sheet.createRow(aRow);
    HSSFCell cell = row.getCell(aCol);
    if (cell == null)
      cell = row.createCell(aCol);
    // UTF-16 encoding lets non-Latin text be stored through the old HSSF cell API.
    cell.setEncoding(HSSFCell.ENCODING_UTF_16);
    // 写为数字形式
    if (isNumber(aValue))
      cell.setCellType(0);
    // Numeric-looking text first gets POI cell type 0, the numeric type, before the value is set.
    cell.setCellValue(aValue);
    return sheet;
  }

  /**
   * 特定转换：将数据对象值按定制转换为字符串(注：如果字段类型时小数类型,需要按指定的小数位数去转换)
   * @param pValue
   * @param pFieldTypeDB
   * @return
   */
  public static String transFieldTypeValueToString(Object pValue ,FieldTypeDB pFieldTypeDB){

      // For Double and Float types with a non-blank decimal setting, that setting is parsed as the
      // number of decimal places; every other case, including an unparsable setting, passes -1.
      // Example: Double with decimal '2' passes 2, while Integer always passes -1.
      int decimail = -1;
      if ((pFieldTypeDB.getDataType().getName().equalsIgnoreCase("Double")
              ||pFieldTypeDB.getDataType().getName().equalsIgnoreCase("Float"))
              &&org.apache.commons.lang.StringUtils.isNotBlank(pFieldTypeDB.getDataType().getDecimal())){
          try {
              decimail = Integer.parseInt(pFieldTypeDB.getDataType().getDecimal());
          } catch (Exception ex) {
            decimail = -1;
          }
      }
      
      return DataType.transferToString(pValue ,pFieldTypeDB.getDataType().getName(),decimail);
  }
  
	/**
	 * Accepts integers and decimals with an optional leading minus and at most one dot. Examples:
	 * '12' true, '-12.5' true, '1.2.3' false, '1e3' false, blank false.
	 */
	private boolean isNumber(String value) {
		if (org.apache.commons.lang.StringUtils.isBlank(value))
			return false;

		// Plain digit strings return at once.
		if (org.apache.commons.lang.StringUtils.isNumeric(value))
			return true;

		// 第一位可能为-号
		if (value.indexOf("-") == 0 && value.length() > 1)
			value = value.substring(1);

		// 去掉小数点
		if (value.indexOf(".") == value.lastIndexOf(".")) {
			// With zero or one dot, removing it must leave only digits; '-12.5' becomes '12.5' and
			// then '125', which passes.
			value = org.apache.commons.lang.StringUtils.replace(value, ".", "");
			if (org.apache.commons.lang.StringUtils.isNumeric(value))
				return true;
		}

		return false;
	}
}

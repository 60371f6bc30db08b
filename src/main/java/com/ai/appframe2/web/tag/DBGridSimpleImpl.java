/*
 * Renders a paged data grid for a JSP tag, taking its rows from a service or POJO method model
 * chosen by invoke_type, and rebuilds the same grid later from XML that the browser posts back.
 * doEndTag sets up the grid and writes a div holding the HTML table; when paging or refresh is on,
 * it also writes hidden textareas with the table settings and condition values. getGridFromRequest
 * parses those two XML blocks from the request body into a new grid and request attributes, then
 * repeats doEndTag's setup steps. turnPage and refreshPrivate then reuse genHTMLStr and the two
 * info writers to send one page wrapped in ROOTINFO/CDATA. The dataModel field is shared state, so
 * initDataModel must run before any method that counts or fetches rows.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;
import com.ai.appframe2.web.datamodel.MethodModelForService;
import com.ai.appframe2.web.datamodel.QueryModelForService;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 数据表格
 */
public class DBGridSimpleImpl extends DBGridImpl
{
    /**
     * Logger whose debug level also gates the timing counters updated in doEndTag and
     * refreshPrivate.
     */
    private static transient Log log = LogFactory.getLog(DBGridSimpleImpl.class);

    // 使用表达式+参数名的数据模型

    DBGridDataModelInterface dataModel = null;

    /**
     * Picks the data model class in initDataModel; only "service" or "pojo", compared ignoring
     * case, are accepted, and any other value, null included, makes initDataModel throw. It is
     * also written into TableInfo, so a grid rebuilt from the posted XML gets the same kind of
     * model.
     */
    String invoke_type = null;

    /**
     * The two accepted invoke_type values, matched with equalsIgnoreCase in initDataModel.
     */
    private static final String INVOKE_TYPE_SRV = "service";

    private static final String INVOKE_TYPE_POJO = "pojo";

    public DBGridSimpleImpl()
    {
        super();
    }

    /**
     * Every exception raised inside the try, including the JspException for a missing operator, is
     * caught and written into the page instead of propagating, so the method ends by returning
     * EVAL_PAGE.
     */
    public int doEndTag(PageContext aPageContext) throws JspException
    {

        // Start time, used only for the debug timing statistics at the end.
        long l_start = System.currentTimeMillis();

        modifyShowColArray();

        Writer writer = aPageContext.getOut();

        try
        {
            // Setname is replaced by the field type set's full name; genHTMLStr later looks up the
            // GenFieldTypeSet by this full name.
            setFieldTypeSetDB(HttpUtil.getAutoFieldTypeSet(aPageContext, getSetname()));
            setSetname(getFieldTypeSetDB().getFullName());
            fillShowCol(getFieldTypeSetDB());

            // A non-blank mo attribute requires an operator; the security factory's query
            // condition is stored on the grid before dealSecurity runs.
            if (getMo() != null && !getMo().trim().equals(""))
            {
                if (getOperator() == null)
                {
                    String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.mo_miss_property");
                    throw new JspException(msg);

                }
                QueryCondition tmp_queryCondition = SessionManager.getSecurityFactory().getQueryCondition(getMo(),
                        SessionManager.getUser(), getOperator());
                this.setQueryCondition(tmp_queryCondition);
            }

            dealSecurity();

            // 需要缓存 -- tag第一次刷新时，也需要刷新参数
            boolean m_isCache = false;

            // Must run before count() below, because it creates the model; an unknown invoke_type
            // throws here and ends in the generic error branch.
            initDataModel(aPageContext.getRequest());

            // 只有初次加载才给总记录数和总页数赋值
            if (this.isInitial())
            {

                // With pagesize zero or negative no count query runs and the grid stays at one
                // page.
                int tmpPageCount = 1;
                if (this.getPagesize() > 0)
                {

                    setRowCount(getDataModel().count());

                    // Ceiling division: 45 rows with pagesize 20 gives 44/20+1 = 3 pages. 0 rows
                    // gives -1/20+1 = 1, because Java integer division truncates toward zero.
                    tmpPageCount = (this.getRowCount() - 1) / this.getPagesize() + 1;

                    if (tmpPageCount > 1)
                    {
                        // Caching here means writing the hidden TableInfo and Condition textareas,
                        // which the client sends back to turn pages.
                        m_isCache = true;
                    }
                    else
                    {
                        tmpPageCount = 1;
                    }
                }
                setPageCount(tmpPageCount);
            }

            // 如果刷新数据，需要缓存
            if (this.getNeedrefresh() != null && this.getNeedrefresh().equalsIgnoreCase("true"))
            {
                // A refreshable grid also needs the hidden textareas, because a refresh rebuilds
                // the grid from them.
                m_isCache = true;
            }

            boolean canRefresh = false;
            if (this.getNeedrefresh() != null && this.getNeedrefresh().equalsIgnoreCase("true"))
            {
                canRefresh = true;
            }

            // Extra div attributes: percentWidth=true when the width ends in "%", and key handlers
            // that call TableRowSet_onkeyfunc with the configured handler name and the table id.
            String tempStr = "";

            if (getGridWidth() != null)
            {

                if (this.getGridWidth().endsWith("%"))
                {
                    tempStr = "percentWidth=true";
                }
            }

            if (getOnkeyup() != null && !getOnkeyup().equals(""))
            {
                tempStr += " onkeyup = \"TableRowSet_onkeyfunc('" + getOnkeyup() + "','" + getTableid() + "')\"";
            }
            if (getOnkeydown() != null && !getOnkeydown().equals(""))
            {
                tempStr += " onkeydown = \"TableRowSet_onkeyfunc('" + getOnkeydown() + "','" + getTableid() + "')\"";
            }

            // Condition-and-parameter models also get isSTable and conditionname='condition' on
            // the div; refreshPrivate sets the same fixed name "condition" on these models.
            if (getDataModel() instanceof ConditionAndParameterModel)
            {
                // 在DIV里面使用能用的参数--condition
                String datamodelTempStr = "isSTable='true' PK='-1' id='TableRowSet_ParentDiv_" + this.getTableid()
                        + "' " + "canrefresh='" + canRefresh + "' " + "onlyQuery='" + this.getOnlyquery() + "' "
                        + "conditionname='" + "condition" + "' ";

                writer.write("<div " + datamodelTempStr + tempStr + ">");
            }
            else
            {
                writer
                        .write("<div PK='-1' id='TableRowSet_ParentDiv_" + this.getTableid() + "' canrefresh='"
                                + canRefresh + "' " + "onlyQuery='" + this.getOnlyquery() + "' " + tempStr + ">");
            }

            // On a non-initial load no data is fetched; genHTMLStr with a null model renders an
            // empty AIDataBase array, so only the table frame is written.
            if (this.isInitial())
            {
                genHTMLStr(getDataModel(), writer, 1, true);
            }
            else
            {
                genHTMLStr(null, writer, 1, true);

            }

            // This must come after genHTMLStr, which stores the Excel export key that
            // generateTableInfo writes into the textarea.
            if (m_isCache)
            {
                generateTableInfo(writer);
                generateConditionInfo(writer);
            }

            writer.write("</div>");
        }
        // 自定义错误
        catch (AITagException ex1)
        {
            // A tag-specific error writes its own data under "TableRowSet" and is recorded in the
            // request under "DBGrid" with the table id.
            try
            {
                ex1.writerCustomData(writer, "TableRowSet", this.getTableid());
                log
                        .info("When obtaining DBGrid data,an AITagException was thrown and returned a customed error code.Exception:");
                log.info(ex1.toXmlString());

                AITAGExceptionData.putReq("DBGrid", this.getTableid(), ex1.toXmlString(), aPageContext.getRequest());
            }
            catch (Exception ex2)
            {
                log
                        .error(
                                "An error occured when constructing AITagException during initialization.Exception :"
                                        + ex2, ex2);
            }
        }
        // 非自定义错误
        catch (Exception ex)
        {
            // 内部异常
            if (ex.getCause() != null && ex.getCause() instanceof AITagException)
            {

                // An AITagException wrapped as the cause of another exception is handled the same
                // way as a direct one.
                try
                {
                    ((AITagException) ex.getCause()).writerCustomData(writer, "TableRowSet", this.getTableid());
                    log
                            .info("When obtaining DBGrid data,an AITagException was thrown and returned a customed error code.Exception:");
                    log.info(((AITagException) ex.getCause()).toXmlString());
                    AITAGExceptionData.putReq("DBGrid", this.getTableid(),
                            ((AITagException) ex.getCause()).toXmlString(), aPageContext.getRequest());
                }
                catch (Exception ex2)
                {
                    log
                            .error(
                                    "An error occured when constructing AITagException during initialization.Exception :"
                                            + ex2, ex2);
                }

            }
            else
            {
                try
                {
                    // Any other error is shown inside a div with the grid's usual id, using the
                    // message or, when there is none, toString(). The same text is stored in the
                    // request.
                    writer.write("<div PK='-1' id='TableRowSet_ParentDiv_" + this.getTableid() + "' >");
                    if (ex.getMessage() != null)
                    {
                        writer.write(ex.getMessage().toString());
                    }
                    else
                    {
                        writer.write(ex.toString());
                    }

                    writer.write("</div>");

                    AITAGExceptionData.putReq("DBGrid", this.getTableid(), ex.getMessage() == null ? ex.toString() : ex
                            .getMessage(), aPageContext.getRequest());

                    ex.printStackTrace();
                }
                catch (Exception ex1)
                {
                    ex1.printStackTrace();
                }

            }
        }

        // Counters inherited from the base class, accumulated only while debug logging is on.
        if (log.isDebugEnabled())
        {// 仅在DEBUG的情况下统计
            initial_all_num++;
            initial_all_time += System.currentTimeMillis() - l_start;
            log.debug(Thread.currentThread().getName() + " DBGridTag content generation total time-cost："
                    + (System.currentTimeMillis() - l_start));
        }

        return Tag.EVAL_PAGE;
    }

    /**
     * Fetches the rows for pageIndex from the model and writes them as an HTML table through the
     * GenFieldTypeSet. It then registers this grid for Excel export and keeps the returned key. A
     * null model renders zero rows.
     */
    public void genHTMLStr(DBGridDataModelInterface model, Writer writer, int pageIndex, boolean isInit)
            throws Exception
    {
        long l_begin_refresh = System.currentTimeMillis();

        String setName = this.getSetname();

        Object obj = null;

        if (model != null)
        {
            if (getPageCount() > 1)
            {
                // The row range is 1-based and inclusive: page 3 with pagesize 20 requests rows 41
                // to 60.
                obj = model.getGridData((pageIndex - 1) * this.getPagesize() + 1, pageIndex * this.getPagesize());
            }
            else
            {
                // With a single page, -1,-1 is passed so the model returns its rows without a
                // range.
                obj = model.getGridData(-1, -1);
            }
        }
        else
        {
            // An empty array still goes through the AIDataBase[] branch, so the table frame is
            // written.
            obj = new AIDataBase[0];
        }

        if (log.isDebugEnabled())
        {
            log.debug(Thread.currentThread().getName() + " DBGridTag data construction time-cost："
                    + (System.currentTimeMillis() - l_begin_refresh));
        }

        l_begin_refresh = System.currentTimeMillis();
        // The lookup uses the setname read at the start of the method, which doEndTag and
        // getGridFromRequest have already replaced with the full name.
        GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(setName);

        if (genFieldTypeSet == null)
        {
            // 抛出异常
            String msg = AppframeLocaleFactory.getResource(
                    "com.ai.appframe2.web.tag.miss_set_file", new String[]
                    { setName });
            throw new AIException(msg);
        }

        // The model may return one AIDataBase, an array of them or a ResultSet; a single record is
        // wrapped in a one-element array. getCols(3) supplies the columns for all three forms. Any
        // other type writes no table, but the export registration below still happens.
        if (obj instanceof AIDataBase)
        {
            AIDataBase[] dataContainers = new AIDataBase[1];
            dataContainers[0] = (AIDataBase) obj;
            genFieldTypeSet.getRowSetAsHTMLTableStr(writer, this, dataContainers, this.getCols(3));

        }
        else if (obj instanceof AIDataBase[])
        {
            AIDataBase[] dataContainers = (AIDataBase[]) obj;
            genFieldTypeSet.getRowSetAsHTMLTableStr(writer, this, dataContainers, this.getCols(3));
        }
        else if (obj instanceof ResultSet)
        {
            // The ResultSet is closed in finally, so it is released even when rendering throws.
            ResultSet rs = (ResultSet) obj;
            try
            {
                genFieldTypeSet.getRowSetAsHTMLTableStr(writer, this, rs, this.getCols(3));
            }
            finally
            {
                if (rs != null)
                {
                    rs.close();
                }
            }
        }

        // 将DBGrid放入Manager，供Excel导出使用
        long excelOuptPk = DBGridInterfaceManager.addDBGridInterfaceForExcelOutput(this.getSessionId(),this);
        // The key comes from registering this grid under its session id; generateTableInfo writes
        // it as excelOutputPK.
        this.setForExcelOutputPK(excelOuptPk);

        if (log.isDebugEnabled())
        {
            log.debug(Thread.currentThread().getName() + " DBGridTag generate the HTML content time-cost："
                    + (System.currentTimeMillis() - l_begin_refresh));
        }

    }

    /**
     * Re-counts the rows, clamps the requested page to the page count, records it as the current
     * page, and writes that page plus both info blocks as one ROOTINFO element.
     */
    public void turnPage(Writer writer, int pageIndex) throws Exception
    {
        // 整个函数作为一个流给写出去
        BufferedWriter bufWriter = new BufferedWriter(writer);

        // 总记录数和总页数应该首先被更新
        if (this.getPagesize() > 0)
        {

            // The count is re-run so that rows added or removed since the last render change the
            // page count.
            setRowCount(getDataModel().count());

            setPageCount((getRowCount() - 1) / this.getPagesize() + 1);
        }

        // An index past the end is clamped: page 5 requested when only 3 pages exist renders page
        // 3.
        if (pageIndex > getPageCount())
        {
            pageIndex = getPageCount();
        }
        setCurrPage(pageIndex);

        // The HTML table and hidden textareas go inside a CDATA section, so the whole response is
        // a single XML element whose text is the markup.
        bufWriter.write("<ROOTINFO>");

        bufWriter.write("<![CDATA[");

        genHTMLStr(this.getDataModel(), bufWriter, pageIndex, false);

        generateTableInfo(bufWriter);

        generateConditionInfo(bufWriter);

        bufWriter.write("]]>");

        bufWriter.write("</ROOTINFO>");

        // The BufferedWriter wraps the caller's writer; without this flush, buffered output might
        // never reach it.
        bufWriter.flush();
    }

    /**
     * Resets the row and page counts, re-counts, and always renders page 1 together with both info
     * blocks inside ROOTINFO/CDATA.
     */
    protected void refreshPrivate(Writer writer, ServletRequest request) throws Exception
    {

        BufferedWriter bufWriter = new BufferedWriter(writer);

        // 统计信息
        long l_start = System.currentTimeMillis();

        // For these model types the names are reset to the fixed "condition" and "parametername",
        // matching the conditionname attribute that doEndTag writes on the div.
        if (this.getDataModel() instanceof DefaultDataModel || this.getDataModel() instanceof QueryModelForService)
        {
            ((ConditionAndParameterModel) this.getDataModel()).setConditionName("condition");
            ((ConditionAndParameterModel) this.getDataModel()).setParametersName("parametername");
        }

        // 总页数和记录数在刷新的时候要变更
        setRowCount(0);
        // These defaults stay when pagesize is zero or negative: zero rows and one page.
        setPageCount(1);
        if (this.getPagesize() > 0)
        {

            setRowCount(getDataModel().count());

            // Same ceiling division as in doEndTag; the check below raises any result under 1 back
            // to one page.
            setPageCount((getRowCount() - 1) / this.getPagesize() + 1);
            // 如果分页后总页数没值，则重设总页数为1
            if (getPageCount() < 1)
            {
                setPageCount(1);
            }

        }

        bufWriter.write("<ROOTINFO>");

        bufWriter.write("<![CDATA[");

        // 生成数据的HTML内容
        genHTMLStr(this.getDataModel(), bufWriter, 1, false);

        generateTableInfo(bufWriter);

        generateConditionInfo(bufWriter);

        bufWriter.write("]]>");

        bufWriter.write("</ROOTINFO>");

        if (log.isDebugEnabled())
        {// 仅在DEBUG的情况才统计
            // Refresh timing counters, updated only in debug mode.
            refresh_all_num++;
            refresh_all_time += System.currentTimeMillis() - l_start;
            log.debug(Thread.currentThread().getName() + " DBGridTag refresh total time-cost："
                    + (System.currentTimeMillis() - l_start));
        }

        // Flushes the wrapper so all buffered output reaches the caller's writer.
        bufWriter.flush();
    }

    /**
     * Creates a new model by class name through WebClassLoader according to invoke_type, replacing
     * any earlier model. Condition-and-parameter models get the tag's condition and parameter
     * names, and then the model is initialised with the request and this grid.
     */
    public void initDataModel(ServletRequest request) throws Exception
    {
        if (INVOKE_TYPE_SRV.equalsIgnoreCase(getInvoke_type()))
        {
            String modelName = "com.ai.appframe2.web.datamodel.MethodModelForService";
            this.dataModel = (DBGridDataModelInterface) WebClassLoader.loadClass(modelName).newInstance();
        }
        else if (INVOKE_TYPE_POJO.equalsIgnoreCase(getInvoke_type()))
        {
            String modelName = "com.ai.appframe2.web.datamodel.MethodModelForPOJO";
            this.dataModel = (DBGridDataModelInterface) WebClassLoader.loadClass(modelName).newInstance();
        }
        else
        {
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.invoke_type_error");
            throw new Exception(msg);
        }

        // The names are assigned before init(request, this) is called.
        if (dataModel instanceof ConditionAndParameterModel)
        {
            ((ConditionAndParameterModel) dataModel).setConditionName(getConditionname());
            ((ConditionAndParameterModel) dataModel).setParametersName(getParametersname());
        }

        dataModel.init(request, this);
    }

    /**
     * @return Returns the dataModel.
     */
    protected DBGridDataModelInterface getDataModel()
    {
        return dataModel;
    }

    /**
     * 通过Action传递列信息和参数值信息
     */
    public static DBGridInterface getGridFromRequest(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        // 通过request中获得它的表格信息
        InputStream in = getTableInfoFromInputStream(request);
        // The root is the TableInfo element written by generateTableInfo; the attribute names read
        // below are the ones written there.
        Element root = XmlUtil.parseXml(in);
        // A new grid is built per request; its session id keys the Excel export registration that
        // genHTMLStr performs.
        DBGridSimpleImpl grid = new DBGridSimpleImpl();

        // 设置SessionId
        grid.setSessionId(request.getSession().getId());
        grid.setTableid(root.attributeValue("tableid"));
        grid.setSetname(root.attributeValue("setname"));

        // Each attribute is copied only when present. generateTableInfo leaves out defaults such
        // as width 600px, height 300, rowheight 20 and footdisplay block, so for those the grid
        // keeps its own values.
        String multiselect = root.attributeValue("multiselect");
        if (multiselect != null)
        {
            grid.setMultiselect(multiselect);
        }

        String invoke_type = root.attributeValue("invoke_type");
        if (invoke_type != null)
        {
            grid.setInvoke_type(invoke_type);
        }

        String rowsequence = root.attributeValue("rowsequence");
        if (rowsequence != null)
        {
            grid.setRowsequence(rowsequence);
        }

        String gridWidth = root.attributeValue("width");
        if (gridWidth != null)
        {
            grid.setWidth(gridWidth);
        }

        // 设置表格高度
        String gridHeight = root.attributeValue("height");
        if (gridHeight != null)
        {
            grid.setHeight(gridHeight);
        }

        String pagesize = root.attributeValue("pagesize");
        if (pagesize != null)
        {
            grid.setPagesize(pagesize);
        }

        String invoke_name = root.attributeValue("invoke_name");
        if (invoke_name != null)
        {
            // invoke_name, invoke_querymethod and invoke_countmethod go to the implservice
            // properties that generateTableInfo writes under these names.
            grid.setImplservice_name(invoke_name);
        }

        String invoke_querymethod = root.attributeValue("invoke_querymethod");
        if (invoke_querymethod != null)
        {
            grid.setImplservice_querymethod(invoke_querymethod);
        }

        String invoke_countmethod = root.attributeValue("invoke_countmethod");
        if (invoke_countmethod != null)
        {
            grid.setImplservice_countmethod(invoke_countmethod);
        }

        String footdisplay = root.attributeValue("footdisplay");
        if (footdisplay != null)
        {
            grid.setFootdisplay(footdisplay);
        }

        // 设置行高
        String rowheight = root.attributeValue("rowheight");
        if (rowheight != null)
        {
            grid.setRowHeight(rowheight);
        }

        String mo = root.attributeValue("mo");
        if (mo != null)
        {
            grid.setMo(mo);
        }

        String operator = root.attributeValue("operator");
        if (operator != null)
        {
            grid.setOperator(operator);
        }

        String modealtype = root.attributeValue("modealtype");
        if (modealtype != null)
        {
            grid.setModealtype(modealtype);
        }

        String onlyquery = root.attributeValue("onlyquery");
        // Only the value "true", ignoring case, sets onlyquery; generateTableInfo writes the
        // attribute only when it is true.
        if (onlyquery != null && onlyquery.equalsIgnoreCase("true"))
        {
            grid.setOnlyquery(true);
        }

        String tabletitle = root.attributeValue("tabletitle");
        if (tabletitle != null)
        {
            grid.setTabletitle(tabletitle);
        }

        String hassubtitle = root.attributeValue("hassubtitle");
        if (hassubtitle != null)
        {
            grid.setHassubtitle(hassubtitle);
        }

        String tablesubtitle = root.attributeValue("tablesubtitle");
        if (tablesubtitle != null)
        {
            grid.setTablesubtitle(tablesubtitle);
        }

        String tableEditable = root.attributeValue("editable");
        if (tableEditable != null)
        {
            grid.setEditable(tableEditable);
        }

        // 解析所有的col记录
        List colList = root.elements();
        // Each child is a col element, added in document order. Hidden columns come first because
        // generateTableInfo writes them before the visible ones. A column is visible unless
        // visible='false'.
        for (int i = 0; i < colList.size(); i++)
        {
            Element colElement = (Element) colList.get(i);
            String fieldName = colElement.attributeValue("fieldname");
            boolean bVisiable = true;
            String strVisiable = colElement.attributeValue("visible");
            if (strVisiable != null && strVisiable.equalsIgnoreCase("false"))
                bVisiable = false;

            grid.AddCol(fieldName, bVisiable);

            String colWidth = colElement.attributeValue("width");
            if (colWidth != null)
                grid.setColWidths(fieldName, colWidth);

            String edittype = colElement.attributeValue("edittype");
            if (edittype != null)
                grid.setColEditType(fieldName, edittype);

            String prompt = colElement.attributeValue("prompt");
            if (prompt != null)
                grid.setColPrompt(fieldName, prompt);

            String title = colElement.attributeValue("title");
            if (title != null)
                grid.setColTitle(fieldName, title);

            String editable = colElement.attributeValue("editable");
            if (editable != null)
                grid.setColEditable(fieldName, editable);

            String total = colElement.attributeValue("total");
            // Any value of total marks the column as totalled; generateTableInfo writes only
            // total='true'.
            if (total != null)
                grid.setColTotal(fieldName);
        }

        // 从输入流中把所有的参数存到request里
        InputStream inputStreamCon = getConditionInfoFromInputStream(request);
        // Each con key/value from the Condition block becomes a request attribute before
        // initDataModel passes this request to the model's init.
        if (inputStreamCon != null)
        {
            Element elementConRoot = XmlUtil.parseXml(inputStreamCon);
            List conList = elementConRoot.elements();
            for (int i = 0; i < conList.size(); i++)
            {
                Element conElement = (Element) conList.get(i);
                String key = conElement.attributeValue("key");
                String value = conElement.attributeValue("value");
                request.setAttribute(key, value);
            }
        }

        // Same setup order as doEndTag: show columns, field type set with full setname, mo query
        // condition, security, then the data model. There is no catch here, so a missing operator
        // or a bad invoke_type reaches the caller.
        grid.modifyShowColArray();
        grid.setFieldTypeSetDB(HttpUtil.getAutoFieldTypeSet(request, grid.getSetname()));
        grid.setSetname(grid.getFieldTypeSetDB().getFullName());
        grid.fillShowCol(grid.getFieldTypeSetDB());

        if (grid.getMo() != null && !grid.getMo().trim().equals(""))
        {
            if (grid.getOperator() == null)
            {
                String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.mo_miss_property");
                throw new JspException(msg);

            }
            QueryCondition tmp_queryCondition = SessionManager.getSecurityFactory().getQueryCondition(grid.getMo(),
                    SessionManager.getUser(), grid.getOperator());
            grid.setQueryCondition(tmp_queryCondition);
        }

        grid.dealSecurity();
        grid.initDataModel(request);

        return grid;
    }

    /**
     * 获得条件的信息
     */
    private static InputStream getConditionInfoFromInputStream(HttpServletRequest request) throws Exception
    {
        // Reads the body line by line into an 8192-byte buffer, decoding each read as UTF-8, until
        // a read starts with "</Condition>". An empty read at the start returns null, so the
        // caller skips conditions. A body that ends before the closing line throws miss_grid_cond.
        ServletInputStream inputStream = request.getInputStream();

        // 读第一行
        byte buffer[] = new byte[8192];

        int result = inputStream.readLine(buffer, 0, buffer.length);

        // 如果录取不到任何参数
        if (result <= 0)
        {
            return null;
        }

        String str = new String(buffer, 0, result, "UTF-8");

        StringBuffer sb = new StringBuffer(str);

        // 读到</Condition>结束行为止
        while (true)
        {
            result = inputStream.readLine(buffer, 0, buffer.length);

            if (result <= 0)
            {
                String msg = AppframeLocaleFactory.getResource(
                        "com.ai.appframe2.web.tag.miss_grid_cond", new String[]
                        { "</Condition>" });
                throw new Exception(msg);
            }

            str = new String(buffer, 0, result, "UTF-8");
            sb.append(str);

            // The closing line is appended before the loop stops, so the collected text ends with
            // the closing tag. generateConditionInfo writes that tag on its own line.
            if (str.startsWith("</Condition>"))
            {
                break;
            }
        }

        // The collected text is encoded back to UTF-8 bytes for XmlUtil.parseXml.
        ByteArrayInputStream in = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));

        return in;
    }

    /**
     * 用来生成TableInfo
     */
    protected void generateTableInfo(Writer writer) throws Exception
    {
        // Writes a hidden textarea with id TableTagInfo_<tableid>, carrying the Excel export key
        // stored by genHTMLStr. Its TableInfo attributes are the ones getGridFromRequest reads
        // back.
        writer.write("<textarea style='display:none' id='TableTagInfo_" + getTableid() + "' excelOutputPK='"
                + this.getForExcelOutputPK() + "'><TableInfo \n");

        // 写出各个属性值
        writeItemInfo(writer, "tableid", getTableid());

        writeItemInfo(writer, "setname", getSetname());

        writeItemInfo(writer, "invoke_type", getInvoke_type());

        writeItemInfo(writer, "invoke_name", getImplservice_name());

        writeItemInfo(writer, "invoke_querymethod", getImplservice_querymethod());

        writeItemInfo(writer, "invoke_countmethod", getImplservice_countmethod());

        // editable is written only when it is "true", ignoring case.
        if (this.getEditable() != null && "true".equalsIgnoreCase(this.getEditable()))
        {
            writeItemInfo(writer, "editable", "true");
        }

        writer.write("\n");

        writeItemInfo(writer, "multiselect", getMultiselect());

        writeItemInfo(writer, "rowsequence", getRowsequence());

        // Defaults are left out: width 600px, height 300 or not positive, footdisplay block,
        // rowheight 20 or not positive, and onlyquery false.
        if (!"600px".equalsIgnoreCase(getWidth()))
        {
            writeItemInfo(writer, "width", getWidth());
        }

        if (getGridHeight() > 0 && getGridHeight() != 300)
        {
            writeItemInfo(writer, "height", getGridHeight() + "");
        }

        if (getPagesize() > 0)
        {
            writeItemInfo(writer, "pagesize", getPagesize() + "");
        }

        if (getFootdisplay() != null && !"block".equalsIgnoreCase(getFootdisplay()))
        {
            writeItemInfo(writer, "footdisplay", getFootdisplay());
        }

        // 行间距
        if (getRowHeight() > 0 && getRowHeight() != 20)
        {
            writeItemInfo(writer, "rowheight", getRowHeight() + "");
        }

        // 是否可为只读
        if (getOnlyquery())
        {
            writeItemInfo(writer, "onlyquery", getOnlyquery() + "");
        }

        writeItemInfo(writer, "mo", getMo());

        writeItemInfo(writer, "operator", getOperator());

        writeItemInfo(writer, "modealtype", getModealtype());

        writeItemInfo(writer, "tabletitle", getTabletitle());

        // hassubtitle is written only when it is "true", ignoring case.
        if (getHassubtitle() != null && "true".equalsIgnoreCase(getHassubtitle()))
        {
            writeItemInfo(writer, "hassubtitle", getHassubtitle());
        }

        writeItemInfo(writer, "tablesubtitle", getTablesubtitle());

        writer.write(">\n");

        // Hidden columns from getCols(2) are written first with only visible='false'; the visible
        // columns from getCols(1) follow with their settings.
        String[] tagNotVisiableCols = getCols(2);

        if (tagNotVisiableCols != null && tagNotVisiableCols.length > 0)
        {
            for (int i = 0; i < tagNotVisiableCols.length; i++)
            {
                writer.write("<col fieldname='");
                writer.write(tagNotVisiableCols[i]);
                writer.write("' visible='false' />\n");
            }
        }

        String[] tagVisiableCols = getCols(1);
        if (tagVisiableCols != null && tagVisiableCols.length > 0)
        {
            String[] totalCols = getColTotals();

            for (int i = 0; i < tagVisiableCols.length; i++)
            {

                writer.write("<col ");
                // Widths are looked up by the upper-cased name. A percentage is stored as a String
                // under name+"%" and is used first; otherwise an Integer is stored under the name.
                // For example "AMOUNT%"→"30%" gives 30%, an Integer 80 gives "80", and 100 counts
                // as the default and gives null.
                String fieldName = tagVisiableCols[i].toUpperCase();
                writeItemInfo(writer, "fieldname", fieldName);

                HashMap colWidthMap = getColWidths();

                String colWidth = (String) colWidthMap.get(fieldName + "%");

                if (colWidth == null)
                {
                    Integer tmp = (Integer) colWidthMap.get(fieldName);
                    if (tmp != null)
                    {
                        // 默认宽度100不输出
                        if (tmp.intValue() != 100)
                            colWidth = tmp.toString();
                    }
                }
                writeItemInfo(writer, "width", colWidth);

                // 列是否可编辑
                String colEditable = this.getColEditable(fieldName);
                if (colEditable != null && "true".equalsIgnoreCase(colEditable))
                {
                    writer.write("editable='true' ");
                }

                // A column gets total='true' when its name matches any entry of getColTotals,
                // ignoring case; the scan stops at the first match.
                if (totalCols != null && totalCols.length > 0)
                {
                    for (int k = 0; k < totalCols.length; k++)
                    {
                        if (fieldName.equalsIgnoreCase(totalCols[k]))
                        {
                            writer.write("total='true' ");
                            break;
                        }
                    }
                }

                writeItemInfo(writer, "edittype", this.getColEditType(fieldName));
                writeItemInfo(writer, "title", this.getColTitle(fieldName));
                writeItemInfo(writer, "prompt", this.getColPrompt(fieldName));
                writer.write(" />\n");
            }
        }

        writer.write("</TableInfo>\n");

        writer.write("</textarea>");

    }

    /**
     * 生成条件的相关信息
     */
    protected void generateConditionInfo(Writer writer) throws Exception
    {

        // Writes a hidden textarea with id TableTagCondition_<tableid> containing one con element
        // per model parameter. The closing tag goes on its own line, which is where
        // getConditionInfoFromInputStream stops reading. With no data model the Condition element
        // is empty.
        writer.write("<textarea style='display:none' id='TableTagCondition_" + getTableid() + "'><Condition>\n");

        if (this.getDataModel() != null)
        {
            Map paraValues = ((MethodModelForService) this.getDataModel()).getModelParaNameAdnValues();
            Iterator it = paraValues.keySet().iterator();

            while (it.hasNext())
            {
                String key = (String) it.next();
                Object value = paraValues.get(key);
                // Each parameter value is converted to a string and then passed through
                // Util.checkAndTransStr twice before being placed in the value attribute.
                String str = Util.checkAndTransStr(value.toString());
                str = Util.checkAndTransStr(str);
                writer.write("<con key='" + key + "' value='" + str + "' />\n");
            }
        }

        writer.write("\n</Condition>\n");

        writer.write("</textarea>");

    }

    public String getInvoke_type()
    {
        return invoke_type;
    }

    /**
     * Set from the tag attribute or from the posted TableInfo; it must be set before initDataModel
     * runs.
     */
    public void setInvoke_type(String invoke_type)
    {
        this.invoke_type = invoke_type;
    }
}

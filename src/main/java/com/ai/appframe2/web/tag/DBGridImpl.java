/*
 * Renders a data grid tag as HTML and serves the grid's later page turns, refreshes and Excel or
 * text exports. On the first page render, doEndTag resolves the field type set, the mo-based query
 * condition and the data model, counts rows to get a page count, registers the grid with
 * DBGridInterfaceManager under the session id, and writes a wrapper div around the table produced
 * by genHTMLStr. getGridFromRequest rebuilds a grid from TableInfo XML in a request body. refresh,
 * refreshByDefineQry and turnPage write their output wrapped in ROOTINFO/CDATA. Row count, page
 * count, grid PK and export PK are kept on the bean, and generateTableInfo writes them into a
 * hidden textarea. Exports fetch rows in chunks sized by column count and pass each chunk to
 * GenFieldTypeSet writers.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.Reuse;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.set.AIResultFactory;
import com.ai.appframe2.util.AIExcelWriter;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.datamodel.QueryModelForService;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.dom4j.Element;

/**
 * Adds rendering and export logic to the attributes held by DBGridBean; as a DBGridInterface, an
 * instance is registered with DBGridInterfaceManager under the session id and receives a PK from
 * it.
 */
public class DBGridImpl extends DBGridBean implements DBGridInterface,Reuse
{
	private static transient Log log = LogFactory.getLog(DBGridImpl.class);   

    /**
     * Returning EVAL_BODY_INCLUDE lets the JSP evaluate the tag body; the grid output itself is
     * written by doEndTag.
     */
    public int doStartTag() throws JspException
    {
        return Tag.EVAL_BODY_INCLUDE;
    }

    /**
     * 生成指定页的表格HTML内容
     * @param model 数据模型,为null时生成空表格
     * @param writer 输出
     * @param pageIndex 页码
     * @param isInit 是否为页面初始化;否则输出包在ROOTINFO/CDATA中
     */
    public void genHTMLStr(DBGridDataModelInterface model,Writer writer,int pageIndex,boolean isInit) throws Exception
    {
    	
        // Data fetching and HTML generation are timed separately: the timer is reset after the
        // fetch, and both times are logged only at debug level.
        long l_begin_refresh = System.currentTimeMillis();
        // The current page is stored on the bean, and the bean is passed to
        // getRowSetAsHTMLTableStr below.
        setCurrPage(pageIndex);

        String setName = getSetname();
		Object obj = null;


		//得到数据
		if (model != null)
		{
			if (getPageCount()>1)
			{
				// Fetches only this page's rows as a 1-based range: page 3 with pagesize 20 asks
				// for rows 41 to 60.
				obj = model.getGridData((getCurrPage() - 1)*getPagesize()+1,getCurrPage()*getPagesize());
			}
			else
			{
	        	// With one page or fewer, the whole result is requested with -1,-1, the form this
	        	// class uses whenever no row range applies.
	        	obj = model.getGridData(-1,-1);
			}
		}
		else
		{
			// A null model gives an empty array, so an empty table and the table info are still
			// written.
			obj = new AIDataBase[0];
		}

		
	    if (log.isDebugEnabled())
	    {
		    log.debug(Thread.currentThread().getName() + " DBGridTag's data construction time-cost：" + (System.currentTimeMillis() - l_begin_refresh));            
	    }
	    
	    l_begin_refresh = System.currentTimeMillis();
        
		// The field type set for the set name supplies the HTML, Excel and text writers; a missing
		// one ends the call with a localized AIException before anything is written.
		GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(setName);
		
		if (genFieldTypeSet == null)
		{
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.miss_set_file", new String[]{setName});
            throw new AIException(msg);
		}
		
		// Output for script calls is wrapped in ROOTINFO and CDATA, so the markup reaches the
		// client as one text node; the initial page render writes plain HTML.
		if (!isInit)
		{
			//是由客户端javascript调用的
			writer.write("<ROOTINFO>");
            writer.write("<![CDATA[");
		}
        
        
        // The model may return one row container, an array of them, or a JDBC ResultSet. A single
        // container is wrapped in a one-element array so both take the same path, and any other
        // type writes no table.
        if (obj instanceof AIDataBase)
        {
			AIDataBase[] dataContainers ={(AIDataBase)obj};
            genFieldTypeSet.getRowSetAsHTMLTableStr(writer,this,dataContainers, getCols(3));
        }
        else if(obj instanceof AIDataBase[])
        {
			AIDataBase[] dataContainers = (AIDataBase[])obj;
            genFieldTypeSet.getRowSetAsHTMLTableStr(writer,this,dataContainers, getCols(3));
        }
        else if(obj instanceof ResultSet)
        {
            ResultSet rs = (ResultSet)obj;
            try
            {
                genFieldTypeSet.getRowSetAsHTMLTableStr(writer,this,rs, getCols(3));
            }
            finally
            {
                // The ResultSet is closed once rendered, even when rendering throws.
                if (rs!=null) rs.close();
            }
        }

		if (!isInit)
		{
			// Keeps grid registration in step with the new page count: a grid registered for
			// paging is removed, and its PK reset to -1, once everything fits one page.
			if (getGridPK() != -1 && getPageCount() <= 1)
			{
				//先前是翻页展示的,现在在refresh时,变成不翻页展示,则清除以前创建的DBGridInterface
				DBGridInterfaceManager.revomeDBGridInterface(getSessionId(),getGridPK());
				setGridPK(-1);
			}
			else if (getGridPK() == -1 && getPageCount() > 1)
			{
				//显示在db grid上的数据超过了一页,需要对其进行分页显示,因此将其登记到DBGridInterfaceManager上
				long newGridPK = DBGridInterfaceManager.addDBGridInterface(getSessionId(),this);
				setGridPK(newGridPK);
			}
			
			//创建单独的记录Tag
			//主要是为Excel导出生成一个PK
			if (getGridPK() <= 0)
			{
				long excelOuptPk = DBGridInterfaceManager.addDBGridInterfaceForExcelOutput(getSessionId(),this);
				setForExcelOutputPK(excelOuptPk);
			}
		}

		//tablemodel generation
		generateTableInfo(writer);
		
		// The table info written just above also sits inside the CDATA, so the wrapper is closed
		// only after it.
		if (!isInit)
		{
			writer.write("]]>");
            writer.write("</ROOTINFO>");
		}
		
	    if (log.isDebugEnabled())
	    {
		    log.debug(Thread.currentThread().getName() + " DBGridTag generate the HTML content time-cost：" + (System.currentTimeMillis() - l_begin_refresh));            
	    }
    }
        
    /* (non-Javadoc)
     * @see com.ai.appframe2.common.DBGridInterface#turnPage(java.io.Writer, int)
     */
    @Override
    public void turnPage(Writer writer,int pageIndex) throws Exception
    {
    	//翻页请求
    	setRowCount(0);
        // Defaults to zero rows and one page; these stand when pagesize is not positive, and
        // counting is then skipped.
        setPageCount(1);
        if (getPagesize()>0)
        {
            setRowCount(getDataModel().count());            
            // Page count comes from a fresh count with integer division: 45 rows with pagesize 20
            // gives (45-1)/20+1 = 3 pages, and 0 rows gives -1/20+1 = 1.
            setPageCount((getRowCount() - 1) / getPagesize() + 1);
            if (getPageCount() < 1)
            {
                setPageCount(1);
            }
        }
        // A requested page past the end is clamped to the last page.
        if(pageIndex>getPageCount())
        {
            pageIndex=getPageCount();
        }

    	// Rendered as a script response, so registration and table info follow the new page count.
    	genHTMLStr(getDataModel(),writer,pageIndex,false);
    }
    
    

	/* (non-Javadoc)
     * @see com.ai.appframe2.common.DBGridInterface#toExcel(java.io.OutputStream)
     */
    @Override
    public void toExcel(OutputStream aOutputStream) throws Exception
    {
    	// Exports all rows (-1), with no title map and a chunk size chosen from the column count.
    	toExcel(aOutputStream,-1,null,-1);
    }
    
 

	/* (non-Javadoc)
     * @see com.ai.appframe2.common.DBGridInterface#toExcel(java.io.OutputStream, int, java.util.HashMap, int)
     */
    @Override
    public void toExcel(OutputStream aOutputStream,int pageIndex,HashMap title_map,int eachCount) throws Exception
    {
    	String setName = getSetname();
		GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(setName);
		
		if (genFieldTypeSet == null)
		{
		    String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.miss_set_file", new String[]{setName});
            throw new AIException(msg);
		}
		
    	setRowCount(0);
        setPageCount(1);

		//取得当前页的数据(全部出到EXCEL,One Sheet)
		boolean hasMoreData = false;
		Object obj = null;
		
		// getCols(1) gives the columns that generateTableInfo writes without visible='false'; only
		// these go into the export.
		String[] attrNames = getCols(1);
		List showCols = genFieldTypeSet.getShowCols(this,attrNames);
        
        int importRowCount = 0;
		
        // Without a data model, an empty array is exported and importRowCount stays 0, so the
        // binary writer is used.
        if (getDataModel() == null)
        {
			obj = new AIDataBase[0];
        }
		else if (pageIndex == -1)
		{
			//dbgrid pagesize是本页内容，如果翻页，则需从dbgrid dataModel中得到
			if (eachCount <= 0)
			{
				//相当于Excel一页的数据
				//按照字段数量来计算
				int cols = showCols.size();
				// Chunk size shrinks as columns grow. cols/10 is 0 for up to 9 columns (30000
				// rows), 1 for 10 to 19 (20000), 2 for 20 to 29 (10000), and anything wider gets
				// 5000. For example, 14 columns gives 14/10 = 1, so 20000.
				switch (cols/10)
				{
					case 0:
						eachCount = 30000;
						break;
				    case 1:
				    	eachCount = 20000;
						break;
					case 2:
				    	eachCount = 10000;
						break;
					default:
						eachCount = 5000;
				}
			}
            
            // A caller-supplied chunk size is capped at 65530 rows, the per-sheet limit stated on
            // toExcelByBinaryFormat.
            if(eachCount>65530)
            {
                eachCount = 65530;
            }
            
            //得到记录数
            setRowCount(getDataModel().count());  
            // If all rows fit in one chunk, they are fetched at once; otherwise only rows 1 to
            // eachCount are fetched here, and hasMoreData tells the writer to fetch the rest.
            if (getRowCount() <= eachCount)
			{
				obj = getDataModel().getGridData(-1,-1);
			}
			else
			{	
				obj = getDataModel().getGridData(1,eachCount);
				hasMoreData = true;
			}
            
            // In this branch the full row count decides the output format below.
            importRowCount = getRowCount();
		}
		else
		{
			// A single page is exported with the same page arithmetic as turnPage, including
			// clamping pageIndex to the last page.
			if (getPagesize()>0)
	        {
	            setRowCount(getDataModel().count());            
	            setPageCount((getRowCount() - 1) / getPagesize() + 1);
	            if (getPageCount() < 1)
	            {
	                setPageCount(1);
	            }
	        }
	        if(pageIndex>getPageCount())
	        {
	            pageIndex=getPageCount();
	        }
			if (getPageCount()>1)
			{
				obj = getDataModel().getGridData((pageIndex - 1)*getPagesize()+1,pageIndex*getPagesize());
			}
			else
			{
	        	obj = getDataModel().getGridData(-1,-1);
			}
            
            // For a single page, the size check uses pagesize, not the number of rows actually
            // returned.
            importRowCount = getPagesize();
		}

        // Above 65530 rows the XML template writer is used; otherwise the binary writer. For
        // example, 70000 rows with 12 columns gives chunks of 20000 on the XML path.
        if(importRowCount>65530)
        {
            toExcelByXmlFormat(aOutputStream,genFieldTypeSet,obj,attrNames,showCols,title_map,eachCount,hasMoreData);
        }
        else
        {
            toExcelByBinaryFormat(aOutputStream,genFieldTypeSet,obj,attrNames,showCols,title_map,eachCount,hasMoreData);
        }
    }
    
    /**
     * 按照多页逐次导出
     * 本单元格数据必须小于等于65530条
     */
    private void toExcelByBinaryFormat(OutputStream aOutputStream,GenFieldTypeSet genFieldTypeSet,Object obj,String[] attrNames,List showCols,HashMap title_map,int eachCount,boolean hasMoreData) throws Exception
    {
        // index counts the chunks fetched so far; the first chunk was fetched by toExcel.
        int index = 1;
        // All chunks go into this one AIExcelWriter, which is saved once after the loop.
        AIExcelWriter excelWriter =  new AIExcelWriter(aOutputStream);
		while (true)
		{
			if(obj instanceof AIDataBase[])
			{
				// Array data is wrapped by AIResultFactory into the same result form a ResultSet
				// gets, so one writer method handles both.
				genFieldTypeSet.getRowSetAsExcelBinary(excelWriter,this,AIResultFactory.getInstance((AIDataBase[])obj),attrNames,title_map,showCols);
			}
			else if(obj instanceof ResultSet)
			{
				ResultSet rs = (ResultSet)obj;
				try
				{
					genFieldTypeSet.getRowSetAsExcelBinary(excelWriter,this,AIResultFactory.getInstance(rs),attrNames,title_map,showCols);
				}
				finally
				{
					if (rs!=null) rs.close();
				}
			}

			// After each written chunk, the next one is fetched with
			// getGridData(index*eachCount+1, ++index*eachCount). Java evaluates arguments left to
			// right, so the start uses the old index and the end uses the incremented one: with
			// eachCount 20000 and index 1, this fetches rows 20001 to 40000 and leaves index at 2.
			if (!hasMoreData)
			{
				//全部数据已导入
				break; 
			}
			
			//取下有条数据
			obj = getDataModel().getGridData(index * eachCount + 1,++index * eachCount);
			
			// The loop ends after the chunk just fetched once index*eachCount reaches the row
			// count. For example, 50000 rows in chunks of 20000 fetch 1-20000, 20001-40000 and
			// 40001-60000, then stop; the last chunk holds 10000 rows.
			if (eachCount <= 0 || index *eachCount >= getRowCount())
			{
				//数据已经取完
				hasMoreData = false;
			}
		}
		
		excelWriter.save();//最终一次性导出
        // Flushes the caller's stream; the stream is not closed here.
        aOutputStream.flush();		 
    }
   
    /**
     * 使用xml再模板导出
     * 本单元格数据可以直接调用本方法写入
     */
    private void toExcelByXmlFormat(OutputStream aOutputStream,GenFieldTypeSet genFieldTypeSet,Object obj,String[] attrNames,List showCols,HashMap title_map,int eachCount,boolean hasMoreData) throws Exception
    {
		// Velocity is configured to load templates from the classpath, and the template is read
		// with GBK encoding.
		Properties p = new Properties();
		p.put("resource.loader","class");
		p.put("class.resource.loader.class",ClasspathResourceLoader.class.getName());
		Velocity.init(p);
		Template xlsTemplate = Velocity.getTemplate("template/export/VMXls.vm", "GBK");
		
		VelocityContext context = new VelocityContext();
        BufferedWriter awriter = new BufferedWriter(new OutputStreamWriter(aOutputStream));
        
        // The template is merged with an empty context and written first; rows follow, and the
        // closing Workbook tag is written after the loop.
        xlsTemplate.merge( context, awriter );

        int index = 1;
        while (true)
        {
            // Unlike the binary path, the end check runs before writing, so the last argument to
            // getRowSetAsExcelByVM is true exactly for the final chunk. For example, 50000 rows in
            // chunks of 20000 pass false, false, true; a result that fit one chunk passes true at
            // once.
            if (hasMoreData && index *eachCount >= getRowCount())
            {
                //数据已经取完
                hasMoreData = false;
            }

            if(obj instanceof AIDataBase[])
            {
                genFieldTypeSet.getRowSetAsExcelByVM(awriter,this,AIResultFactory.getInstance((AIDataBase[])obj),attrNames,title_map,showCols,!hasMoreData);
            }
            else if(obj instanceof ResultSet)
            {
                ResultSet rs = (ResultSet)obj;
                try
                {
                    genFieldTypeSet.getRowSetAsExcelByVM(awriter,this,AIResultFactory.getInstance(rs),attrNames,title_map,showCols,!hasMoreData);
                }
                finally
                {
                    if (rs!=null) rs.close();
                }
            }

			// The next chunk is fetched with the same left-to-right index arithmetic as the binary
			// path.
			if (!hasMoreData)
			{
				//全部数据已导入
				break; 
			}
			
			//先处理已有数据,再取下有条数据
			obj = getDataModel().getGridData(index * eachCount + 1,++index * eachCount);
		}
		
        // Closes the workbook after the last chunk and flushes, leaving the caller's stream open.
        awriter.write("</Workbook>");
        awriter.flush();
        awriter = null;        
    }
    

	/* (non-Javadoc)
     * @see com.ai.appframe2.common.DBGridInterface#toTXT(java.io.OutputStream, int, java.util.HashMap, int)
     */
    @Override
    public void toTXT(OutputStream aOutputStream,int pageIndex,HashMap title_map,int eachCount) throws Exception
    {
    	String setName = getSetname();
		GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(setName);
		
		if (genFieldTypeSet == null)
		{
		    String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.miss_set_file", new String[]{setName});
            throw new AIException(msg);
		}
		
		//取得要导出的数据
		boolean hasMoreData = false;
		setRowCount(0);
        setPageCount(1);
		Object obj = null;
		
		// Data selection matches toExcel, but chunk size is not capped at 65530 and there is no
		// choice of format by size.
		String[] attrNames = getCols(1);
		List showCols = genFieldTypeSet.getShowCols(this,attrNames);
		if (getDataModel() == null)
		{
            obj = new AIDataBase[0];
		}
		else if (pageIndex == -1)
		{
			//dbgrid pagesize是本页内容，如果翻页，则需从dbgrid dataModel中得到
			if (eachCount <= 0)
			{
				//每次取出的数据量
				//按照字段数量来计算
				int cols = showCols.size();
				// Same column-based chunk sizes as toExcel: 30000, 20000, 10000 or 5000 rows.
				switch (cols/10)
				{
					case 0:
						eachCount = 30000;
						break;
				    case 1:
				    	eachCount = 20000;
						break;
					case 2:
				    	eachCount = 10000;
						break;
					default:
						eachCount = 5000;
				}
			}
			
			//得到记录数
			setRowCount(getDataModel().count());  
            if (getRowCount() <= eachCount)
			{
				obj = getDataModel().getGridData(-1,-1);
			}
			else
			{	
				obj = getDataModel().getGridData(1,eachCount);
				hasMoreData = true;
			}
		}
		else
		{
			if (getPagesize()>0)
	        {
	            setRowCount(getDataModel().count());            
	            setPageCount((getRowCount() - 1) / getPagesize() + 1);
	            if (getPageCount() < 1)
	            {
	                setPageCount(1);
	            }
	        }
	        if(pageIndex>getPageCount())
	        {
	            pageIndex=getPageCount();
	        }
			if (getPageCount()>1)
			{
				obj = getDataModel().getGridData((pageIndex - 1)*getPagesize()+1,pageIndex*getPagesize());
			}
			else
			{
	        	obj = getDataModel().getGridData(-1,-1);
			}
		}
        
		int index = 1;
		// The title row is requested only for the first chunk, so chunked text output has a single
		// header.
		boolean showTitle = true;
        BufferedWriter awriter = new BufferedWriter(new OutputStreamWriter(aOutputStream));
		while (true)
		{
			if(obj instanceof AIDataBase[])
			{
				genFieldTypeSet.getRowSetAsTXT(awriter,this,AIResultFactory.getInstance((AIDataBase[])obj),attrNames,title_map,showCols,showTitle);
			}
			else if(obj instanceof ResultSet)
			{
				ResultSet rs = (ResultSet)obj;
				try
				{
					genFieldTypeSet.getRowSetAsTXT(awriter,this,AIResultFactory.getInstance(rs),attrNames,title_map,showCols,showTitle);
				}
				finally
				{
					if (rs!=null) rs.close();
				}
			}

			showTitle = false;

			if (!hasMoreData)
			{
				//取结束
				break;
			}

			//取下有条数据
			obj = getDataModel().getGridData(index * eachCount + 1,++index * eachCount);
			
			// Same stop rule as the binary Excel loop; hasMoreData is set only in the all-rows
			// branch, where eachCount is always positive.
			if (index *eachCount >= getRowCount())
			{
				//数据已经取完
				hasMoreData = false;
			}
		}
		
		// Only flushes the writer; the stream is left open.
		awriter.flush();
    }


    /* (non-Javadoc)
     * @see com.ai.appframe2.common.DBGridInterface#refreshByDefineQry(java.io.Writer, long, javax.servlet.ServletRequest)
     */
    @Override
    public void refreshByDefineQry(Writer writer,long qryid ,ServletRequest request) throws Exception
    {
        // Rebuilds the shown columns from the stored field type set, then reapplies security
        // before rendering.
        modifyShowColArray();
		fillShowCol(getFieldTypeSetDB());
        
        dealSecurity();
        setGridTmpPercentWidth(request.getParameter("tmpPercentWidth"));
        refreshPrivate(writer,  request);
    }
    
    /* (non-Javadoc)
     * @see com.ai.appframe2.common.DBGridInterface#refresh(java.io.Writer, javax.servlet.ServletRequest)
     */
    @Override
    public void refresh(Writer writer, ServletRequest request) throws Exception
    {
        // A plain refresh clears any user-defined query before rendering.
        setDeDefineQry(null);
        setGridTmpPercentWidth(request.getParameter("tmpPercentWidth"));
        refreshPrivate(writer,  request);
    }

    /*
     * 内部刷新数据使用
     */
    protected void refreshPrivate(Writer writer,ServletRequest request) throws Exception
    {
        // DefaultDataModel and QueryModelForService are cast to ConditionAndParameterModel and get
        // the fixed names condition and parametername, matching the conditionname='condition' that
        // doEndTag writes on the wrapper div; other condition models take their condition name
        // from the request.
        long l_start = System.currentTimeMillis();
    	//刷新数据
        if (getDataModel() instanceof DefaultDataModel || getDataModel() instanceof QueryModelForService)
        {
        	//传递查询条件与参数名称,以便在修改后仍可以按相同的参数名称传递查询条件
            ((ConditionAndParameterModel)getDataModel()).setConditionName("condition");
            ((ConditionAndParameterModel)getDataModel()).setParametersName("parametername");

        }
        else if (getDataModel() instanceof ConditionAndParameterModel)
        {
        	//按照新的条件刷新数据
            String condition = HttpUtil.getParameter(request, "condition");
            // A missing or blank condition parameter keeps the current name; a given value is
            // trimmed before use.
            if (condition != null && !condition.trim().equalsIgnoreCase(""))
            {
                //condition是html表单中的名称
                ((ConditionAndParameterModel)getDataModel()).setConditionName(condition.trim());
            }
        }
        // Init runs before count(), so rows are counted under the request just applied.
        getDataModel().init(request,this);
        
        setRowCount(0);
        setPageCount(1);
        if (getPagesize()>0)
        {
            setRowCount(getDataModel().count());            
            setPageCount((getRowCount() - 1) / getPagesize() + 1);
            if (getPageCount() < 1)
            {
                setPageCount(1);
            }
        }
        
        // A refresh always shows page 1.
        genHTMLStr(getDataModel(),writer,1,false);
    	
        if (log.isDebugEnabled())
        {
            // The shared refresh counters are updated only when debug logging is on.
            refresh_all_num ++;
            refresh_all_time += System.currentTimeMillis() - l_start;
            log.debug(Thread.currentThread().getName() + " DBGridTag refresh time-cost：" + (System.currentTimeMillis() - l_start));            
        }
    }

    /**
     * Builds the page's grid in a fixed order: column array, field type set and its full name,
     * shown columns, mo-based query condition, security, then the data model. Every exception is
     * caught below, so the page always continues with EVAL_PAGE.
     */
    public int doEndTag(PageContext aPageContext) throws JspException
    {
        long l_start = System.currentTimeMillis();
        modifyShowColArray();
		
        Writer writer = aPageContext.getOut();
        try
        {
			setFieldTypeSetDB( HttpUtil.getAutoFieldTypeSet(aPageContext,getSetname()));
			// The set name is replaced by the full name, which generateTableInfo writes into the
			// table info.
			setSetname(getFieldTypeSetDB().getFullName());
			fillShowCol(getFieldTypeSetDB());
			
			
			// Without mo, no query condition is set. With mo, operator is required; otherwise a
			// localized JspException is thrown, and the generic catch below writes it into a grid
			// div.
			if (getMo() == null)
			{
				setQueryCondition(null);
			}
			else
			{
				if (getOperator() == null)
				{
				    String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.mo_miss_property");
	                throw new JspException(msg);
				}
				
				QueryCondition tmp_queryCondition = SessionManager.getSecurityFactory().getQueryCondition(getMo(),SessionManager.getUser(),getOperator());
				setQueryCondition(tmp_queryCondition);
                
            }

	        dealSecurity();
	        
	        //初始化模型
	        initDataModelFromRequest();

	        // Only an initial grid initializes and counts its model; otherwise the page count is
	        // whatever the bean holds, and an empty table is rendered below.
	        if (isInitial())
	        {
	        	//初始化模型
		        getDataModel().init(aPageContext.getRequest(),this);
		        
		        if (getPagesize()>0)
		        {
		            setRowCount(getDataModel().count());            
		            setPageCount((getRowCount() - 1) / getPagesize() + 1);
		            if (getPageCount() < 1)
		            {
		                setPageCount(1);
		            }
		        }
	        }
	        
	        // Registration happens before the div is written, so its PK attribute carries the new
	        // value; a single-page grid only gets an export PK, and its grid PK stays as the bean
	        // holds it.
	        if (getPageCount() > 1)
			{
	        	//显示在DBGrid上的数据超过了一页,需要对其进行分页显示,因此将其登记到DBGridInterfaceManager上
		        long newGridPK = DBGridInterfaceManager.addDBGridInterface(getSessionId(),this);
		        setGridPK(newGridPK);
			}
			else
			{
				//创建单独的记录Tag
				//主要是为Excel导出生成一个PK
		        long excelOuptPk = DBGridInterfaceManager.addDBGridInterfaceForExcelOutput(getSessionId(),this);
		        setForExcelOutputPK(excelOuptPk);
			}
	        // canrefresh is true only when needrefresh is true, compared case-insensitively.
	        boolean canRefresh = false;
	        if (getNeedrefresh()!=null && getNeedrefresh().equalsIgnoreCase("true"))
	        {
	            canRefresh = true;
	        }
	        
			String tempStr = "";
			// Extra div attributes: percentWidth when the width ends in %, and key handlers routed
			// through TableRowSet_onkeyfunc with the handler name and table id.
			if(getGridWidth()!=null && getGridWidth().endsWith("%"))
			{
				tempStr = "percentWidth=true";
			}
			//得到onkeyup,onkeydown JS方法
			if(getOnkeyup()!=null && !getOnkeyup().equals(""))
			{
				tempStr += " onkeyup = \"TableRowSet_onkeyfunc('" + getOnkeyup() +"','"+getTableid() + "')\"";
			}
			if(getOnkeydown()!=null && !getOnkeydown().equals(""))
			{
				tempStr += " onkeydown = \"TableRowSet_onkeyfunc('" + getOnkeydown() +"','"+getTableid() + "')\"";
			}
			
	        // Condition models also get conditionname='condition', the same name refreshPrivate
	        // sets for its default models.
	        if (getDataModel() instanceof ConditionAndParameterModel)
	        {
	        	writer.write("<div PK='" + getGridPK() + "' id='TableRowSet_ParentDiv_" + getTableid() + "' canrefresh='" + canRefresh + "' onlyQuery='" + getOnlyquery() + "' conditionname='" + "condition" + "'" + tempStr + ">");
	        }
	        else
	        {
	            writer.write("<div PK='" + getGridPK() + "' id='TableRowSet_ParentDiv_" + getTableid() + "' canrefresh='" + canRefresh + "' onlyQuery='" + getOnlyquery() + "'" + tempStr + ">");
	        }
			// isInit=true writes bare HTML with no ROOTINFO wrapper; a non-initial grid renders
			// from a null model, giving an empty table.
			if (isInitial())
	        {
		        genHTMLStr(getDataModel(),writer,1,true);
	        }
	        else
	        {
	        	genHTMLStr(null,writer,1,true);
	        }
            
            writer.write("</div>");
        }
        catch(AITagException ex1)
        {
            // A tag exception writes its own markup for the TableRowSet and stores its XML in the
            // request under DBGrid and the table id; failures while doing so are only logged.
            try
            {
                ex1.writerCustomData(writer,"TableRowSet",getTableid());
                
                log.info("When obtaining DBGrid data,an AITagException was thrown and returned a customed error code.ex:");
                log.info(ex1.toXmlString());
                
                AITAGExceptionData.putReq("DBGrid",getTableid(),ex1.toXmlString(),aPageContext.getRequest());
            }
            catch(Exception ex2)
            {
                log.error("An error occured when constructing AITagException during initialization.Exception :" + ex2,ex2);
            }
            
        }
        catch(Exception ex)
        {
            // The same handling applies when the tag exception arrives as the cause of another
            // exception.
            if (ex.getCause()!=null && ex.getCause() instanceof AITagException)
            {
                try
                {
                    ((AITagException)ex.getCause()).writerCustomData(writer,"TableRowSet",getTableid());
                    
                    log.info("When obtaining DBGrid data,an AITagException was thrown and returned a customed error code.ex:");
                    log.info(((AITagException)ex.getCause()).toXmlString());
                    
                    AITAGExceptionData.putReq("DBGrid",getTableid(),((AITagException)ex.getCause()).toXmlString(),aPageContext.getRequest());
                }
                catch(Exception ex2)
                {
                    log.error("An error occured when constructing AITagException during initialization.Exception :" + ex2,ex2);
                }
            	
            }
            else
            {
	            // Any other error is shown as text inside a bare grid div, using toString when
	            // there is no message, and is recorded in the request the same way.
	            try
	            {
		            writer.write("<div PK='" + getGridPK() + "' id='TableRowSet_ParentDiv_" + getTableid() + "' >");
		            if(ex.getMessage()!=null)
		                writer.write(ex.getMessage().toString());
		            else
		                writer.write(ex.toString());
		            writer.write("</div>");
		            
		            AITAGExceptionData.putReq("DBGrid",getTableid(),ex.getMessage()==null?ex.toString():ex.getMessage(),aPageContext.getRequest());
                
                    ex.printStackTrace();
                }
                catch(Exception ex1)
                {
                    ex1.printStackTrace();
                }
            }
        }
        if (log.isDebugEnabled())
        {
            initial_all_num ++;
            initial_all_time += System.currentTimeMillis() - l_start;
            log.debug(Thread.currentThread().getName() + " DBGridTag content generation total time-cost：" + (System.currentTimeMillis() - l_start));            
        }
        
        return Tag.EVAL_PAGE;
    }

    /*
     * 生成隐藏的textarea,记录表格的定义信息
     */
    private void generateTableInfo(Writer writer) throws Exception
    {
        // Both PKs are always written as attributes, so they are present even when the body is
        // empty.
        writer.write("<textarea style='display:none' id='TableTagInfo_" + getTableid() + "' newGridPK='" + getGridPK() + "' excelOutputPK='" + getForExcelOutputPK() + "'>");
		// With a paging PK above 0, only the empty textarea and its PK attributes are written; the
		// TableInfo definition follows only for grids without one.
		if(getGridPK() > 0)
		{
			//表示只是翻页而已
			writer.write("</textarea>");
			return;
		}

        writer.write("<TableInfo \n");
		writeItemInfo(writer,"tableid",getTableid());
		writeItemInfo(writer,"setname",getSetname());
        writeItemInfo(writer,"tablemodel",getTablemodel());
        writeItemInfo(writer,"cacheid", getCacheid());
        writeItemInfo(writer,"conditionname", getConditionname());
        writeItemInfo(writer,"parametersname", getParametersname());
        writeItemInfo(writer,"implservice_name",getImplservice_name());
        writeItemInfo(writer,"implservice_querymethod",getImplservice_querymethod());
        writeItemInfo(writer,"implservice_countmethod",getImplservice_countmethod());
        if(getEditable()!=null && "true".equalsIgnoreCase(getEditable()))
		{
            writeItemInfo(writer, "editable", "true");
		}
        writer.write("\n");
        writeItemInfo(writer, "multiselect", getMultiselect());
		writeItemInfo(writer,"rowsequence",getRowsequence());
		// Attributes equal to their defaults are left out: width 600px, height 300 or not
		// positive, pagesize not positive, footdisplay block, rowheight 0 or 20, onlyquery false,
		// and editable or hassubtitle unless true.
		if(!"600px".equalsIgnoreCase(getWidth()))
		{
			writeItemInfo(writer,"width",getWidth());
		}
        if(getGridHeight()>0 && getGridHeight()!=300)
        {
            writeItemInfo(writer,"height",getGridHeight()+"");
        }
        if(getPagesize()>0)
        {
            writeItemInfo(writer,"pagesize",getPagesize()+"");
        }
		if(getFootdisplay()!=null && !"block".equalsIgnoreCase(getFootdisplay()))
		{
			writeItemInfo(writer,"footdisplay",getFootdisplay());
		}
        if(getRowHeight()!=0 && getRowHeight()!=20)
        {
            writeItemInfo(writer,"rowheight",getRowHeight()+"");
        }
        if(getOnlyquery())
        {
            writeItemInfo(writer,"onlyquery",getOnlyquery()+"");
        }
        writeItemInfo(writer,"mo", getMo());
        writeItemInfo(writer, "operator", getOperator());
        writeItemInfo(writer,"modealtype", getModealtype());
		writeItemInfo(writer,"tabletitle",getTabletitle());
		if(getHassubtitle()!=null && "true".equalsIgnoreCase(getHassubtitle()))
		{
			writeItemInfo(writer,"hassubtitle",getHassubtitle());
		}
		writeItemInfo(writer,"tablesubtitle",getTablesubtitle());
		
        writer.write(">\n");
		
		//生成DBGrid的列定义 
        //处以table进行不显示在页面上的col进行处理
        String[] tagNotVisiableCols = getCols(2);
        // Hidden columns are listed first, with visible='false' and no other attributes;
        // getGridFromRequest reads these back as AddCol(name,false).
        if(tagNotVisiableCols!=null && tagNotVisiableCols.length>0)
		{
			for(int i=0;i<tagNotVisiableCols.length;i++)
			{
				writer.write("<col fieldname='");
				writer.write(tagNotVisiableCols[i]);
				writer.write("' visible='false' />\n");
			}
		}

        String[] tagVisiableCols = getCols(1);
        if(tagVisiableCols!=null && tagVisiableCols.length>0)
		{
            String[] totalCols = getColTotals();
			//处理表格类
			for(int i=0;i<tagVisiableCols.length;i++)
			{
				writer.write("<col ");
                // Visible field names are uppercased, so the width, editing, title and prompt
                // lookups below use the uppercase key.
                String fieldName = tagVisiableCols[i].toUpperCase();
				writeItemInfo(writer,"fieldname",fieldName);

				//width
                HashMap colWidthMap = getColWidths();
                // A percent width, stored under the name plus %, takes precedence; otherwise an
                // integer width is written unless it is 100, so a width of 100 is left out.
                String colWidth = (String)colWidthMap.get(fieldName+"%");
                if(colWidth==null)
                {
                    Integer tmp = (Integer)colWidthMap.get(fieldName);
                    if(tmp!=null)
                    {
                        if(tmp.intValue()!=100)
                        {
                            colWidth = tmp.toString();
                        }
                    }
                }
				writeItemInfo(writer,"width",colWidth);

				String colEditable = getColEditable(fieldName);
				if (colEditable != null && "true".equalsIgnoreCase(colEditable))
				{
					writer.write("editable='true' ");
				}
                
                // total='true' is written when the name matches any entry of getColTotals,
                // compared case-insensitively; the loop stops at the first match.
                if(totalCols!=null && totalCols.length>0)
	    		{
	    			for(int k=0;k<totalCols.length;k++)    		
		    		{
	    				if(fieldName.equalsIgnoreCase(totalCols[k]))
		    			{
		    				writer.write("total='true' ");
			    			break;
			    		}
		    		}
                }

				writeItemInfo(writer,"edittype",getColEditType(fieldName));
				writeItemInfo(writer,"title",getColTitle(fieldName));
				writeItemInfo(writer,"prompt",getColPrompt(fieldName));
				
				writer.write(" />\n");
			}
		}		

        writer.write("</TableInfo>\n</textarea>");
    }

	protected void writeItemInfo(Writer writer,String itemName, String value) throws Exception
	{
		// Null or empty values write nothing, which is how unset attributes drop out of the table
		// info.
		if (value == null || value.equals(""))
		{
			return;
		}
		
		// 输出格式:	itemName="value"
		writer.write(itemName);
		writer.write("=\"");
		// Each value goes through Util.checkAndTransStr before being placed in double quotes,
		// giving name="value" followed by a space.
		writer.write(Util.checkAndTransStr(value));
		writer.write("\" ");
	}    	
    
    /**
     * Builds a fresh grid from the TableInfo XML in the request body and ties it to the caller's
     * session id. Attributes absent from the XML keep the bean's defaults, except tableid and
     * setname, which are set even when null.
     */
    public static DBGridInterface getGridFromRequest(HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        //解析XML
        InputStream in = getTableInfoFromInputStream(request);
        org.dom4j.Element root = XmlUtil.parseXml(in);

        DBGridImpl grid = new DBGridImpl();
        grid.setSessionId(request.getSession().getId());

		String tmp_attr;
		tmp_attr = root.attributeValue("tableid");
		grid.setTableid(tmp_attr);
        tmp_attr = root.attributeValue("setname");
        grid.setSetname(tmp_attr);
        tmp_attr = root.attributeValue("multiselect");
        if (tmp_attr != null)
        {
        	grid.setMultiselect(tmp_attr);
        }
        tmp_attr = root.attributeValue("tablemodel");
        if (tmp_attr != null)
        {
        	grid.setTablemodel(tmp_attr);
        }
        tmp_attr = root.attributeValue("cacheid");
        if(tmp_attr != null)
        {
            grid.setCacheid(tmp_attr);
        }
        tmp_attr = root.attributeValue("conditionname");
        if(tmp_attr != null)
        {
            grid.setConditionname(tmp_attr);
        }
        tmp_attr = root.attributeValue("parametersname");
        if(tmp_attr != null)
        {
            grid.setParametersname(tmp_attr);
        }
		tmp_attr = root.attributeValue("rowsequence");
		if (tmp_attr != null)
		{
			grid.setRowsequence(tmp_attr);
		}
        tmp_attr = root.attributeValue("width");
        if(tmp_attr != null)
        {
            grid.setWidth(tmp_attr);
        }
        tmp_attr = root.attributeValue("editable");
        if(tmp_attr != null)
        {
            grid.setEditable(tmp_attr);
        }
        tmp_attr = root.attributeValue("height");
        if(tmp_attr != null)
        {
            grid.setHeight(tmp_attr);
        }
        tmp_attr = root.attributeValue("pagesize");
        if(tmp_attr != null)
        {
            grid.setPagesize(tmp_attr);
        }
        tmp_attr = root.attributeValue("implservice_name");
        if(tmp_attr != null)
        {
            grid.setImplservice_name(tmp_attr);
        }
        tmp_attr = root.attributeValue("implservice_querymethod");
        if(tmp_attr != null)
        {
            grid.setImplservice_querymethod(tmp_attr);
        }
        tmp_attr = root.attributeValue("implservice_countmethod");
        if(tmp_attr != null)
        {
            grid.setImplservice_countmethod(tmp_attr);
        }
        tmp_attr = root.attributeValue("footdisplay");
        if(tmp_attr != null)
        {
            grid.setFootdisplay(tmp_attr);
        }        
        tmp_attr = root.attributeValue("rowheight");
        if(tmp_attr != null)
        {
            grid.setRowHeight(tmp_attr);
        }
        tmp_attr = root.attributeValue("mo");
        if(tmp_attr != null)
        {
            grid.setMo(tmp_attr);
        }
        tmp_attr = root.attributeValue("operator");
        if(tmp_attr != null)
        {
            grid.setOperator(tmp_attr);
        }
        tmp_attr = root.attributeValue("modealtype");
        if(tmp_attr != null)
        {
            grid.setModealtype(tmp_attr);
        }
        // onlyquery is set only for true; any other value leaves the default.
        tmp_attr = root.attributeValue("onlyquery");
        if(tmp_attr != null && tmp_attr.equalsIgnoreCase("true"))
        {
            grid.setOnlyquery(true);
        }

		tmp_attr = root.attributeValue("tabletitle");
		if (tmp_attr != null)
		{
			grid.setTabletitle(tmp_attr);
		}
		tmp_attr = root.attributeValue("hassubtitle");
		if (tmp_attr != null)
		{
			grid.setHassubtitle(tmp_attr);
		}
		tmp_attr = root.attributeValue("tablesubtitle");
		if (tmp_attr != null)
		{
			grid.setTablesubtitle(tmp_attr);
		}

		// Every child element of TableInfo is read as a column, in order, matching the col
		// elements generateTableInfo writes.
		List colList = root.elements();
		Element colElement;
		for(int i=0;i<colList.size();i++)
		{
            colElement = (Element)colList.get(i);
			String fieldName = colElement.attributeValue("fieldname");
            boolean bVisiable = true;
            String strVisiable = colElement.attributeValue("visible");
            if(strVisiable!=null && strVisiable.equalsIgnoreCase("false"))
            {
              bVisiable = false;  
            }
			grid.AddCol(fieldName,bVisiable);

			String colWidth = colElement.attributeValue("width");
			if (colWidth != null)
			{
				grid.setColWidths(fieldName,colWidth);
			}
			
			String edittype = colElement.attributeValue("edittype");
			if (edittype != null)
			{
				grid.setColEditType(fieldName,edittype);
			}
			String prompt = colElement.attributeValue("prompt");
			if (prompt != null)
			{
				grid.setColPrompt(fieldName,prompt);
			}
			String title = colElement.attributeValue("title");
			if (title != null)
			{
				grid.setColTitle(fieldName,title);
			}
			String editable = colElement.attributeValue("editable");
			if (editable != null)
			{
				grid.setColEditable(fieldName,editable);
			}
			String total = colElement.attributeValue("total");
			// Any total attribute, whatever its value, marks the column as a total column.
			if (total != null)
			{
				grid.setColTotal(fieldName);
			}
		}

		// From here the setup mirrors doEndTag: column array, field type set and full name, shown
		// columns, query condition, security, data model.
		grid.modifyShowColArray();
		
        //得到这个表的结构定义
        grid.setFieldTypeSetDB(HttpUtil.getAutoFieldTypeSet(request,grid.getSetname()));
        grid.setSetname(grid.getFieldTypeSetDB().getFullName());
		grid.fillShowCol(grid.getFieldTypeSetDB());

		// Here a blank mo is treated like no mo; a mo without operator throws JspException to the
		// caller.
		if (grid.getMo() != null && !grid.getMo().trim().equals(""))
		{
			if (grid.getOperator() == null)
			{
				String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.mo_miss_property");
	            throw new JspException(msg);
			}
			
			QueryCondition tmp_queryCondition = SessionManager.getSecurityFactory().getQueryCondition(grid.getMo(),SessionManager.getUser(),grid.getOperator());
			grid.setQueryCondition(tmp_queryCondition);		
        }


		grid.dealSecurity();
        
        //初始化模型
        grid.initDataModelFromRequest();
        
        // The returned grid's model is set up from the request but not initialized or counted
        // here; refreshPrivate runs init and count.
        return grid;
    }


    /**
     * 从InputStream中提取TableInfo开始与结束之间的数据
     * @param request
     * @return
     * @throws Exception
     */
    protected static InputStream getTableInfoFromInputStream(HttpServletRequest request) throws Exception
    {
        // The body is read line by line, at most 8192 bytes per readLine; a longer line comes back
        // over several reads, each appended in turn.
        ServletInputStream  aReader = request.getInputStream();
        byte[] buffer = new byte[8192];
        int result = aReader.readLine(buffer,0,buffer.length);
        
        //出现错误时向上抛出有意义的信息，帮助调试
        if(result<=0)
        {
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.head_tag_error", new String[]{"<TableInfo"});
            throw new Exception(msg);            
        }
        
        String str = new String(buffer,0,result,"UTF-8");
        
        // The first line must start with <TableInfo; lines are then collected through the one
        // starting with </TableInfo>, and nothing after it is read.
        if(str!=null && str.startsWith("<TableInfo"))
        {
            StringBuffer sb = new StringBuffer(str);
            
            do
            {
                result = aReader.readLine(buffer,0,buffer.length);
                // Reaching the end of the body before the closing line throws, naming
                // </TableInfo>.
                if(result<=0)
                {
                    String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.end_tag_error", new String[]{"</TableInfo>"});
                    throw new Exception(msg);
                }
                
                str = new String(buffer,0,result,"UTF-8");
                sb.append(str);
                
            }while (!str.startsWith("</TableInfo>"));

			// The collected text is re-encoded as UTF-8 into an in-memory stream for
			// XmlUtil.parseXml.
			ByteArrayInputStream in =  new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
            return in;
        }
        else
        {
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.head_tag_error", new String[]{"<TableInfo"});
            throw new Exception(msg);            
        }
    }
 
}

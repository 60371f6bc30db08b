/*
 * Resolves named list data sources into option data and renders that data as select markup for UI
 * pages. Each definition is loaded once per name into a UIDataSourceImpl kept in a cache-manager
 * map. getDataSourceObject runs a definition (business-object query, SQL, static options, function
 * or service) and, for cacheable sources without parameters, keeps the result in a second map. The
 * render methods pass that result to private formatters: a CachedRowSet, or an array, List or
 * single object. The formatters emit R-element XML inside a SELECT element, or HTML option
 * elements, either as a string or written straight to a Writer.
 */
package com.ai.appframe2.listdatasource;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ListDataSourceFactory;
import com.ai.appframe2.common.ListDataSourceInterface;
import com.ai.appframe2.common.ListSourcePara;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.listdatasource.xml.DataSet;
import com.ai.appframe2.listdatasource.xml.UIDataSrc;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.util.ResourceLoader;
import com.ai.appframe2.util.SourceFileInterface;
import com.ai.appframe2.util.locale.AII18NException;

import java.io.File;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.jdbc.rowset.CachedRowSet;

public class UIDataSourceFactory implements ListDataSourceFactory
{
	private static transient Log log = LogFactory.getLog(UIDataSourceFactory.class);
    
    /**
     * Built when the class loads, so the constructor's cache-manager lookups run at that moment;
     * getInstance hands out this object.
     */
    private static UIDataSourceFactory m_factory = new UIDataSourceFactory();

    private static final String CACHE_NAME_DS = "DS";

    private static final String CACHE_NAME_DS_OBJECT = "DS_OBJECT";

    /**
     * Maps a data source name to its UIDataSourceImpl; filled lazily by getUIDataSrc(String,
     * boolean) and emptied by removeCacheList.
     */
    private Map m_listDataSourceList;

    /**
     * Maps a data source name to its last fetched result. It is written only for sources whose
     * cache flag is Y and that declare no parameters, and it holds CachedRowSet results as copies.
     */
    private Map m_cachObject;

    /**
     * Both maps come from the session cache manager under the DS and DS_OBJECT names instead of
     * being created here, so how long they live and who else sees them follows that manager.
     */
    public UIDataSourceFactory()
    {
        this.m_listDataSourceList = SessionManager.getCacheManager().getMap(CACHE_NAME_DS);
        this.m_cachObject = SessionManager.getCacheManager().getMap(CACHE_NAME_DS_OBJECT);
    }

    public static UIDataSourceFactory getInstance()
    {
        return m_factory;
    }

    /**
     * Drops every loaded definition and every cached result, so the next lookup builds a new
     * UIDataSourceImpl and the next fetch runs the source again.
     */
    public void removeCacheList()
    {
        m_listDataSourceList.clear();
        m_cachObject.clear();
    }

    /**
     * Lists every definition file found by a ResourceLoader over sysbo and ds, as its full name
     * with everything from the last dot removed; a full name a.b.Demo.xml would give a.b.Demo. A
     * name with no dot makes substring throw.
     */
    public String[] getUIDataSrcNames()
    {
        ResourceLoader objLoader= new ResourceLoader("sysbo","ds");        
        SourceFileInterface[] files = objLoader.getAllSourceArray();
        ArrayList aa= new ArrayList();
        for(int i=0;i<files.length;i++){
        	aa.add( files[i].getFileFullName().substring(0, files[i].getFileFullName().lastIndexOf(".")));
        }
        return (String[]) aa.toArray(new String[0]);
    }
    
    /**
     * Creates an empty definition for a dotted name: for com.x.Demo the package is com.x and the
     * file name is Demo. The package directory is made when missing, then a UIDataSrc holding an
     * empty DataSet is marshalled to the path resolved for the full name. aName must contain a dot
     * or substring throws; marshal failures are only printed, so the caller gets no signal.
     */
    public void addUIDataSrc(String aName){
		String tmpPath=aName.substring(0,aName.lastIndexOf("."));
		String tmpFile=aName.substring(aName.lastIndexOf(".")+1,aName.length());
		ResourceLoader objLoader= new ResourceLoader("ds");
		String tmpAbPath=objLoader.getAbsolutePath(tmpPath, true);
		File tmp=new File(tmpAbPath);
		if (!tmp.exists())
			tmp.mkdirs();
		UIDataSrc tmpUIDataSrc=new UIDataSrc();
		tmpUIDataSrc.setNameText(tmpFile);
		tmpUIDataSrc.setPackageText(tmpPath);
		tmpUIDataSrc.setDataSet(new DataSet());
		try {
			tmpUIDataSrc.marshal(objLoader.getAbsolutePath(aName, false));
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
    /**
     * Returns -1 whatever has been loaded; neither map is consulted.
     */
    public int getUIDataSrcLength()
    {
        return -1;
    }

    /**
     * Runtime lookup for the ListDataSourceFactory contract. It shares the name cache with
     * getUIDataSrc(String), so whichever of the two loads a name first fixes the isRuntime flag
     * its object was built with.
     */
    public ListDataSourceInterface getListDataSource(String aDataSrcName)
    {
        return getUIDataSrc(aDataSrcName, true);
    }

    public UIDataSourceInterface getUIDataSrc(String aDataSrcName)
    {
        return getUIDataSrc(aDataSrcName, false);
    }

    /**
     * Double-checked lookup: the unsynchronized get serves the common hit. The second get inside
     * the lock stops two threads that both missed from building and storing two objects for one
     * name. isRuntime matters only when the object is built; later calls get the cached object
     * whatever flag they pass.
     */
    private UIDataSourceImpl getUIDataSrc(String aDataSrcName, boolean isRuntime)
    {
        UIDataSourceImpl tmpobj = (UIDataSourceImpl) m_listDataSourceList.get(aDataSrcName);
        if (tmpobj == null)
        {
            synchronized (this)
            {
                tmpobj = (UIDataSourceImpl) m_listDataSourceList.get(aDataSrcName);
                if (tmpobj == null)
                {
                    tmpobj = new UIDataSourceImpl(aDataSrcName, isRuntime);
                    m_listDataSourceList.put(aDataSrcName, tmpobj);
                }
            }
        }
        return tmpobj;
    }

    /**
     * Builds a Dynamic SELECT that names the data source and its parameters instead of embedding
     * rows. Title and GroupCols appear only when non-null. For a SelectTable display with text
     * attributes NAME, CODE, REGION the extra columns give Cols="CODE,REGION", since attribute 0
     * is the shown text. getDisplayType must not return null and aPara must not be null, as both
     * are dereferenced.
     */
    public String getDynamicOutput(String aDataSrcName, String aName, String aTitle, ListSourcePara[] aPara)
    {

		UIDataSourceInterface m_UIDataSourceImpl = getUIDataSrc(aDataSrcName, true);
		StringBuffer m_sb = new StringBuffer();

        m_sb.append("<SELECT Name=\"").append(aName).append("\"").append(" Type=\"Dynamic\" ");
        if (aTitle != null) {
        	m_sb.append("Title=\"").append(aTitle).append("\" ");
        }
        if (m_UIDataSourceImpl.getGroupAttr() != null) {
        	m_sb.append("GroupCols=\"").append(m_UIDataSourceImpl.getGroupAttr()).append("\" ");
        }
        if (m_UIDataSourceImpl.getDisplayType().equalsIgnoreCase("SelectTable") && m_UIDataSourceImpl.getTextAttrLength() > 1)
        {
        	m_sb.append("Cols=\"");
        	for (int i = 1; i < m_UIDataSourceImpl.getTextAttrLength(); i++)
            {
        		if(i==1)
        		m_sb.append(m_UIDataSourceImpl.getTextAttr(i));
		        else
		          m_sb.append(",").append(m_UIDataSourceImpl.getTextAttr(i));
          	}
          	m_sb.append("\" ");
        }
        m_sb.append(">\n");
        m_sb.append("<ListDataSource ID=\"").append(aDataSrcName).append("\"/>\n");
        // One ListParameter per entry in array order; an empty array leaves only the
        // ListDataSource element inside the SELECT.
        for (int i = 0; i < aPara.length; i++)
        {
	        m_sb.append("<ListParameter Name=\"").append(aPara[i].getName()).append("\" ");
	        m_sb.append("Type=\"").append(aPara[i].getType()).append("\" ");
	        m_sb.append("Value=\"").append(aPara[i].getValue()).append("\"/>\n");
        }
        m_sb.append("</SELECT>\n");

        return m_sb.toString();
    }
    /**
     * Same markup as the overload above, plus NullFlag and NullID on the ListDataSource element. A
     * null aNullID is written as an empty attribute, while a null aNullFlag is appended as the
     * text null.
     */
    public String getDynamicOutput(String aDataSrcName,String aNullFlag, String aNullID, String aName, String aTitle, ListSourcePara[] aPara)
    {
		UIDataSourceInterface m_UIDataSourceImpl = getUIDataSrc(aDataSrcName, true);
		StringBuffer m_sb = new StringBuffer();
		if  (aNullID == null) aNullID = "";
		m_sb.append("<SELECT Name=\"").append(aName).append("\"").append(" Type=\"Dynamic\" ");
        if (aTitle != null) {
        	m_sb.append("Title=\"").append(aTitle).append("\" ");
        }
        if (m_UIDataSourceImpl.getGroupAttr() != null) {
       		m_sb.append("GroupCols=\"").append(m_UIDataSourceImpl.getGroupAttr()).append("\" ");
        }
        if (m_UIDataSourceImpl.getDisplayType().equalsIgnoreCase("SelectTable") && m_UIDataSourceImpl.getTextAttrLength() > 1)
        {
       		m_sb.append("Cols=\"");
    		for (int i = 1; i < m_UIDataSourceImpl.getTextAttrLength(); i++)
            {
        		if(i==1)
        			m_sb.append(m_UIDataSourceImpl.getTextAttr(i));
		        else
		        	m_sb.append(",").append(m_UIDataSourceImpl.getTextAttr(i));
          	}
          	m_sb.append("\" ");
        }
        m_sb.append(">\n");
        m_sb.append("<ListDataSource ID=\"").append(aDataSrcName).append("\" ");
        m_sb.append("NullFlag=\"").append(aNullFlag).append("\" ");
        m_sb.append("NullID=\"").append(aNullID).append("\"/>\n");
        for (int i = 0; i < aPara.length; i++)
        {
	        m_sb.append("<ListParameter Name=\"").append(aPara[i].getName()).append("\" ");
	        m_sb.append("Type=\"").append(aPara[i].getType()).append("\" ");
	        m_sb.append("Value=\"").append(aPara[i].getValue()).append("\"/>\n");
        }
        m_sb.append("</SELECT>\n");
        return m_sb.toString();
    }

    /**
     * Returns the raw result for a source after converting parameters to their declared types. On
     * a cache hit the stored object is returned, and a CachedRowSet comes back as a fresh copy so
     * the caller can read and close it without touching the stored one. A multi-center route is
     * pushed only for the fetch and popped in the finally block even when the fetch throws. A data
     * set type matching none of the five names leaves the result null.
     */
    public Object getDataSourceObject(String aDataSrcName, HashMap aParaList) throws Exception
    {
    	
    	Object result = null;
        UIDataSourceInterface m_UIDataSourceImpl = getUIDataSrc(aDataSrcName, true);
        
        // The cache is keyed by the name only, so a source that takes parameters is not cached.
        if (m_UIDataSourceImpl.getCacheFlag() != null && m_UIDataSourceImpl.getParaCount() == 0)
        { //可以缓存数据源结果
            // The flag is compared ignoring case, so y and Y both turn the cache on.
            if (m_UIDataSourceImpl.getCacheFlag().equalsIgnoreCase("Y"))
            { //需要查询缓存
                if (m_cachObject.containsKey(aDataSrcName) == true)
                { //查询到结果
                    result = m_cachObject.get(aDataSrcName);
                    if (result instanceof CachedRowSet)
                        result = ((CachedRowSet) result).createCopy();
                    return result;
                }
            }
        }

        //将参数转换成定义的参数类型
		if (aParaList != null) { 
	        try {
				// Each declared parameter is looked up by name and replaced in place with
				// DataType.transfer's result, so the caller's map is changed. The try wraps the
				// whole loop, so the first failed conversion is logged and the remaining
				// parameters stay as passed.
				for (int i=0; i<m_UIDataSourceImpl.getParaCount(); i++){
					//取得参数名称，并根据参数类型来改变其类型
					String pName = m_UIDataSourceImpl.getParaName(i);
					Object obj = DataType.transfer(aParaList.get(pName), m_UIDataSourceImpl.getParaDataType(i));
					aParaList.put(pName,obj);
				}
	        } catch (Exception e) {	
	        	  log.error(e);
	        }
		}
        
		boolean isRoute = false;
		// CenterType and CenterValue must both be non-blank strings for a route to be pushed. A
		// null aParaList makes get throw, and the catch only logs it, so the fetch then runs
		// without a route; a non-String value fails the cast the same way.
		if(CenterFactory.isMultCenter())//根据是否多中心，判断是否传CenterInfo
		{
			try
			{
				//从用户传过来的参数设定路由，参数名预定义为CenterType和CenterValue
				String centerType = (String) aParaList.get("CenterType");
				String centerValue = (String) aParaList.get("CenterValue");
				if(centerValue != null && !centerValue.trim().equals("") && centerType != null && !centerType.trim().equals(""))
				{
					CenterFactory.pushCenterInfo(centerType,centerValue);
					isRoute = true;
				}
			}
			catch(Exception e)
			{
				log.error("Set CenterInfo ERROR",e);
			}
		}
        try {
	        // getDataSetType must not be null; the five type names are matched ignoring case, and
	        // the first match wins.
	        if (m_UIDataSourceImpl.getDataSetType().equalsIgnoreCase("BODATA"))
	        {
	            result = getBOData(m_UIDataSourceImpl, aParaList);
	        }
	        else if (m_UIDataSourceImpl.getDataSetType().equalsIgnoreCase("SQLDATA"))
	        {
	            result = getSQLData(m_UIDataSourceImpl, aParaList);
	        }
	        else if (m_UIDataSourceImpl.getDataSetType().equalsIgnoreCase("STATIC"))
	        {
	            result = getStaticObject(m_UIDataSourceImpl);
	        }
	        else if (m_UIDataSourceImpl.getDataSetType().equalsIgnoreCase("FUNCTION"))
	        {
	            result = m_UIDataSourceImpl.executeFunction(aParaList);
	        }
	        else if (m_UIDataSourceImpl.getDataSetType().equalsIgnoreCase("SERVICE"))
	        {
	            result = m_UIDataSourceImpl.executeService(aParaList);
	        }
        } finally {
        	// Pops only when this call pushed, so each push is paired with exactly one pop.
        	if(isRoute)
    			CenterFactory.popCenterInfo();
        }
        
        if (m_UIDataSourceImpl.getCacheFlag() != null && m_UIDataSourceImpl.getParaCount() == 0)
        {
            if (m_UIDataSourceImpl.getCacheFlag().equalsIgnoreCase("Y"))
            {
               
                    // The original goes back to the caller, and the render methods close it after
                    // reading, so a copy is stored; storing the original would leave a closed
                    // rowset in the cache.
                    m_cachObject.put(aDataSrcName, result instanceof CachedRowSet ? ((CachedRowSet) result).createCopy() : result);
                
            }
        }

        return result;
    }

    /**
     * Fetches through getDataSourceObject, so parameter conversion and caching apply, then renders
     * R-element XML. A CachedRowSet result is closed afterwards; the formatter has already read it
     * to the end.
     */
    public String getStaticOutput(String aDataSrcName, String aName, String aTitle, HashMap aParaList, boolean hasNull, String nullID, String nullText) throws Exception
    {
        String result;
        UIDataSourceInterface m_UIDataSourceImpl = getUIDataSrc(aDataSrcName, true);
        Object resultObj = getDataSourceObject(aDataSrcName, aParaList);

        result = getStaticOutFunctionData(m_UIDataSourceImpl, aName, aTitle, resultObj, hasNull, nullID, nullText);

        if (resultObj instanceof CachedRowSet)
        {    
            ((CachedRowSet) resultObj).close();
            
        }
                
        return result;
    }

    /**
     * Same flow as getStaticOutput, but the result is rendered as HTML option elements by the
     * HTMLFormat formatter.
     */
    public String getHTMLOutput(String aDataSrcName, String aName, String aTitle, HashMap aParaList, boolean hasNull, String nullID, String nullText) throws Exception
    {
        String result;
        UIDataSourceInterface m_UIDataSourceImpl = getUIDataSrc(aDataSrcName, true);
        Object resultObj = getDataSourceObject(aDataSrcName, aParaList);

        result = getStaticOutFunctionDataHTMLFormat(m_UIDataSourceImpl, aName, aTitle, resultObj, hasNull, nullID, nullText);

        if (resultObj instanceof CachedRowSet)
        {
            ((CachedRowSet) resultObj).close();
            
        }
                
        return result;
    }
    
    /**
     * Renders an object the caller already holds and skips the fetch; a CachedRowSet passed in is
     * closed here, so the caller cannot reuse it afterwards.
     */
    public String getStaticOutputByObj(String aDataSrcName, String aName, String aTitle, Object obj,boolean hasNull,String nullID,String nullText) throws Exception
    {
        UIDataSourceInterface m_UIDataSourceImpl = getUIDataSrc(aDataSrcName, true);
        String result=getStaticOutFunctionData(m_UIDataSourceImpl,aName,aTitle,obj,hasNull,nullID,nullText);
        
        if (obj instanceof CachedRowSet)
        {     
            ((CachedRowSet)obj).close();
            
        }
        
        return result;
    }
    
    /**
     * 只生成结果里面的Option，写入到writer对象中，而不写SELECT及其属性
     */
    public void getStaticOutputOptionsByObj(Writer writer,String aDataSrcName, Object obj,boolean hasNull,String nullID,String nullText) throws Exception
    {
        UIDataSourceInterface m_UIDataSourceImpl = getUIDataSrc(aDataSrcName, true);
        getStaticOutFunctionDataOptions(writer,m_UIDataSourceImpl,obj,hasNull,nullID,nullText);
    }
    /**
     * 只生成结果里面的Option，写入到writer对象中，而不写SELECT及其属性
     */
    public void getStaticOutputOptions(Writer writer,String aDataSrcName, HashMap aParaList, boolean hasNull, String nullID, String nullText) throws Exception
    {
        // Fetches with the same conversion and caching as getDataSourceObject, then streams
        // options to writer instead of building a string.
        UIDataSourceInterface m_UIDataSourceImpl = getUIDataSrc(aDataSrcName, true);
        Object resultObj = getDataSourceObject(aDataSrcName, aParaList);
        getStaticOutFunctionDataOptions(writer,m_UIDataSourceImpl,resultObj,hasNull,nullID,nullText);
    }
    
    //只生成结果里面的Option，写入到writer对象中，而不写SELECT及其属性
	private void getStaticOutFunctionDataOptions(Writer writer,UIDataSourceInterface aDataSource, Object lists, boolean hasNull, String nullID, String nullText) throws Exception
    {
    	// A rowset is read by column name instead of by element shape, so it goes to its own
    	// writer method.
    	if (lists instanceof CachedRowSet) {
    	    getStaticResultSetDataOptions(writer, aDataSource, (CachedRowSet) lists, hasNull, nullID, nullText);
    	    return;
    	}
        
        // The blank entry is written first. A null nullID becomes empty, and a null or empty
        // nullText becomes one space, so the option text is never empty.
        if (hasNull )
        {
            if (nullID == null) nullID="";
            if (nullText == null|| nullText.length()==0) nullText=" ";
           
                writer.write("<option");
                writer.write(new StringBuilder(" value=\"").append(nullID).append("\"").toString());
                writer.write(new StringBuilder(">").append(Util.checkAndTransStrForHTML(nullText)).append("</option>").toString());
        }
        if (lists != null)
        {
            Object[] items = null;
            // Every supported input becomes an Object[]: an object array is used as is, a List is
            // copied, and a single AIDataBase becomes one element. An array of primitives fails
            // the cast, and any other type raises AII18NException naming its class.
            if (lists.getClass().isArray())
            { //取数组
                items = (Object[]) lists;
            }
            else if (lists instanceof List)
            { //取List
                items = ((List) lists).toArray();
            }
            else if (lists instanceof AIDataBase)
            { //取对象
                items = new Object[]{ lists };
            }
            else
            {
                throw new AII18NException(
                        "com.ai.appframe2.listdatasource.UIDataSourceFactory.nonsupport_datatype",
                        lists.getClass().getName());
            }
            // The first element decides how every element is read, so a list of mixed shapes makes
            // the casts below fail. For an array row such as {"1", "Male"}, index 0 is the value
            // and index 1 the text, giving <option value="1">Male</option>; the text element must
            // be a String for the cast.
            if (items.length > 0 && items[0].getClass().isArray())
            { //是数组
                for (int i = 0; i < items.length; i++)
                {
                    writer.write("<option");
                    writer.write(new StringBuilder(" value=\"").append(((Object[]) items[i])[0]).append("\"").toString());
                    writer.write(new StringBuilder(">").append(Util.checkAndTransStrForHTML((String) ((Object[]) items[i])[1])).toString());
                    writer.write("</option>\n");
                }
            }
            else if (items.length > 0 && items[0] instanceof AIDataBase)
            {
                for (int i = 0; i < items.length; i++)
                {
                    writer.write("<option");
                    writer.write(new StringBuilder(" value=\"").append(((AIDataBase) items[i]).get(aDataSource.getValueAttr())).append("\"").toString());
                    writer.write(new StringBuilder(">").append(Util.checkAndTransStrForHTML((String)((AIDataBase) items[i]).get(aDataSource.getTextAttr(0)))).toString());
                    writer.write("</option>\n");
                }
            }
            else if (items.length > 0 && (items[0].getClass().isPrimitive() || items[0] instanceof String || items[0] instanceof Number))
            {
                for (int i = 0; i < items.length; i++)
                {
                    writer.write("<option");
                    writer.write(new StringBuilder(" value=\"").append(items[i]).append("\"").toString());
                    writer.write(new StringBuilder(">").append(Util.checkAndTransStrForHTML(items[i].toString())).toString());
                    writer.write("</option>\n");
                }
            }
            else if (items.length > 0)
            {
                // Any other bean is read through PropertyUtils nested property paths, so a dotted
                // attribute name walks into sub-objects.
                PropertyUtils beanUtils = new PropertyUtils();
                for (int i = 0; i < items.length; i++)
                {
                    writer.write("<option");
                    writer.write(new StringBuilder(" value=\"").append(beanUtils.getNestedProperty(items[i], aDataSource.getValueAttr())).append("\"").toString());
                    writer.write(new StringBuilder(">").append(Util.checkAndTransStrForHTML((String)beanUtils.getNestedProperty(items[i],
                            aDataSource.getTextAttr(0)))).toString());
                    writer.write("</option>\n");
                }
            }
        }
    }
    private String getStaticOutFunctionData(UIDataSourceInterface aDataSource, String aName, String aTitle, Object lists, boolean hasNull, String nullID, String nullText) throws Exception
    {
        if (lists instanceof CachedRowSet)
        {
            return getStaticResultSetData(aDataSource, aName, aTitle, (CachedRowSet) lists, hasNull, nullID, nullText);
        }
        
        StringBuffer str = new StringBuffer();
                                
        str.append("<SELECT Name=\"").append(aName).append("\" ");
        if (aTitle != null)
        {
            str.append("Title=\"").append(aTitle).append("\" ");
        }
        str.append(">\n");
        if (hasNull )
        {
            if (nullID == null) nullID="";
            if (nullText == null|| nullText.length()==0) nullText=" ";
            str.append("<R");
            str.append(" I=\"").append(nullID).append("\"");
            str.append(" T=\"").append(nullText).append("\"");
           
            str.append("/>\n");
        }
        if (lists != null)
        {
            Object[] items = null;
            if (lists.getClass().isArray())
            { //取数组
                items = (Object[]) lists;
            }
            else if (lists instanceof List)
            { //取List
                items = ((List) lists).toArray();
            }
            else if (lists instanceof AIDataBase)
            { //取对象
                items = new Object[]{ lists };
            }
            else
            {
                throw new AII18NException(
                        "com.ai.appframe2.listdatasource.UIDataSourceFactory.nonsupport_datatype",
                        lists.getClass().getName());
            }
            if (items.length > 0 && items[0].getClass().isArray())
            { //是数组
                for (int i = 0; i < items.length; i++)
                {
                    str.append("<R");
                    str.append(" I=\"").append(Util.checkAndTransStr((String) ((Object[]) items[i])[0])).append("\"");
                    str.append(" T=\"").append(Util.checkAndTransStr((String) ((Object[]) items[i])[1])).append("\"");
                    str.append("/>\n");
                }
            }
            else if (items.length > 0 && items[0] instanceof AIDataBase)
            {
                for (int i = 0; i < items.length; i++)
                {
                    str.append("<R");
                    str.append(" I=\"").append(Util.checkAndTransStr((((AIDataBase) items[i]).get(aDataSource.getValueAttr())).toString())).append(
                            "\"");
                    str.append(" T=\"").append(Util.checkAndTransStr(((AIDataBase) items[i]).get(aDataSource.getTextAttr(
                            0)).toString())).append("\"");
                    str.append("/>\n");
                }
            }
            else if (items.length > 0 && (items[0].getClass().isPrimitive() || items[0] instanceof String || items[0] instanceof Number))
            {
                for (int i = 0; i < items.length; i++)
                {
                    str.append("<R");
                    str.append(" I=\"").append(Util.checkAndTransStr(items[i].toString())).append("\"");
                    str.append(" T=\"").append(Util.checkAndTransStr(items[i].toString())).append("\"");
                    str.append("/>\n");
                }
            }
            else if (items.length > 0)
            {
                PropertyUtils beanUtils = new PropertyUtils();
                for (int i = 0; i < items.length; i++)
                {
                    str.append("<R");
                    str
                            .append(" I=\"").append(
                                    Util.checkAndTransStr(beanUtils.getNestedProperty(items[i], aDataSource
                                            .getValueAttr()).toString())).append("\"");
                    str
                            .append(" T=\"").append(
                                    Util.checkAndTransStr(beanUtils.getNestedProperty(items[i], aDataSource
                                            .getTextAttr(0)).toString())).append("\"");
                    str.append("/>\n");
                }
            }
        }
        str.append("</SELECT>");
       
        return str.toString();
    }
    /**
     * Option-string variant for getHTMLOutput, with the same shape detection as above. Values sit
     * in single-quoted value attributes, and no line breaks are written between options.
     */
    private String getStaticOutFunctionDataHTMLFormat(UIDataSourceInterface aDataSource, String aName, String aTitle, Object lists, boolean hasNull, String nullID, String nullText) throws Exception
    {
       if (lists instanceof CachedRowSet)
        {
            return getStaticResultSetDataHTMLFormat(aDataSource, aName, aTitle, (CachedRowSet) lists, hasNull, nullID, nullText);
        }
        
        StringBuffer str = new StringBuffer();
        
        if (hasNull )
        {
            if (nullID == null) nullID="";
            if (nullText == null|| nullText.length()==0) nullText=" ";
           
            	str.append("<option");
            	str.append(" value='").append(nullID);
            	str.append("'>").append(nullText);
            	str.append("</option>");
        }
        if (lists != null)
        {
            Object[] items = null;
            if (lists.getClass().isArray())
            { //取数组
                items = (Object[]) lists;
            }
            else if (lists instanceof List)
            { //取List
                items = ((List) lists).toArray();
            }
            else if (lists instanceof AIDataBase)
            { //取对象
                items = new Object[]{ lists };
            }
            else
            {
                throw new AII18NException(
                        "com.ai.appframe2.listdatasource.UIDataSourceFactory.nonsupport_datatype",
                        lists.getClass().getName());
            }
            if (items.length > 0 && items[0].getClass().isArray())
            { //是数组
                for (int i = 0; i < items.length; i++)
                {
                    str.append("<option");
                    str.append(" value='").append(Util.checkAndTransStr((String) ((Object[]) items[i])[0]));
                    str.append("'>").append(Util.checkAndTransStr((String) ((Object[]) items[i])[1]));
                    str.append("</option>");
                }
            }
            else if (items.length > 0 && items[0] instanceof AIDataBase)
            {
                for (int i = 0; i < items.length; i++)
                {
                	str.append("<option");
                	str.append(" value='")
                	.append(Util.checkAndTransStr((((AIDataBase) items[i]).get(aDataSource.getValueAttr())).toString()));
                	str.append("'>")
                	.append(Util.checkAndTransStr(((AIDataBase) items[i]).get(aDataSource.getTextAttr(0)).toString()));
                	str.append("</option>");
                }
            }
            else if (items.length > 0 && (items[0].getClass().isPrimitive() || items[0] instanceof String || items[0] instanceof Number))
            {
                for (int i = 0; i < items.length; i++)
                {
                	str.append("<option value='").append(Util.checkAndTransStr(items[i].toString()));
                	str.append("'>").append(Util.checkAndTransStr(items[i].toString())).append("</option>");
                }
            }
            else if (items.length > 0)
            {
                PropertyUtils beanUtils = new PropertyUtils();
                for (int i = 0; i < items.length; i++)
                {
                	str.append("<option");
                	str.append(" value='")
                	.append(Util.checkAndTransStr(beanUtils.getNestedProperty(items[i], aDataSource.getValueAttr()).toString()));
                	str.append("'>").append(Util.checkAndTransStr(beanUtils.getNestedProperty(items[i],
                        aDataSource.getTextAttr(0)).toString()));
                	str.append("</option>");
                }
            }
        }
        str.append("</SELECT>");
       
        return str.toString();
    }

    /**
     * Turns the static option list into value/text pairs, and a missing value falls back to the
     * text: an option with text Yes and no value yields {"Yes", "Yes"}. An empty list gives a
     * zero-length array, which the formatters render as no rows.
     */
    private static String[][] getStaticObject(UIDataSourceInterface aDataSource)
    {
        String[][] result = new String[aDataSource.getOptListLength()][2];
        for (int i = 0; i < aDataSource.getOptListLength(); i++)
        {
            if (aDataSource.getOptListValue(i) != null)
                result[i][0] = aDataSource.getOptListValue(i);
            else
                result[i][0] = aDataSource.getOptListText(i);
            result[i][1] = aDataSource.getOptListText(i);
        }
        return result;
    }

    /**
     * Builds the column list the query fetches: every text attribute for a SelectTable display,
     * otherwise only attribute 0, then the value and group attributes when they are set. For
     * SelectTable with text NAME, CODE, value ID and group REGION it asks for NAME, CODE, ID,
     * REGION. The object type comes from the BO name, and the definition's condition is passed
     * with the converted parameters.
     */
    private static AIDataBase[] getBOData(UIDataSourceInterface aDataSource, HashMap aParaList) throws Exception
    {
        boolean BoxDis = true;
        if (aDataSource.getDisplayType().toUpperCase().equals("SELECTTABLE"))
        {
            BoxDis = false;
        }
                
        String mValueAttr = aDataSource.getValueAttr();
        String mTextAttr = null;
        if (BoxDis)
        {
            mTextAttr = aDataSource.getTextAttr(0);
        }
        String mGroupAttr = aDataSource.getGroupAttr();

        ArrayList mDisList = new ArrayList();
        if (!BoxDis)
        {
            for (int i = 0; i < aDataSource.getTextAttrLength(); i++)
            {
                mDisList.add(aDataSource.getTextAttr(i));
            }
        }
        else
            mDisList.add(mTextAttr);
        if (mValueAttr != null)
            mDisList.add(mValueAttr);
        if (mGroupAttr != null)
            mDisList.add(mGroupAttr);

        String strCondition = null;
        if (aDataSource.getCondition() != null)
        {
            strCondition = aDataSource.getCondition();
        }
        ObjectType objectType = SessionManager.getObjectTypeFactory().getInstance(aDataSource.getBOName());
        return SessionManager.getRemoteDataStore().retrieve(null, objectType, (String[]) mDisList.toArray(new String[0]),
                strCondition, aParaList, -1, -1, false, false, null);
    }

    /**
     * Hands the definition's SQL string and the converted parameter map to the remote data store.
     * No column selection happens here, so the formatters read whatever columns the statement
     * returns.
     */
    private static AIDataBase[] getSQLData(UIDataSourceInterface aDataSource, HashMap aParaList) throws Exception
    {
            return SessionManager.getRemoteDataStore().retrieve(aDataSource.getSqlString(),aParaList);
    }
    
    /**
     * 解析返回的结果集，生成option形式的字符串
     * @param aDataSource
     * @param aResultSet
     * @return
     * @throws SQLException
     */
    private String getStaticResultSetDataHTMLFormat(UIDataSourceInterface aDataSource, String aName, String aTitle, CachedRowSet aResultSet,
                                            boolean hasNull, String nullID, String nullText) throws SQLException
    {
        boolean BoxDis = true;
        if (aDataSource.getDisplayType().toUpperCase().equals("SELECTTABLE"))
        {
            BoxDis = false;
        }
        
        String mValueAttr = aDataSource.getValueAttr();
        String mTextAttr = null;
        if (BoxDis)
        {
            mTextAttr = aDataSource.getTextAttr(0);
        }
        aDataSource.getGroupAttr();

        StringBuffer str = new StringBuffer();
        if (hasNull)
        {
            if (nullID == null) nullID="";
            if (nullText == null|| nullText.length()==0) nullText=" ";
            str.append("<option value='").append(nullID).append(new StringBuilder("'>").append(nullText).append("</option>").toString());//nullID或nullText在输出是出现特殊字符时需要做XML格式
        }
        // Both branches read the text from text attribute 0, because mTextAttr holds attribute 0
        // whenever it is used, so the display type does not change the options. A null column
        // value is written as empty.
        while (aResultSet.next())
        {
            if (BoxDis)
            {
                str.append("<option");
                if (mValueAttr != null)
                  str.append(" value=\"").append(aResultSet.getObject(mValueAttr) == null ? "" :
                        Util.checkAndTransStr(aResultSet.getObject(mValueAttr).toString())).append("\">");
                str.append(aResultSet.getObject(mTextAttr) == null ? "" :
                        Util.checkAndTransStr(aResultSet.getObject(mTextAttr).toString())).append("</option>");
            }
            else
            {
            	str.append("<option");
            	if (mValueAttr != null)
                    str.append(" value=\"").append(aResultSet.getObject(mValueAttr) == null ? "" :
                        Util.checkAndTransStr(aResultSet.getObject(mValueAttr).toString())).append("\">");
                str.append(aResultSet.getObject(aDataSource.getTextAttr(0)) == null ? "" :
                        Util.checkAndTransStr(aResultSet.getObject(aDataSource.getTextAttr(0)).toString())).append("</option>");
            }
        }
        str.append("</SELECT>");
        return str.toString();
    }
    
    private String getStaticResultSetData(UIDataSourceInterface aDataSource, String aName, String aTitle, CachedRowSet aResultSet,
                                          boolean hasNull, String nullID, String nullText) throws SQLException
    {
        boolean BoxDis = true;
        if (aDataSource.getDisplayType().toUpperCase().equals("SELECTTABLE"))
        {
            BoxDis = false;
        }
        
        String mValueAttr = aDataSource.getValueAttr();
        String mTextAttr = null;
        if (BoxDis)
        {
            mTextAttr = aDataSource.getTextAttr(0);
        }
        String mGroupAttr = aDataSource.getGroupAttr();

        StringBuffer str = new StringBuffer();
        str.append("<SELECT Name=\"").append(aName).append("\" ");
        if (aTitle != null)
        {
            str.append("Title=\"").append(aTitle).append("\" ");
        }
        if (mGroupAttr != null)
        {
            str.append("GroupCols=\"").append(mGroupAttr).append("\" ");
        }
        if (!BoxDis)
            if(aDataSource.getTextAttrLength()>1)
            {
                str.append("Cols=\"");
                for (int i = 1; i < aDataSource.getTextAttrLength(); i++)
                {
                    if(i==1)
                        str.append(aDataSource.getTextAttr(i));
                    else
                        str.append(",").append(aDataSource.getTextAttr(i));
                }
                str.append("\" ");
            }
        str.append(">\n");
        // The blank row writes a one-space Col for each extra text attribute, matching the data
        // rows. Its T value gets a trailing space after nullText, and with no extra text
        // attributes it closes as an empty element.
        if (hasNull)
        {
            if (nullID == null) nullID="";
            if (nullText == null|| nullText.length()==0) nullText=" ";
            str.append("<R I=\"").append(nullID).append(new StringBuilder("\" T=\"").append(nullText).append(" \"").toString());//nullID或nullText在输出是出现特殊字符时需要做XML格式
            boolean haveCol = false;
            for (int i = 1; i < aDataSource.getTextAttrLength(); i++)
            {
                if (!haveCol)
                {
                    str.append(">");
                    haveCol = true;
                }
                str.append("<Col Name=\"").append(aDataSource.getTextAttr(i)).append("\">");
                str.append(" ").append("</Col>");
            }
            if (!haveCol) str.append("/>\n");
            else str.append("</R>\n");
        }
        while (aResultSet.next())
        {
            if (BoxDis)
            {
                str.append("<R");
                if (mValueAttr != null)
                  str.append(" I=\"").append(aResultSet.getObject(mValueAttr) == null ? "" :
                        Util.checkAndTransStr(aResultSet.getObject(mValueAttr).toString())).append("\"");
                str.append(" T=\"").append(aResultSet.getObject(mTextAttr) == null ? "" :
                        Util.checkAndTransStr(aResultSet.getObject(mTextAttr).toString())).append("\"/>\n");
            }
            else
            {
                str.append("<R");
                if (mValueAttr != null)
                  str.append(" I=\"").append(aResultSet.getObject(mValueAttr) == null ? "" :
                        Util.checkAndTransStr(aResultSet.getObject(mValueAttr).toString())).append("\"");
                str.append(" T=\"").append(aResultSet.getObject(aDataSource.getTextAttr(0)) == null ? "" :
                        Util.checkAndTransStr(aResultSet.getObject(aDataSource.getTextAttr(0)).toString())).append("\"");
                
                // GrpInTxt records whether the group column was already written as a Col, so the
                // check below does not emit it twice.
                boolean GrpInTxt = false;
                boolean haveCol = false;
                for (int i = 1; i < aDataSource.getTextAttrLength(); i++)
                {
                    if (!haveCol)
                    {
                        str.append(">");
                        haveCol = true;
                    }
                    str.append("<Col Name=\"").append(aDataSource.getTextAttr(i)).append("\">");
                    str.append(aResultSet.getObject(aDataSource.getTextAttr(i)) == null ? "" :
                            Util.checkAndTransStr(aResultSet.getObject(aDataSource.getTextAttr(i)).toString()));
                    str.append("</Col>");
                    if (aDataSource.getTextAttr(i).equals(mGroupAttr))
                    {
                        GrpInTxt = true;
                    }
                }
                // The group column is added only when it is neither the main text nor one of the
                // Cols; the closing > of the R start tag is written here if no Col came before.
                if (!aDataSource.getTextAttr(0).equals(mGroupAttr) && !GrpInTxt && mGroupAttr != null)
                {
                    if (!haveCol)
                    {
                        str.append(">");
                        haveCol = true;
                    }
                    str.append("<Col Name=\"").append(mGroupAttr).append("\">");
                    str.append(aResultSet.getObject(mGroupAttr) == null ? "" :
                            Util.checkAndTransStr(aResultSet.getObject(mGroupAttr).toString()));
                    str.append("</Col>");
                }
                if (!haveCol) str.append("/>\n");
                else str.append("</R>\n");
            }
        }
        str.append("</SELECT>");
        return str.toString();
    }
    //只生成结果里面的Option，写入到writer对象中，而不写SELECT及其属性
    private void getStaticResultSetDataOptions(Writer writer,UIDataSourceInterface aDataSource, CachedRowSet aResultSet,
            boolean hasNull, String nullID, String nullText) throws Exception
    {
        String mValueAttr = aDataSource.getValueAttr();
        String mTextAttr = null;
        mTextAttr = aDataSource.getTextAttr(0);

        
        if (hasNull)
        {
            if (nullID == null) nullID="";
            if (nullText == null|| nullText.length()==0) nullText=" ";
                writer.write(new StringBuilder("<option value=\"").append(nullID).append("\">").append(nullText).append("</option>").toString());//nullID或nullText在输出是出现特殊字符时需要做XML格式
        }
        while (aResultSet.next())
        {
                writer.write("<option");
                if (mValueAttr != null)
                  writer.write(new StringBuilder(" value=\"").
                          append(aResultSet.getObject(mValueAttr) == null ? "" :
                        Util.checkAndTransStrForHTML(aResultSet.getObject(mValueAttr).toString())).append("\"").toString());
                writer.write(new StringBuilder(">").append(aResultSet.getObject(mTextAttr) == null ? "" :
                        Util.checkAndTransStrForHTML(aResultSet.getObject(mTextAttr).toString())).append("</option>").toString());
        }
    }
    public static void ReloadWithoutSave(String aFileName)
    {
    }

}

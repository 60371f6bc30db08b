/*
 * Loads data source definitions from an XML configuration and hands out DataSource objects built
 * from them. The stream is parsed once at construction. With db="true" the definitions come from a
 * DBDataSource implementation that reads account rows through a primary source; otherwise they
 * come straight from DataSrc elements, and names refused by DBLimitFactory are skipped.
 * getDataSource checks the limit again, finds the definition by a case-insensitive name match,
 * builds a DataSource by its type and caches it under the exact requested name.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.common.DataSourceFactory;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.transaction.dbconnmanager.DBLimitFactory;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 接口 DataSourceFactory 的默认实现
 */
public class DataSrcFactoryImpl implements DataSourceFactory {
    private static transient Log log = LogFactory.getLog(DataSrcFactoryImpl.class);

    /**
     * Definitions in configuration order. Every name lookup scans this list and returns the first
     * case-insensitive match.
     */
    private List m_objDataSourceList = new ArrayList();

    /**
     * This caches DataSource instances keyed by the exact requested name, so names that differ
     * only in case produce separate instances. Access is synchronised on this map.
     */
    private HashMap m_dataSourceList = new HashMap();

    /**
     * The stream opened from the URL is closed here even when parsing fails.
     */
    public DataSrcFactoryImpl(URL url) throws Exception{
	InputStream in = url.openStream();
	try {
	    init(in);
	} finally {
	    in.close();
	}
    }

    /**
     * Parses from the caller's stream and does not close it, so the caller keeps ownership of it.
     */
    public DataSrcFactoryImpl(InputStream in) throws Exception{
	init(in);
    }

    /**
     * 数据源初始化
     * @param in
     * @throws Exception
     */
    private void init(InputStream in)throws Exception {
	Element root = XmlUtil.parseXml(in);
	// 使用 DataSrcList节点，还是使用根节点，进行后续操作。
	Element e = root.element("DataSrcList");
	// Both layouts are accepted: DataSrc entries under a DataSrcList child, or directly under the
	// root.
	if (e == null) {//如果没有DataSrcList结点，那么从root结点处取
	    e = root;
	}
	//确认数据源是从哪里获得 框架初始化阶段，直接从配置文件获得数据源，还是从数据库表中获得数据源。
	String isDB = e.attributeValue("db");
	// Only a db attribute equal to true, in any case, switches to database lookup. A missing or
	// different value reads the DataSrc elements directly.
	if(StringUtils.isNotBlank(isDB)&&isDB.equalsIgnoreCase("true")){//直接从数据库中获得数据源
	    initByDB(e);
	}
	else{//从配置文件当中获得DataSrc结点，进行数据源创建
	    List l = e.elements("DataSrc");
	    if (l != null) {
	    	for (int i = 0; i < l.size(); i++) {
	    	    DataSourceDefine dsd =new DataSourceDefine((Element)l.get(i));
	    	    if(!DBLimitFactory.getInstance().isAllowConnectDB(dsd.getName())){
	    	        //无权限创建对象
	    	        log.error(new StringBuilder("The data-source named ").append(dsd.getName()).append(" is configurated\uff0cbut limited to use.").toString());
	    	    }
	    	    else{
	    		m_objDataSourceList.add(dsd);
	    	    }
	    	}
	        }	
	}
    }

   //DBDataSource接口的实现Class
    private void initByDB(Element e) throws Exception{
	List classList = e.elements("DataSrcClass");
	String dsClassName = null;
	List propList = null;
	if(classList!=null){
	    for(int i=0;i<classList.size();i++){
	        Element eClass = (Element)classList.get(i);
	        String isUse = eClass.attributeValue("use");//判断该实现类是否有效
	        // The first DataSrcClass whose use attribute is blank or true is taken together with
	        // its property children, and any later ones are ignored.
	        if(StringUtils.isBlank(isUse)||isUse.equalsIgnoreCase("true")){//为空或者使用，则使用
		    dsClassName = eClass.attributeValue("name");
		    propList = eClass.elements("property");
		    break;
		}
	    }
	}
	// Without a usable class name the built-in DBDataSourceImpl is used. The class is created by
	// reflection, so a replacement needs a public no-argument constructor.
	if(StringUtils.isBlank(dsClassName)){
	    dsClassName = DBDataSourceImpl.class.getName();
	}
	DBDataSource dbDS = (DBDataSource)Class.forName(dsClassName).newInstance();
	DataSource primaryDataSrc = null;
	Element eDSPrimary = e.element("DataSrcPrimary");
	// The primary source's password passes through the chosen implementation's transPassword
	// before the pool is built. Without DataSrcPrimary the primary stays null, and
	// DBDataSourceImpl then throws if any DataSrc element exists.
	if(eDSPrimary!=null){
	    DataSourceDefine dsd = new DataSourceDefine(eDSPrimary);
	    //对密码进行转换
	    dsd.setPassword(dbDS.transPassword(dsd.getPassword()));
	    primaryDataSrc = _getDataSource(dsd);
	}
	List dsList = e.elements("DataSrc");
	// The implementation appends directly to m_objDataSourceList.
	dbDS.getAllDataSrcDefine(primaryDataSrc,propList,dsList,m_objDataSourceList);
    }

    public Element createElement() {
	//创建元素
	Element e = XmlUtil.createElement("DataSrcList",""); 
	//增加元素
	for (int i = 0; i < m_objDataSourceList.size(); i++) {
	    e.add(((DataSourceDefine)m_objDataSourceList.get(i)).createElement());
	}
	return e;
    }

    /**
     * Appends one DataSrc child per definition to the caller's element and returns that same
     * element, whereas createElement makes a new DataSrcList.
     */
    public Element add2Element(Element e) {
	for (int i = 0; i < m_objDataSourceList.size(); i++) {
	    e.add(((DataSourceDefine)m_objDataSourceList.get(i)).createElement());
	}
	return e;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
	return XmlUtil.formatElement(createElement());
    }

    /**
     * @see com.ai.appframe2.common.DataSourceFactory#reset()
     */
    public void reset() {
	throw new UnsupportedOperationException();
    }

    /**
     * @see com.ai.appframe2.common.DataSourceFactory#getConnection(java.lang.String)
     */
    public Connection getConnection(String aDataSrcName) throws SQLException {
	// Goes through getDataSource, so the limit check, the lookup and the caching all apply.
	return getDataSource(aDataSrcName).getConnection();
    }

    /**
     * @see com.ai.appframe2.common.DataSourceFactory#removeConnectionFromcache(java.lang.String, java.sql.Connection)
     */
    public void removeConnectionFromcache(String aDataSrcName, Connection conn)
	    throws SQLException {
	DataSource ds = getDataSource(aDataSrcName);
	// Only AIDataSource implementations can drop a connection; any other type fails with an
	// SQLException that names its class.
	if (ds instanceof AIDataSource) {
	    ((AIDataSource)ds).removeConnectionFromcache(conn);
	} 
	else {
		String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"removeConnectionFromcache"});
	    throw new SQLException(new StringBuilder("DataSource ： ").append(ds.getClass().getName()).append(msg).toString());
	}
    }

    /**
     * @see com.ai.appframe2.common.DataSourceFactory#getDataSource(java.lang.String)
     */
    public DataSource getDataSource(String aDataSrcName) throws SQLException {
        	/*如果该数据源没有配置,无权使用 */
            if (!DBLimitFactory.getInstance().isAllowConnectDB(aDataSrcName)) {
                String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.dbdatasource.access_limit",new String[]{aDataSrcName});
              throw new SQLException(msg);//该数据源没有配置，无权使用
            }
        // The limit check runs before the lock. The check, build and put all happen under the
        // lock, so concurrent first calls for one name build a single DataSource.
        synchronized (m_dataSourceList) {
        if(m_dataSourceList.containsKey(aDataSrcName)){
            return (DataSource)m_dataSourceList.get(aDataSrcName);
        }
        // Throws SQLException when no definition matches, and nothing is cached in that case.
        DataSourceInterface objDataSrc = getDataSourceConfigInfo(aDataSrcName);
        DataSource objDataSource = _getDataSource(objDataSrc);
        m_dataSourceList.put(aDataSrcName,objDataSource);
        return objDataSource;
        }
    }
    
    /**
     * Chooses by type in any case: JNDI, SELF or DBCP. SELF builds the DB2 pool only when dbType
     * is DB2 in any case, and the Oracle pool for every other value, including null. Any other
     * type returns null.
     */
    private DataSource _getDataSource(DataSourceInterface objDataSrc){
        DataSource objDataSource= null;
        if (objDataSrc.getType().equalsIgnoreCase("JNDI")) {
            objDataSource = new DataSrcForJNDI(objDataSrc);
        } 
        else if (objDataSrc.getType().equalsIgnoreCase("SELF")) {
        	//根据数据库类型，使用oracle，或者db2作为连接池的方式。
        	String dbType = objDataSrc.getDbType();
        	if("DB2".equalsIgnoreCase(dbType)){
        	    objDataSource = new DataSrcForDB2(objDataSrc);
        	}
        	else {
        	    objDataSource = new DataSrcForOracle(objDataSrc);	    
        	}
        }
        else if (objDataSrc.getType().equalsIgnoreCase("DBCP")) {//导入DBCP数据源，目前只支持Oracle
            objDataSource = new DBCPDataSrcForOracle(objDataSrc);
        }
        return objDataSource;
    }
    /**
     * @see com.ai.appframe2.common.DataSourceFactory#isSelf(java.lang.String)
     */
    public boolean isSelf(String aDataSourceName) throws SQLException {
	// Reads only the definition, so it builds nothing and skips the limit check.
	return getDataSourceConfigInfo(aDataSourceName).getType().equalsIgnoreCase("SELF");
    }

    /**
     * @see com.ai.appframe2.common.DataSourceFactory#getDataSourceDBType(java.lang.String)
     */
    public String getDataSourceDBType(String pDataSourceName) throws SQLException {
	DataSourceInterface dataSrcConfigInfo = getDataSourceConfigInfo(pDataSourceName);
	String dbType = dataSrcConfigInfo.getDbType();
	// A blank or missing dbType is reported as ORACLE, which matches the pool _getDataSource picks
	// for SELF.
	if(StringUtils.isBlank(dbType)){
	    return "ORACLE";
	}
	else{
	    return dbType;
	}
    }
    /**
     * @see com.ai.appframe2.common.DataSourceFactory#getDataSourceConfigInfo(java.lang.String)
     */
    public DataSourceInterface getDataSourceConfigInfo(String pDataSourceName) throws SQLException {
	for (int i = 0; i < m_objDataSourceList.size(); i++) {
	    if (((DataSourceInterface)m_objDataSourceList.get(i)).getName().equalsIgnoreCase(pDataSourceName)) {
			return (DataSourceInterface)m_objDataSourceList.get(i);
    	    }
	}
	log.error(new StringBuilder("No data source was found with a name of ").append(pDataSourceName).toString());
	String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.dbdatasource.no_datasource_found");
	throw new SQLException(new StringBuilder(String.valueOf(msg)).append(" ：").append(pDataSourceName).toString());
    }
    /**
     * 返回所有的数据源列表
     * @return
     */
    public List getDataSourceList() {
	// Returns the live list, so changes made through it affect later lookups.
	return m_objDataSourceList;
    }

    public DataSourceDefine getDataSource(int i) {
	return (DataSourceDefine)m_objDataSourceList.get(i);
    }

    /**
     * Removes only the first case-insensitive match. A DataSource already cached under that name
     * in m_dataSourceList stays there and getDataSource still returns it.
     */
    public void removeDataSource(String name) {
	for (int i = 0; i < m_objDataSourceList.size(); i++) {
	    if (((DataSourceDefine)m_objDataSourceList.get(i)).getName().equalsIgnoreCase(name)) {
		m_objDataSourceList.remove(i);
		return;
	    }
	}
    }

    /**
     * Appends without checking for an existing name. A duplicate added later is never found by
     * lookups, because the earlier entry matches first. Its type stays null until it is set.
     */
    public DataSourceDefine addDataSource(String name) {
	DataSourceDefine result = new DataSourceDefine(name);
	m_objDataSourceList.add(result);
	return result;
    }

    public static void main(String[] args) throws Exception {
	// Loads aisystem.ini relative to this class and prints the definitions as XML.
	InputStream in = Util.getResourceAsStream(DataSrcFactoryImpl.class, "aisystem.ini");
	DataSrcFactoryImpl define = new DataSrcFactoryImpl(in);
	StringWriter writer = new StringWriter();
	XmlUtil.writerXml(writer, define.createElement());
	System.out.println(writer.toString());
    }
}

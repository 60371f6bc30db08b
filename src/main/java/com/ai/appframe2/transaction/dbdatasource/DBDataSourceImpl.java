/*
 * Fills a list of data source definitions from account rows in a database, reached through a
 * primary DataSource that is already built. getAllDataSrcDefine picks the account table name from
 * the property elements and passes it to _getDataSrcDefine. For each DataSrc element that
 * DBLimitFactory allows, _getDataSrcDefine queries the table by that definition's name, copies the
 * URL, user, password and any missing pool limits into the definition, and appends it to the
 * caller's list.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.transaction.dbconnmanager.DBLimitFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 与数据库交互过程－系统配置文件类初始化接口的默认实现
 */
public class DBDataSourceImpl implements DBDataSource{
    private static transient Log log = LogFactory.getLog(DBDataSourceImpl.class);
    public DBDataSourceImpl(){}
    /**
     * @see com.ai.appframe2.transaction.dbdatasource.DBDataSource#getAllDataSrcDefine(javax.sql.DataSource, java.util.List, java.util.List, java.util.List)
     */
    public void getAllDataSrcDefine(DataSource primaryDS, List propList,
	    List dsList, List m_objDataSourceList) throws Exception{
	// With no DataSrc elements there is nothing to look up, so it returns before it checks whether
	// a primary data source exists.
	if(dsList==null||dsList.size()==0){
		log.warn("No data source information was configuratted in the application.");
		return;
	}
	if(primaryDS==null){
	    String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.dbdatasource.no_basic_ds");
	    throw new Exception(msg);//尚未配置基础数据源，无法读取其他数据源配置
	}
	//默认是基础库表
	String dbAcctTable = "sys_db_acct";

	// The first property whose name is tableName, in any case, and whose value is not blank sets
	// the table. A blank value is skipped and the search goes on: values "" then " acct2 " give
	// "acct2".
	if(propList!=null&&propList.size()>0){
	    for(int i=0;i<propList.size();i++){
		Element tmp = (Element)propList.get(i);
		String eName = tmp.attributeValue("name");
		if(StringUtils.isNotBlank(eName)){
		    if(StringUtils.isBlank(tmp.attributeValue("value"))){
			continue;
		    }
		    if(eName.equalsIgnoreCase("tableName")){
			dbAcctTable = tmp.attributeValue("value").trim();
			break;
		    }
		}
	    }
	}
	_getDataSrcDefine(primaryDS,dbAcctTable,dsList,m_objDataSourceList);
    }

    private void _getDataSrcDefine(DataSource baseDataSource, String dbAcctTable,
            List dsList, List m_objDataSourceList) throws Exception {
	for (int i = 0; i < dsList.size(); i++) {
		Element tempE = (Element)dsList.get(i);
		DataSourceDefine aDsd = new DataSourceDefine(tempE);
		// A name refused by DBLimitFactory is logged and left out of the list, and no connection
		// is opened for it.
		if(!DBLimitFactory.getInstance().isAllowConnectDB(aDsd.getName())){
		    //无权限创建对象
		    log.error(new StringBuilder("The data source named ").append(aDsd.getName()).append(" is configuratted\uff0cbut limited to use.").toString());
		    continue;
		}
		//在数据库中查找这个数据源的相关配置
		Connection conn=null;
		PreparedStatement ptmt = null;
		ResultSet rs = null;
		try{
		    conn = baseDataSource.getConnection();
		    String sql = new StringBuilder().append("select * from ").append(dbAcctTable).append(" where db_acct_code = ?").append(" and state ='U'").toString();//增加判断有效性的条件
		    ptmt = conn.prepareStatement(sql);
		    ptmt.setString(1,aDsd.getName().trim());//对数据库查询时的表值要进行trim()操作
		    rs = ptmt.executeQuery();
		    // j counts matching rows. The first row fills the definition and a second row throws,
		    // because db_acct_code must be unique among rows with state U.
		    int j=0;
		    while(rs.next()){
			if(j>0){
			    String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.key_record_nomatch",
			    	    new String[]{aDsd.getName().trim(),dbAcctTable});
			    throw new Exception(msg);//表中信息有错，该配置键值是唯一的，有两条相同配置。
			}
			String temp = rs.getString("ADVANCE_URL");
			// Without ADVANCE_URL the address is built as HOST:PORT:SID. For example db1, 1521 and
			// orcl give db1:1521:orcl, and the thin prefix then makes
			// jdbc:oracle:thin:@db1:1521:orcl.
			if(StringUtils.isBlank(temp)){
			    temp = new StringBuilder(String.valueOf(rs.getString("HOST"))).append(":").append(rs.getString("PORT")).append(":").append(rs.getString("SID")).toString();
			}
			temp = new StringBuilder("jdbc:oracle:thin:@").append(temp).toString();
			aDsd.setUserName(rs.getString("USERNAME"));
			aDsd.setPassword(transPassword(rs.getString("PASSWORD")));
			aDsd.setSrcURL(temp);
			// A limit of zero means the XML did not set it, so the table's DEFAULT_CONN_MAX or
			// DEFAULT_CONN_MIN fills it in; a limit set in the XML wins.
			if(aDsd.getMaxLimit()==0){//如果没有配置，那么就取缺省的
			    aDsd.setMaxLimit(rs.getInt("DEFAULT_CONN_MAX"));
			}
			if(aDsd.getMinLimit()==0){//如果没有配置，那么就取缺省的
			    aDsd.setMinLimit(rs.getInt("DEFAULT_CONN_MIN"));
			}
			j++;
		    }
    		if(log.isDebugEnabled()){
    		    log.debug(new StringBuilder("Finished setting the data source named ").append(aDsd.getName()).append(".").toString());
    		}
    		// The definition is added even when no row matched, and then it keeps only what the
    		// XML gave it.
    		m_objDataSourceList.add(aDsd);
		}
		finally{
		    // Resources are closed in the reverse order of opening, including when the
		    // duplicate-row exception is thrown.
		    if(rs!=null) rs.close();
		    if(ptmt!=null) ptmt.close();
		    if(conn!=null) conn.close();
		}
	}
    }
    /**
     * 对密码进行处理。在这个版本中，不进行任何处理。<br>
     * 如果在{@code sys_db_acct}表中，密码字段是加密的，通过补充实现该方法进行转换即可。
     * @param pwd
     * @return 处理后的密码
     */
    public String transPassword(String pwd) throws Exception{
	// Returns the value unchanged. DataSrcFactoryImpl also calls this on the primary source's
	// password before building it, so an override changes both paths.
	return pwd;
    }
}

/*
 * Completes each configured pool definition by reading its connection details from database tables
 * through a primary data source. getAllDataSrcDefine takes table names and a prefetch switch from
 * property elements and hands off to one of two loaders. Each loader builds a DataSourceDefine per
 * configured element and reads the single active ('U') account row keyed by pool name. From that
 * row it sets user, transformed password, an Oracle thin URL and fallback pool limits, then
 * appends the definition to m_objDataSourceList. Prefetch mode also resolves a server name, may
 * narrow the pools through system/service/exe.properties, and may take the URL from relation and
 * URL tables.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.util.K;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 对于DataSource的处理和管理的另外一种实现，
 * 这个类是管理系统内连接数据库信息获取工具类。主要功能是通过基础数据源查询连接信息表来获取所有数据库连接信息。
 */

public class DBDataSource4HNImpl implements DBDataSource{
  public DBDataSource4HNImpl() {
  }
  private static transient Log log=LogFactory.getLog(DBDataSource4HNImpl.class);


  /**
   * 通过基础数据源primaryDS查询连接信息表，获取所有数据源的完整描述
   */
  public void getAllDataSrcDefine(DataSource primaryDS, List propList, List dsList, List m_objDataSourceList)
    throws Exception {
    // An empty list returns before primaryDS is checked, so a null primary is accepted in that
    // case.
    if (dsList == null || dsList.size() == 0) {
      log.warn("No data source information was configuratted in the application.");
      return;
    }
    if(primaryDS==null){
      throw new Exception(AppframeLocaleFactory.getResource(
        "com.ai.appframe2.transaction.dbdatasource.no_basic_ds"));
    }

    // These defaults are overridden only by property elements named tableName, urlTableName and
    // relatTableName. The names are spliced into SQL text, so they must be plain table
    // identifiers.
    String dbAcctTable = "cfg_db_acct";
    String dbUrlTable = "cfg_db_url";
    String dbRelatTable = "cfg_db_relat";
    boolean isPrefetch = false; //是否采用预取的方式

    //获取属性值,包括：
    //数据源连接信息描述表名称,URL表名称,具体的服务器与连接数据库的对应关系表名称,是否采用预取的方式
    if (propList != null && propList.size() > 0) {
      for (int i = 0; i < propList.size(); i++) {
        Element tmp = (Element) propList.get(i);
        String eName = tmp.attributeValue("name");
        // Elements with a blank name or value are skipped, names are matched without regard to
        // case, and for repeated names the last one wins. prefetch can only be switched on: a
        // later "false" after "true" leaves it on.
        if (StringUtils.isNotBlank(eName) &&
            StringUtils.isNotBlank( (String) tmp.attributeValue("value"))) {
          if (eName.equalsIgnoreCase("tableName")) {
            //数据源连接信息描述表名称
            dbAcctTable = ( (String) tmp.attributeValue("value")).trim();
          }
          else if (eName.equalsIgnoreCase("urlTableName")) {
            //连接URL表
            dbUrlTable = ( (String) tmp.attributeValue("value")).trim();
          }
          else if (eName.equalsIgnoreCase("relatTableName")) {
            //具体的服务器与连接数据库的对应关系表
            dbRelatTable = ( (String) tmp.attributeValue("value")).trim();
          }
          else if (eName.equalsIgnoreCase("prefetch") &&
                   ( (String) tmp.attributeValue("value")).trim().equalsIgnoreCase(
              "true")) {
            //是否采用预取的方式
            isPrefetch = true;
          }
        }
      }
    }

    // The URL and relation table names are used only on the prefetch path.
    if (isPrefetch) {
      //当采用预取得数据的时候，对当前服务使用的数据源进行了处理。
      _getDataSrcDefineWhenPrefetch(primaryDS, dbAcctTable, dbUrlTable,
                                    dbRelatTable, dsList, m_objDataSourceList);
    }
    else {
      //不采用预取的方式来获取数据源信息
      _getDataSrcDefine(primaryDS, dbAcctTable, dsList, m_objDataSourceList);
    }

  }

  /**
   * 获取所用到的数据库描述
   * baseDataSource 缺省的connect的实现通道
   * dbAcctTable 数据源连接信息描述表名称
   * dsList     获取DataSource描述的集合
   * m_objDataSourceList   获取完整的DataSource描述的集合
   *
   */
  private void _getDataSrcDefine(DataSource baseDataSource,
                                 String dbAcctTable, List dsList,
                                 List m_objDataSourceList) throws Exception {
    // Each pool borrows its own connection from the primary data source, and the finally block
    // releases it before the next pool.
    for (int i = 0; i < dsList.size(); i++) {
      Element tempE = (Element) dsList.get(i);
      //设置的连接池对象
      DataSourceDefine aDsd = new DataSourceDefine(tempE);
      Connection conn = null;
      PreparedStatement ptmt = null;
      ResultSet rs = null;
      try {
        conn = baseDataSource.getConnection(); //获取一个缺省的连接
        ptmt = conn.prepareStatement("select * from " + dbAcctTable +
                                     " where db_acct_code = ? and state ='U'");

        //按数据源名称查询连接描述表,状态为'U'的db_acct_code只能有一条记录
        ptmt.setString(1, aDsd.getName().trim());
        rs = ptmt.executeQuery();
        int j = 0;
        while (rs.next()) {
          // A second active row throws after the first row has already been applied. Pools
          // processed earlier stay in m_objDataSourceList.
          if (j > 0) {
            throw new Exception(AppframeLocaleFactory.getResource(
              "com.ai.appframe2.key_record_nomatch", new String[] {
                                                      aDsd.getName().trim(),
                                                      dbAcctTable}));
          }
          //从连接描述表中获取jdbc url
          String url = "jdbc:oracle:thin:@" + rs.getString("HOST") + ":" +
              rs.getString("PORT") + ":" + rs.getString("SID");

          //设置用户名
          aDsd.setUserName(rs.getString("USERNAME"));
          //设置密码
          aDsd.setPassword(transPassword(rs.getString("PASSWORD")));
          //设置JDBC url
          aDsd.setSrcURL(url);
          //连接池中没有配置最大值和最小值时,从连接描述表中获取
          if (aDsd.getMaxLimit() == 0) {
            //设置连接池的最大值
            aDsd.setMaxLimit(rs.getInt("DEFAULT_CONN_MAX"));
          }
          if (aDsd.getMinLimit() == 0) {
            //设置连接池的最小值
            aDsd.setMinLimit(rs.getInt("DEFAULT_CONN_MIN"));
          }
          j++;
        }
        if (log.isDebugEnabled()) {
          log.debug("Finished setting the connection pool named " +
                    aDsd.getName());
        }
        // The definition is added even when no row matched, in which case user, password and URL
        // remain as configured.
        m_objDataSourceList.add(aDsd);
      }
      finally {
        if (rs != null)
          rs.close();
        if (ptmt != null)
          ptmt.close();
        if (conn != null)
          conn.close();
      }
    }
  }

  /**
   * 当采用预取得数据的时候，对当前服务使用的数据源进行了处理。
   * 如果存在system/service/exe.properties,则只使用其中为当前服务分配的数据源,
   * 并以其中配置的relat值作为查询对应关系时的服务器名称。
   * 对于设置了isAdvanceUrl的数据源,通过CFG_DB_RELAT与CFG_DB_URL中状态为'U'的记录获取连接地址,
   * 否则采用连接描述表中的HOST、PORT和SID进行连接。
   */
  private void _getDataSrcDefineWhenPrefetch(DataSource baseDataSource,
                                             String dbAcctTable,
                                             String dbUrlTable,
                                             String dbRelatTable,
                                             List dsList,
                                             List m_objDataSourceList) throws
      Exception {
    // Resolving the server name also sets two session system properties as a side effect.
    String serverName = _getServerName();

    boolean isExPproperties = false;
    //是否配置过properties中的配置
    HashMap selectedPool = new HashMap();
    //保存所选择的数据源

    InputStream input = Thread.currentThread().getContextClassLoader().
        getResourceAsStream("system/service/exe.properties");
    if (input != null) { //如果找到文件
      log.debug("Load the configuration from the property file corresponding to the process name.");
      isExPproperties = true;
      Properties p = new Properties();
      p.load(input);

      // For example, with server "app1", app1.datasource=DS_A,DS_B and app1.relat=node1 load only
      // DS_A and DS_B, and relation lookups use "node1".
      String ds = p.getProperty(serverName + ".datasource");
      if (StringUtils.isBlank(ds)) {
        throw new Exception(AppframeLocaleFactory.getResource(
            "com.ai.appframe2.transaction.dbdatasource.blank_prop_value",
            new String[] {serverName + ".datasource"}));
      }

      String relat = p.getProperty(serverName + ".relat");
      if (StringUtils.isBlank(relat)) {
        throw new Exception(AppframeLocaleFactory.getResource(
            "com.ai.appframe2.transaction.dbdatasource.blank_prop_value",
            new String[] {serverName + ".relat"}));
      }
      // From here on, the relat value replaces the server name, but only in advanced-URL lookups.
      serverName = relat;

      // StringUtils.split drops empty tokens but does not trim, so " DS_B" would not match a pool
      // named "DS_B".
      String[] dsArray = StringUtils.split(ds, ",");
      for (int i = 0; i < dsArray.length; i++) {
        // The map serves as a set: only the keys are checked.
        selectedPool.put(dsArray[i], null);
      }
      log.debug("The used data source:" + StringUtils.join(dsArray, "  "));
    }
    else {
      isExPproperties = false;
    }

    for (int i = 0; i < dsList.size(); i++) {
      Element tempE = (Element) dsList.get(i);
      //设置的连接池对象
      DataSourceDefine aDsd = new DataSourceDefine(tempE);
      String isAdvance = tempE.attributeValue("isAdvanceUrl");
      //是否使用高级URL

      //如果不存在exe.properties,则该服务使用所有数据源;否则只使用exe.properties中为当前服务分配的数据源
      if (!isExPproperties || selectedPool.containsKey(aDsd.getName())) {
        Connection conn = null;
        PreparedStatement ptmt = null;
        ResultSet rs = null;
        try {
          conn = baseDataSource.getConnection(); //获取一个缺省的连接
          ptmt = conn.prepareStatement("select * from " + dbAcctTable +
                                       " where db_acct_code = ? and state ='U'");
          //按数据源名称查询连接描述表,状态为'U'的db_acct_code只能有一条记录
          ptmt.setString(1, aDsd.getName().trim());
          rs = ptmt.executeQuery();
          int j = 0;
          while (rs.next()) {
            if (j > 0) {
              throw new Exception(AppframeLocaleFactory.getResource(
                  "com.ai.appframe2.key_record_nomatch", new String[] {
                                                        aDsd.getName().trim(),
                                                        "cfg_db_acct"}));
            }

            String url = null;
            //如果元素中设置了采用高级URL
            if (StringUtils.isNotBlank(isAdvance) &&
                ( (isAdvance.trim().equalsIgnoreCase("true") ||
                   isAdvance.trim().equalsIgnoreCase("y")))) {
              if (log.isDebugEnabled()) {
                log.debug("The connection pool named " +
                          aDsd.getName().trim() +
                          " has used the advanced URL.");
              }
              String advUrl = _getAdvanceUrlByDbAcctCode(conn, serverName,
                  dbUrlTable, dbRelatTable, aDsd.getName().trim());
              // The stored URL is appended as-is after the thin-driver prefix. The account row's
              // HOST, PORT and SID are ignored, but USERNAME and PASSWORD still come from that
              // row.
              url = "jdbc:oracle:thin:@" + advUrl;
            }
            else { //使用普通的JDBC url
              url = "jdbc:oracle:thin:@" + rs.getString("HOST") + ":" +
                  rs.getString("PORT") + ":" + rs.getString("SID");
            }

            //设置用户名
            aDsd.setUserName(rs.getString("USERNAME"));
            //设置密码
            aDsd.setPassword(transPassword(rs.getString("PASSWORD")));
            //设置JDBC url
            aDsd.setSrcURL(url);
            //连接池中没有配置最大值和最小值时,从连接描述表中获取
            if (aDsd.getMaxLimit() == 0) {
              //设置连接池的最大值
              aDsd.setMaxLimit(rs.getInt("DEFAULT_CONN_MAX"));
            }
            if (aDsd.getMinLimit() == 0) {
              //设置连接池的最小值
              aDsd.setMinLimit(rs.getInt("DEFAULT_CONN_MIN"));
            }
            j++;
          }
          if (log.isDebugEnabled()) {
            log.debug("Finished setting the data source named " +
                      aDsd.getName() + ".");
          }
          m_objDataSourceList.add(aDsd);
        }
        finally {
          if (rs != null)
            rs.close();
          if (ptmt != null)
            ptmt.close();
          if (conn != null)
            conn.close();
        }
      }
    }
  }

  /**
   * 获取服务名称
   */
  private String _getServerName() throws Exception {
    // The name comes first from the appframe.server.name property, then from a static
    // getDisplayName on an application-server class found by reflection. A reflection failure is
    // only logged, and the blank check below decides.
    String serverName = System.getProperty("appframe.server.name");
    if (StringUtils.isBlank(serverName)) {
      try {
        Class clazz = Class.forName("com.ibm.websphere.runtime.ServerName");
        Method getFullName = clazz.getMethod("getDisplayName");
        serverName = (String) getFullName.invoke(null);
      }
      catch (Exception e) {
        log.error(
            "Failed to get the value of property named displayName from websphere server，maybe the application server is not websphere："
            + e.getMessage(), e);
      }
    }
    if (StringUtils.isBlank(serverName)) {
      log.fatal(
          "Failed to get the 'serverName' value in advanced URL mode by JVM property '-Dappframe.server.name' or Websphere application server property 'displayName' getting method.");
      throw new Exception(AppframeLocaleFactory.getResource(
          "com.ai.appframe2.transaction.dbdatasource.get_servername_failed"));
    }
    //去除首尾空格
    serverName = serverName.trim();
    // The module name uses the trimmed name before any relat replacement, for example "JTC app1".
    System.setProperty("appframe.oracle.session.module.name",
                       "JTC " + serverName);
    System.setProperty("appframe.oracle.session.action.name", "JAVA");
    return serverName;
  }

  /**
   * 当采用高级URL的方式时,通过数据源编码和服务器名称取得采用的URL
   */
  private String _getAdvanceUrlByDbAcctCode(Connection conn, String serverName,
                                            String dbUrlTable,
                                            String dbRelatTable,
                                            String dbAcctCode) throws Exception {
    String url = null;
    PreparedStatement ptmt = null;
    ResultSet rs = null;
    try {
      // Joins the relation and URL tables on url_name = name, with both rows active, for one
      // account code and one server name.
      ptmt = conn.prepareStatement(
          "select c2.url as URL from " + dbRelatTable + " c1," + dbUrlTable +
          " c2 where c1.url_name = c2.name and c1.db_acct_code = ? and c1.server_name = ? and c1.state='U' and c2.state = 'U' ");
      ptmt.setString(1, dbAcctCode);
      ptmt.setString(2, serverName);

      rs = ptmt.executeQuery();
      int j = 0;
      while (rs.next()) {
        // Exactly one row is required: more than one, or none below, makes the pool setup fail.
        if (j > 0) {
          log.fatal(
              "Use advanced url,according to the key of db_acct_code:" +
              dbAcctCode + "," + "server_name:" + serverName +
              ",there are several records query out from the table of " +
              dbRelatTable + ".");
          throw new Exception( (AppframeLocaleFactory.getResource(
              "com.ai.appframe2.key_record_nomatch", new String[] {
                          "db_acct_code:" + dbAcctCode + "," + "server_name:" +
                          serverName
                          , dbRelatTable})));
        }
        // The URL is trimmed before use, and a null URL column throws NullPointerException.
        url = rs.getString("URL").trim();
        j++;
      }
      if (j == 0) { //结果集合为空
        log.fatal(
            "Use advanced url,according to the key of db_acct_code:" +
            dbAcctCode + "," + "server_name:" + serverName +
            ", no recrod was queried out.");
        throw new Exception("By the condition of db_acct_code:" + dbAcctCode +
                            "," + "server_name:" + serverName +
                            ", no record was queried out.");
      }
      return url;
    }
    catch (Exception ex) {
      throw ex;
    }
    finally {
      if (rs != null)
        rs.close();
      if (ptmt != null)
        ptmt.close();
    }
  }

  /**
   * The value returned is K.k_s of the stored password with "{o}" in front. DBCPDataSrcForOracle's
   * case-insensitive "{O}" check strips that prefix and uses the rest without Encrypt.DoDecrypt.
   */
  public String transPassword(String pwd) throws Exception {
    //密码经K转换后加上{o}前缀
    pwd = K.k_s(pwd);
    pwd = "{o}" + pwd;
    return pwd;

  }
}

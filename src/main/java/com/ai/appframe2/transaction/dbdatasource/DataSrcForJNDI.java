/*
 * Looks up a javax.sql.DataSource through JNDI, using settings from a DataSourceInterface, and
 * hands out connections from it. The lookup is lazy. getConnection calls initialDataSource on
 * first use, which builds an InitialContext from the optional provider URL and factory. It looks
 * up the JNDI name, or the plain name when that is blank, and caches the result in objDataSource.
 * Connections leave with auto-commit off, and the other DataSource methods throw.
 */
package com.ai.appframe2.transaction.dbdatasource;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  从J2EE容器中读取数据源
 */
 
public class DataSrcForJNDI implements AIDataSource   {
    private static transient Log log =
            LogFactory.getLog(DataSrcForJNDI.class);
    
    /**
     * 数据源接口
     */
    private DataSourceInterface objDataSrc = null;
    /**
     * 数据源
     */
    private DataSource objDataSource = null;

    public DataSrcForJNDI() {
        
    }
    /**
     * Stores the configuration that every later lookup reads; it must be non-null before the first
     * getConnection call, since initialDataSource and getInitialContext dereference it directly.
     */
    public DataSrcForJNDI(DataSourceInterface aDataSrc)
    {
        if (log.isDebugEnabled())
        {
            log.debug(new StringBuilder().append("Generate a customed data source:").append(getClass().getName()).toString());
        }
        objDataSrc=aDataSrc;
    }
    /**
     * 初始化数据源
     */
    public void initialDataSource() {
        try {
            //Initialize the context     
            Context ctx = this.getInitialContext();
            Object obj = null;
            // A blank JNDI name makes the configured name the lookup key; e.g. with no JNDI name
            // and name ds1, the context looks up ds1.
            if(StringUtils.isEmptyString(objDataSrc.getJndiName())){
            	obj = ctx.lookup(objDataSrc.getName());
            }else{
            	obj = ctx.lookup(objDataSrc.getJndiName());
            }
  
            // narrow casts the lookup result to DataSource, which also covers stubs returned over
            // RMI-IIOP; a result of another type throws and is logged by the catch below.
            objDataSource = (javax.sql.DataSource) javax.rmi.PortableRemoteObject.narrow(obj, javax.sql.DataSource.class);
            ctx.close();
            ctx = null;
        } catch (Exception e) {
            // Failures are logged and swallowed, leaving objDataSource null; getConnection checks
            // for that and turns it into an SQLException.
            log.error(e.getMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see com.ai.appframe2.transaction.dbdatasource.AIDataSource#removeConnectionFromcache(java.sql.Connection)
     */
    public void removeConnectionFromcache(Connection conn) throws SQLException {
        String msg=AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[] { "removeConnectionFromcache" });
        throw new SQLException(msg);

    }

    /* (non-Javadoc)
     * @see javax.sql.DataSource#getConnection()
     */
    public Connection getConnection() throws SQLException {
           Connection conn = null;
        try {
         // The lookup runs on the first call and is tried again on each later call for as long as
         // it keeps failing.
         if (objDataSource==null)
         {
             initialDataSource();
             if (objDataSource==null)
             {
                 // Thrown inside the try so the catch below logs it with the open-connection dumps
                 // before rethrowing.
                 throw new SQLException("JNDI data source lookup failed");
             }
         }
            conn = objDataSource.getConnection();
        } catch (SQLException e) {
            // For any SQLException, logs the connections and transactions still open, as reported
            // by DBConnection and the current session, then rethrows the same exception.
            log.error(e.getMessage(),e);
            log.error("---------------Not closed transaction and connection------------------------start---------");
            log.error(DBConnection.debuger());
            log.error(ServiceManager.getSession().debuger());
            log.error("---------------Not closed transaction and connection------------------------end---------");
            log.error(new StringBuilder().append("Get connection error:").append(e.getMessage()).toString(),e);
            throw e;
        }

        // Callers always get a connection with auto-commit off and must commit or roll back
        // themselves; the setter is skipped when it is already off.
        if (conn.getAutoCommit()) {
            conn.setAutoCommit(false);
        }
        return conn;

 
    }

    /* (non-Javadoc)
     * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
     */
    public Connection getConnection(String user, String password)
            throws SQLException {
             throw new UnsupportedOperationException(
               "Method getConnection() not yet implemented.");

    }

    /* (non-Javadoc)
     * @see javax.sql.CommonDataSource#getLogWriter()
     */
    public PrintWriter getLogWriter() throws SQLException {
        throw new UnsupportedOperationException(
        "Method getLogWriter() not yet implemented.");
    }

    /* (non-Javadoc)
     * @see javax.sql.CommonDataSource#getLoginTimeout()
     */
    public int getLoginTimeout() throws SQLException {
            throw new UnsupportedOperationException(
        "Method getLoginTimeout() not yet implemented.");

    }

    /* (non-Javadoc)
     * @see javax.sql.CommonDataSource#setLogWriter(java.io.PrintWriter)
     */
    public void setLogWriter(PrintWriter writer) throws SQLException {
        throw new UnsupportedOperationException(
        "Method setLogWriter() not yet implemented.");
    }

    /* (non-Javadoc)
     * @see javax.sql.CommonDataSource#setLoginTimeout(int)
     */
    public void setLoginTimeout(int seconds) throws SQLException {
        throw new UnsupportedOperationException(
        "Method setLoginTimeout() not yet implemented.");
    }
  /**
    * returns an InitialContext to be used for the lookup of the data source
    *
    * @return Initial Context
    */
   public Context getInitialContext() throws Exception {

         // Only non-blank URL and factory values are set, so otherwise InitialContext uses its
         // standard environment sources; e.g. a URL made of spaces is ignored.
         Hashtable ht = new Hashtable();
         if ((objDataSrc.getJndiURL() != null)&&(objDataSrc.getJndiURL().trim().length()>0)) {
               ht.put(Context.PROVIDER_URL, objDataSrc.getJndiURL());
         }

        if ((objDataSrc.getFactory() != null)&&(objDataSrc.getFactory().trim().length()>0)) {
               ht.put(Context.INITIAL_CONTEXT_FACTORY,  objDataSrc.getFactory());
         }
         
         return new InitialContext(ht);

   }


}

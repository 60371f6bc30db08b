/*
 * Keeps a stack of transaction statuses for one session. The constructor creates the bottom entry,
 * suspend pushes a fresh entry and resume pops back to the one below, and every other method works
 * on the top entry. startTransaction looks up a TransactionDefine from TransactionConfigRuntime,
 * creates its implementing class by reflection, binds it to the top status and begins it. Commit
 * and rollback pass through to that transaction object, as do connection requests. When no
 * transaction is started and the GET_CONNECTION_BEFORE_START_TRANSACTION config item is Y,
 * connections come straight from the data source factory instead. A static synchronized list of
 * started statuses, shared by all instances, feeds the debugging, monitoring and forced-rollback
 * methods.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.DataSourceFactory;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.monitor.MonitorItem;
import com.ai.appframe2.monitor.TransactionMonitor;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.multicenter.CenterDataSourceMapping;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.locale.AII18NException;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


public class AITransactionManager implements Session{

    /**
     * Holds TransactionStatus objects with the current context on top. It is never empty: the
     * constructor pushes one entry and resume refuses to pop the last one.
     */
    protected Stack transactionStatusStack = new Stack();
    private static  transient Log log = LogFactory.getLog(AITransactionManager.class);

    /**
     * Read once at class load. While it stays false, asking for a connection with no started
     * transaction throws SQLException.
     */
    private static boolean isCanGetConnectionOnNoStartTransaction = false;

    static {
    	// Any failure while reading the config item is logged and leaves the flag false, so class
    	// loading still succeeds.
    	try{
        	String tmpFlag = AIConfigManager.getConfigItem("GET_CONNECTION_BEFORE_START_TRANSACTION");
        	if(tmpFlag!=null && tmpFlag.equalsIgnoreCase("Y")) isCanGetConnectionOnNoStartTransaction = true;
    	}catch(Throwable e){
    		log.error(e);
    	}
    }
    protected DataSourceFactory m_dataSourceFactory;

    /**
     * Static, so it is shared by every manager instance. Entries are added when a start leaves the
     * count at 1, and removed on a commit or rollback that leaves the status not started, or by
     * forceRollbackTransaction. Readers copy it to an array before iterating.
     */
    protected static List m_LeaveTransaction = Collections.synchronizedList(new ArrayList());


    private  static ITraceManager traceManager = TraceManagerFactory.createTraceManager("TransactionManager", "Transaction");

    /**
     * The base status shares this manager's factory, which it later uses to open connections
     * outside a started transaction.
     */
    public AITransactionManager(DataSourceFactory dataSourceFactory){
        this.m_dataSourceFactory = dataSourceFactory;
        TransactionStatus tranStatus = new TransactionStatus();
        tranStatus.m_dataSourceFactory = m_dataSourceFactory;
        transactionStatusStack.push(tranStatus);
    }

    protected TransactionStatus getCurrentTransactionStatus(){
        return (TransactionStatus)transactionStatusStack.peek();
    }

    public void startTransaction() throws Exception{
        startTransaction(null);
    }

    /**
     * A null or empty name falls back to the configured default transaction, and an unknown name
     * throws. The name and default data source are set on the status before begin, so the
     * transaction already sees them when it starts.
     */
    public void startTransaction(String transactionName)throws Exception{
        if (transactionName == null || transactionName.length() == 0)
            transactionName = TransactionConfigRuntime.getInstance().getDefaultTransaction();

        TransactionDefine tdef =
            TransactionConfigRuntime.getInstance().getTransactionDefine(transactionName);

        if (tdef == null)
            throw new AII18NException("com.ai.appframe2.transaction.AITransactionManager.no_define");

        TransactionStatus tranStatus = getCurrentTransactionStatus();
        tranStatus.m_transactionName = transactionName;
        tranStatus.setDefaultSourceName(tdef.getDefalutDataSource());
        // The implementing class must extend BaseTransaction and have a public no-arg constructor.
        // A new instance is created on every call and replaces the status's previous transaction
        // object.
        BaseTransaction tran = (BaseTransaction)Class.forName(tdef.getImplClass()).newInstance();
        tran.setTransactionStatus(tranStatus);
        tranStatus.m_aiTransaction = tran;
        tran.begin();
        // Only a start that leaves the status's transaction count at 1 is monitored and added to
        // the shared list. Any other count skips both steps, so a status is listed at most once
        // per start at that level.
        if(tranStatus.m_transactionCount==1){
            TransactionMonitor.monitorTransactionStart("startTransaction",tranStatus.m_startTime,System.currentTimeMillis());
            m_LeaveTransaction.add(tranStatus);

        }
    }

    public boolean isStartTransaction() {
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        return tranStatus.isStartTransaction();
    }

    /**
     * After the commit, the status is recorded and unlisted only if it no longer reports a started
     * transaction. A commit that leaves it started keeps it in the shared list.
     */
    public void commitTransaction() throws Exception{
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        if(!tranStatus.isStartTransaction())
            throw new AII18NException("com.ai.appframe2.transaction.cannot_commit");

        tranStatus.getTransaction().commit();
        if(!tranStatus.isStartTransaction()){
            TransactionMonitor.monitorTransactionCommit("commitTransaction",tranStatus.m_startTime,System.currentTimeMillis());
            m_LeaveTransaction.remove(tranStatus);
        }
    }

    /**
     * The finally block still unlists the status when rollback throws, provided the status then
     * reports no started transaction.
     */
    public void rollbackTransaction() throws Exception{
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        if(!tranStatus.isStartTransaction())
            throw new AII18NException("com.ai.appframe2.transaction.cannot_rollback");
        try{
            tranStatus.getTransaction().rollback();
        }finally{
            if(!tranStatus.isStartTransaction()){
                TransactionMonitor.monitorTransactionRollback("rollbackTransaction",tranStatus.m_startTime,System.currentTimeMillis());
                m_LeaveTransaction.remove(tranStatus);
            }
        }
    }

    public java.sql.Connection getConnection() throws java.sql.SQLException{
        return this.getConnection(null);
    }

    /**
     * A null name resolves to the status's actual default source, and then passes through
     * CenterDataSourceMapping. Without a started transaction, and with the flag on, an empty name
     * falls back to the default transaction's default data source. The connection is wrapped with
     * no transaction and is not stored on the status, so each such call asks the factory again.
     */
    public java.sql.Connection getConnection(String sourceName) throws java.sql.SQLException{
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        if(sourceName == null)
            sourceName = tranStatus.getActualDefaultSourceName();
        sourceName = CenterDataSourceMapping.getDataSourceName(sourceName);
        if(!tranStatus.isStartTransaction()){
            if(isCanGetConnectionOnNoStartTransaction){
                if(sourceName==null || sourceName.length()==0){
                    sourceName = TransactionConfigRuntime.getInstance().getTransactionDefine(TransactionConfigRuntime.getInstance().getDefaultTransaction()).getDefalutDataSource();
                }
                Connection conn = DBConnection.wrap(tranStatus.m_dataSourceFactory.getConnection(sourceName),null,sourceName);
                // Auto-commit is turned off so this connection does not commit statement by
                // statement, the same as connections handed out inside a transaction.
                if(conn.getAutoCommit()) conn.setAutoCommit(false);
                return conn;
            }else
            throw new SQLException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.cannot_getconn"));
        }
        // Passes to the transaction's getConnection. In BaseTransaction that call keeps one
        // connection per source name on the status.
        return tranStatus.getTransaction().getConnection(sourceName);
    }

    /**
     * Same flow as getConnection(String), but without the null-to-default step or the center
     * mapping. The name is used exactly as given.
     */
    public Connection getConnectionByRealDataSourceName(String sourceName) throws SQLException{
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        if(!tranStatus.isStartTransaction()){
            if(isCanGetConnectionOnNoStartTransaction){
                if(sourceName==null || sourceName.length()==0){
                    sourceName = TransactionConfigRuntime.getInstance().getTransactionDefine(TransactionConfigRuntime.getInstance().getDefaultTransaction()).getDefalutDataSource();
                }
                Connection conn = DBConnection.wrap(tranStatus.m_dataSourceFactory.getConnection(sourceName),null,sourceName);
                if(conn.getAutoCommit()) conn.setAutoCommit(false);
                return conn;
            }else
                throw new SQLException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.cannot_getconn"));
        }
        return tranStatus.getTransaction().getConnection(sourceName);

    }

    /**
     * Uses the status's actual default source when there is one. Otherwise it takes the
     * independence transaction's default alias and turns it into an actual name through that
     * definition's DataSrcLink map; an alias with no link is passed through unchanged.
     */
    public Connection getNewConnection() throws SQLException{
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        if(tranStatus.getActualDefaultSourceName()!=null)
            return getNewConnection(tranStatus.getActualDefaultSourceName());
        else{
            String aliasName = TransactionConfigRuntime.getInstance().getIndenpendceTransactionDefine().getDefalutDataSource();
            String actName = TransactionConfigRuntime.getInstance().getIndenpendceTransactionDefine().getActualDataSrcNameByAliasName(aliasName);
            return getNewConnection(actName);
        }
    }

    /**
     * Bypasses the status stack altogether. The connection comes directly from the factory with
     * auto-commit off, wrapped without a transaction, and is not recorded anywhere by this class.
     */
    public Connection getNewConnection(String sourceName) throws SQLException{
        Connection c =
            this.m_dataSourceFactory.getConnection(
                sourceName);
        if(c.getAutoCommit()) c.setAutoCommit(false);
        return DBConnection.wrap(c, sourceName);
    }

    /**
     * When nothing is started, an instance of the container implementation class is created and
     * bound, so there is a transaction object to suspend and later resume. Afterwards a fresh
     * status sharing the factory is pushed, and all later calls act on it until resume.
     */
    public void suspend() throws Exception{
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        AIUserTransaction tran = null;

        if(tranStatus.isStartTransaction()){
            tran = tranStatus.getTransaction();
        }else{
            tran = (BaseTransaction)Class.forName(TransactionConfigRuntime.getInstance().getContainerImplclass()).newInstance();
            tranStatus.m_aiTransaction = tran;
            tran.setTransactionStatus(tranStatus);
        }

        tran.suspend();

        TransactionStatus newTran = new TransactionStatus();
        newTran.m_dataSourceFactory = this.m_dataSourceFactory;
        if(log.isDebugEnabled()) log.debug("suspend:"+tranStatus+":m_managerTransaction="+tranStatus.m_managerTransaction);
        transactionStatusStack.push(newTran);
    }

    /**
     * Refuses when only the base status is left. After popping, it resumes the transaction of the
     * status now on top. If that status is not started, it clears the transaction object, so the
     * next suspend creates a new container instance.
     */
    public void resume() throws Exception{
        if(transactionStatusStack.size() == 1)
            throw new AII18NException("com.ai.appframe2.transaction.cannot_resume");
        transactionStatusStack.pop();
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        if(log.isDebugEnabled()) log.debug("resume:"+tranStatus+":m_managerTransaction="+tranStatus.m_managerTransaction);
        tranStatus.getTransaction().resume();
        if(!tranStatus.isStartTransaction())
            tranStatus.m_aiTransaction = null;
    }

    /**
     * Builds its report from a snapshot of the shared list: a count line, then for each status its
     * toString, its start time and the stack captured in m_addr. An exception on one entry is
     * logged and the loop goes on.
     */
    public String debuger() {
        StringBuffer msg = new StringBuffer();
        TransactionStatus[] statusArr = (TransactionStatus[])m_LeaveTransaction.toArray(new TransactionStatus[] {});
        msg.append("Total not commit:"+ statusArr.length+"\n");
        for (int d = 0; d < statusArr.length; d++) {
            try {
                msg.append("Not commit:"+statusArr[d]+" Begin time:" +
                           DataType.getAsDateTime(new Date(statusArr[d].m_startTime)));
                msg.append(BaseTransaction.getCallPath(statusArr[d].m_addr)+"\n");
            } catch (Exception e) {
               log.error(e.getMessage(),e);
            }
        }
        return msg.toString();
    }

    /**
     * Each item uses the status's toString as its id, the same string that
     * forceRollbackTransaction matches against.
     */
    public MonitorItem[] getOpenTransaction() {
        TransactionStatus[] statusArr = (TransactionStatus[])m_LeaveTransaction.toArray(new TransactionStatus[] {});
        MonitorItem[] items = new MonitorItem[statusArr.length];
        for(int d = 0; d< statusArr.length;d++){
            items[d] =  new MonitorItem(statusArr[d].toString(),statusArr[d].m_startTime,BaseTransaction.getCallPath(statusArr[d].m_addr));
        }
        return items;
    }

    /**
     * Matches the id case-insensitively against the status's toString, then calls rollback
     * repeatedly until the status no longer reports started. It unlists only the first match and
     * returns. When nothing matches, it does nothing.
     */
    public void forceRollbackTransaction(String classHashCode) throws Exception {
        TransactionStatus[] statusArr = (TransactionStatus[])m_LeaveTransaction.toArray(new TransactionStatus[] {});
        for(int d = 0; d< statusArr.length;d++){
            if(statusArr[d].toString().equalsIgnoreCase(classHashCode)){
                log.warn("Rollback through console:"+statusArr[d].toString());

                while(statusArr[d].isStartTransaction()){
                     statusArr[d].getTransaction().rollback();
                }
                m_LeaveTransaction.remove(statusArr[d]);
                return;
            }
        }
    }



    public static int getLeavTransaction(){
        return m_LeaveTransaction.size();
    }

	/**
	 * Acts only on the current top status, so resumeDataSource must be called before any suspend
	 * or resume changes the top of the stack.
	 */
	public void suspendDataSource(String newDataSource) {
		TransactionStatus tranStatus = getCurrentTransactionStatus();
		tranStatus.suspendDataSource(newDataSource);
	}
	public void setDataSource(String newDataSource){
		TransactionStatus tranStatus = getCurrentTransactionStatus();
		tranStatus.setDefaultSourceName(newDataSource);
	}

	public void resumeDataSource() {
		TransactionStatus tranStatus = getCurrentTransactionStatus();
		tranStatus.resumeDataSource();	
	}

    /**
     * Returns getDefaultSourceName, not the getActualDefaultSourceName that getConnection uses
     * when no source name is given.
     */
    public String getDefualtDataSourceOfCurrentTransaction() {
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        return tranStatus.getDefaultSourceName();
    }
    
    /**
     * A blank name falls back to the default transaction. The null branch of the message is
     * reached only when the configured default transaction name is itself null.
     */
    public String getDefualtDataSourceByTransactionName(String transactionName) {
        if(transactionName ==null || transactionName.trim().length() ==0) transactionName = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        TransactionDefine tdef =
          TransactionConfigRuntime.getInstance().getTransactionDefine(transactionName);

        if (tdef == null){
            if(transactionName ==null) 
                throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.AITransactionManager.no_default"));
            else
                throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.AITransactionManager.no_define",new Object[]{transactionName}));
        }
        return tdef.getDefalutDataSource();
    }
    
    /**
     * Set by startTransaction on the current status. After suspend, this reads the name from the
     * newly pushed status.
     */
    public String getCurrentTransactionName(){
        TransactionStatus tranStatus = getCurrentTransactionStatus();
        return tranStatus.m_transactionName;
    }
	/**
	 * These static helpers pass through to the shared trace manager, which BaseTransaction uses to
	 * report closed connections.
	 */
	public static boolean isTrace(){
		return traceManager.isTrace();
	}
	public static void printTraceInfo(String traceInfo){
		traceManager.printTraceInfo(traceInfo);
	}


    public static ITraceManager getTrancManager(){
        return traceManager;
    }

}

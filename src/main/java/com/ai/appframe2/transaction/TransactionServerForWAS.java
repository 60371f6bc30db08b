/*
 * Runs the framework's begin, commit and rollback on an application server by driving the server's
 * transaction control through reflection and JNDI lookups instead of compiled-in server classes.
 * begin counts nesting, and only the outermost call records timing and may open a server
 * transaction. commit and rollback undo one nesting level and act only when the count reaches
 * zero. At that point they end the server transaction if this object opened it, really close every
 * connection held in m_status, and drop m_status. Two static maps, keyed by the TransactionStatus
 * instance, hand the control object and handle from startWASTransaction to the commit and rollback
 * helpers.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionServerForWAS extends TransactionServer {

	/**
	 * Static, so every instance writes to the same log.
	 */
	private static transient Log log = LogFactory.getLog(TransactionServerForWAS.class);
	
	/**
	 * Maps each TransactionStatus to the control object whose preinvoke opened its transaction. It
	 * is shared by all instances, and its monitor also guards TxHandle_Map.
	 */
	private static HashMap TransactionControl_Map = new HashMap();
	
	/**
	 * Maps each TransactionStatus to the handle returned by preinvoke, which postinvoke needs
	 * later. It is always written and removed together with TransactionControl_Map.
	 */
	private static HashMap TxHandle_Map = new HashMap();
	
	/**
	 * Always reports XA so the base class treats this server as handling distributed transactions.
	 */
	protected boolean isXATransaction(){
		return true;
	}

    /**
     * A nested begin is allowed. It logs a warning that includes the stack captured at the
     * outermost begin and then only raises the count.
     */
    public void begin() throws NotSupportedException, SystemException {

        if (m_status.isStartTransaction()) {
            log.warn("Transaction is nested,last called address:" +
                getCallPath(m_status.m_addr),new WarnException("Transaction is nested"));
        }

        // Example: begin, begin gives a count of 2, so only the first call reaches the setup block
        // below.
        m_status.m_transactionCount++;
        // Setup runs once per outermost transaction. It resets the per-transaction done code and
        // operation time, captures the call stack for later warnings, and stamps the start time
        // that commit and rollback use for the slow-transaction check.
        if (m_status.m_transactionCount == 1) {
            ServiceManager.clearDoneCode();//清空上次事务中标记的的DONE_CODE(订单编码)
            ServiceManager.clearOpDateTime();//清空上次事务中的操作时间
            m_status.m_addr = new Exception();
            m_status.m_startTime = System.currentTimeMillis();

            // The flag set here is the only thing that later makes commit or rollback end the
            // server transaction.
            if (isStartWASUserTransaction()) {
            	m_status.m_isSelfStartTransaction = true;//事务是由本servicelet开始的
                startWASTransaction();//开始用户事务
            }
        }

    }

    /**
     * Ends one nesting level, and does real work only when the count drops to zero. Errors from
     * the server commit or from closing connections are collected and rethrown as a
     * SystemException after cleanup.
     */
    public void commit() throws RollbackException, HeuristicMixedException,
        HeuristicRollbackException, SecurityException, IllegalStateException,
        SystemException {

        if (!m_status.isStartTransaction()) {
            throw new RollbackException(AppframeLocaleFactory.getResource(
                "com.ai.appframe2.transaction.cannot_commit"));
        }
        // Example: with a count of 2, the inner commit leaves 1 and returns without touching
        // connections.
        m_status.m_transactionCount--;
        if (m_status.m_transactionCount > 0) {
            return;
        }

        // If an inner rollback marked the transaction, the count is restored before throwing. This
        // keeps isStartTransaction true so the caller's rollback still finds an open transaction
        // and can finish it.
        if (m_status.m_onlyRollback) {
            m_status.m_transactionCount++;
            throw new RollbackException(AppframeLocaleFactory.getResource(
                "com.ai.appframe2.transaction.canonly_rollback") +
                ":M_ONLYROLLBACK=" + m_status.m_onlyRollback);
        }

        Exception ex = null;
        try {
            // Only a transaction this object opened in begin is ended here. Otherwise connections
            // are just closed.
            if (m_status.m_isSelfStartTransaction) {
            	//事务由本Servlet开始，所以由本Servlet提交
                try {
                    commitWASTransaction();//提交用户事务
                }
                catch (Throwable e) {
                    ex = new Exception(e);

                    log.fatal("commit transaction error:" + e.getMessage(), e);

                    try {
                        if(AITransactionManager.isTrace()){
                            AITransactionManager.printTraceInfo("Distributed, Commit error, Rollback at once.......");
                        }
                        
                        // The flag set below lets a later rollback, arriving after commit has
                        // already cleaned up, return quietly instead of throwing.
                        log.fatal("Distributed, Commit error, Rollback at once.......");
                        //标记提交失败,之后的重复回滚据此直接返回
                        m_status.m_isCommitError=true;

                        rollbackWASTransaction();//回滚用户事务
                    }
                    catch (Throwable et) {
                        log.fatal("rollback transaction error:" + et.getMessage(),
                            et);
                    }
                }
                // Connections are closed whether the server commit succeeded or not. If a close
                // fails, its error replaces any commit error held in ex.
                m_status.m_isSelfStartTransaction = false;
            }

            //关闭所有连接
            try {
                for (Iterator it = m_status.m_conn.values().iterator(); it.
                     hasNext(); ) {
                    DBConnection conn = (DBConnection) it.next();

                    if (AITransactionManager.isTrace()) {
                        AITransactionManager.printTraceInfo("Ready to close "+
                            conn.toString()+" :status:"+conn.isClosed());
                    }
                    // realClose is used because ordinary close is not what ends these connections.
                    // A failure stops the loop, so later connections stay open.
                    conn.realClose();
                }
            }
            catch (Throwable e) {
            	log.error("Close connection error ",e);
                ex = new Exception(e);
            }
        } finally {
            // m_startTime is only set by an outermost begin. A run longer than warnTimeLong
            // milliseconds is logged as a warning.
            if (m_status.m_startTime > 0) {
                if (AITransactionManager.isTrace()) {
                    AITransactionManager.printTraceInfo("commit transaction:time-consume:" +
                        (System.currentTimeMillis() - m_status.m_startTime));
                }
                if (System.currentTimeMillis() - m_status.m_startTime > warnTimeLong &&
                    log.isWarnEnabled()) {
                    log.warn("It takes too long to deal transaction,need optimize.Total time:"+
                    		(System.currentTimeMillis() - m_status.m_startTime));
                }
            }

            // Both maps are cleared under the same lock used when they were filled, so the entries
            // never outlive this transaction.
            synchronized (TransactionControl_Map) {
                TransactionControl_Map.remove(m_status);
                TxHandle_Map.remove(m_status);
            }
            // Runs in finally, so the status is cleared and released even when the commit failed.
            m_status.clear();
            m_status = null;
        }

        // Only the message of the collected error survives into the SystemException.
        if (ex != null) {
            throw new SystemException(ex.getMessage());
        }

    }

    /**
     * An inner rollback only marks the transaction. The outermost one ends the server transaction
     * if this object opened it, closes all connections and releases m_status.
     */
    public void rollback() throws IllegalStateException, SecurityException,
        SystemException {

    	//事务处在已提交,或者其他情况下,不允许再回滚
        if (!m_status.isStartTransaction()) {

            // This case applies after a failed commit, which has already rolled back and cleaned
            // up, so a repeated rollback just warns and returns.
            if (m_status.m_isCommitError) {
                log.warn("Repeated rollback,caused by commit error...");
                if(m_status != null)m_status.clear();
                m_status = null;
                return;
            }
            if(m_status != null)m_status.clear();
            m_status = null;
            throw new IllegalStateException(AppframeLocaleFactory.getResource(
                "com.ai.appframe2.transaction.TransactionServer.cannot_rollback"));
        }

        if (log.isDebugEnabled()) {
            log.debug("rollback,transaction level:" +
                      m_status.m_transactionCount);
        }

        // Example: with a count of 2, rollback leaves 1 and sets m_onlyRollback, so the outer
        // commit throws RollbackException instead of committing.
        m_status.m_transactionCount--;
        if (m_status.m_transactionCount > 0) {
        	//子事务回滚只做标记,最外层事务将只能回滚
            m_status.m_onlyRollback = true;
            return;
        }

        Exception ex = null;

        try {
            try{
            	// The connection loop below still runs if the server rollback throws. That error
            	// is kept in ex and rethrown after cleanup.
            	if (m_status.m_isSelfStartTransaction) {
            		rollbackWASTransaction();
            	}
            }catch(Exception e){
                ex = e;
                log.error("rollback transaction error:m_transactionCount=" +
                    m_status.m_transactionCount+":"+e.getMessage(), e);
            }
            //关闭所有连接
            try {
                // A close failure overwrites any earlier rollback error in ex.
                for (Iterator it = m_status.m_conn.values().iterator(); it.
                     hasNext(); ) {
                    DBConnection conn = (DBConnection) it.next();
                    conn.realClose();
                }
            }
            catch (Exception e) {
            	log.error("Close connection error",e);
                ex = e;
            }
        } finally {
            if (m_status.m_startTime > 0) {
                if (AITransactionManager.isTrace()) {
                    AITransactionManager.printTraceInfo(
                        "rollback transaction:time-consume:" +
                        (System.currentTimeMillis() - m_status.m_startTime));
                }
                if (System.currentTimeMillis() - m_status.m_startTime > warnTimeLong &&
                    log.isWarnEnabled()) {
                    log.warn(
                        "It takes too long to deal transaction,need optimize.Total time:" +
                        (System.currentTimeMillis() - m_status.m_startTime));
                }
            }

            // Both map entries are removed even when this object did not open the server
            // transaction. In that case the removes find nothing.
            synchronized (TransactionControl_Map) {
                TransactionControl_Map.remove(m_status);
                TxHandle_Map.remove(m_status);
            }
            m_status.clear();
            m_status = null;
        }

        if (ex != null) {
            throw new SystemException(ex.getMessage());
        }

    }

    /**
     * The flag is checked only by the outermost commit, which then refuses to commit.
     */
    public void setRollbackOnly() throws IllegalStateException, SystemException {
        m_status.m_onlyRollback = true;
    }

	 /**
	  * The JNDI context and name come from the transaction definition chosen by getContext and
	  * getTransactionManagerJNDIName. The looked-up object is narrowed before the cast.
	  */
	 public TransactionManager getTransactionManager() throws Exception{
	        TransactionManager rtn = null;
	        
	        Context context = getContext();
	        //按配置文件中配置的jndi路径查找TransactionManager
	        Object object = context.lookup(getTransactionManagerJNDIName());
	        //用jndi返回的对象初始化这个类
	        rtn = (TransactionManager) PortableRemoteObject.
	               narrow(object, TransactionManager.class);

	        if (log.isDebugEnabled()) {
	            log.debug("Get TransactionManager successfully");
	        }
	        return rtn;
	    }
    
    
    /**
     * Looks up the ExtendedJTATransaction object through a plain InitialContext and calls
     * getGlobalId reflectively. It returns true when that result is non-null. Any lookup or
     * reflection failure becomes a RuntimeException, which aborts begin after the count was
     * already raised.
     */
    private boolean isStartWASUserTransaction() {
    	 try{
	    	Context ctx=new InitialContext();	    	
	    	Object extendedJTATransaction= ctx.lookup("java:comp/websphere/ExtendedJTATransaction");
	        Method method= extendedJTATransaction.getClass().getMethod("getGlobalId", null);
	    	Object result=method.invoke(extendedJTATransaction, null);
	    	if(result!=null){
	    		return true;
	    	}
	    	return false;
    	 }catch(Exception  e){
    		 throw new RuntimeException(AppframeLocaleFactory.getResource(
    	                 "com.ai.appframe2.transaction.TransactionServerForWAS.get_status_err"),e);
    	 }
    }
    
    /**
     * Gets the transaction control from the server's ExtensionHelper by reflection and calls
     * preinvoke. The control object and the returned handle are stored under m_status so that
     * commit or rollback can pass them back to postinvoke.
     */
    private void startWASTransaction() {
    	try{
    		Context ctx=new InitialContext();
        	Object extensionHelper = ctx.lookup("services:websphere/ExtensionHelper");
            Method getTransactionControl =  extensionHelper.getClass().getMethod("getTransactionControl", null);
            Object transactionControl = getTransactionControl.invoke(extensionHelper, null);
            Method preinvoke = transactionControl.getClass().getMethod("preinvoke", null);
            // The handle returned here must reach postinvoke unchanged, which is why it is stored
            // in TxHandle_Map.
            Object txHandle = preinvoke.invoke(transactionControl, null);
            synchronized (TransactionControl_Map) {
                TransactionControl_Map.put(m_status,transactionControl);
                TxHandle_Map.put(m_status,txHandle);
            }
    	}catch(Exception e){
    		throw new RuntimeException(AppframeLocaleFactory.getResource(
	                 "com.ai.appframe2.transaction.TransactionServerForWAS.start_error"),e);
    	}
    }
    
    /**
     * Ends the transaction opened by startWASTransaction by passing the stored handle to
     * postinvoke. The parameter type is loaded by name so the server's class is not needed at
     * compile time.
     */
    private void commitWASTransaction() {
    	try{
    		Object transactionControl;
    		Object txHandle;
    		synchronized (TransactionControl_Map) {
    			transactionControl=TransactionControl_Map.get(m_status);
    			txHandle=TxHandle_Map.get(m_status);
    		}
    		//通过反射加载com.ibm.ws.extensionhelper.TxHandle类
    		Class txHandle_Class=Class.forName("com.ibm.ws.extensionhelper.TxHandle");
    	    // If begin never stored a control object for this status, transactionControl is null
    	    // here. The resulting exception is wrapped like any other failure.
    	    Method postinvoke = transactionControl.getClass().getMethod("postinvoke",txHandle_Class);
    	    postinvoke.invoke(transactionControl,txHandle);
    	}catch(Exception e){
    		throw new RuntimeException(AppframeLocaleFactory.getResource(
	                 "com.ai.appframe2.transaction.TransactionServerForWAS.commit_error"),e);
    	}
    }
    
    /**
     * Uses the same postinvoke call as commit, but first marks the current transaction
     * rollback-only through the TransactionManager. That mark is the only difference from
     * commitWASTransaction.
     */
    private void rollbackWASTransaction() {
    	try{
    		Object transactionControl;
    		Object txHandle;
    		synchronized (TransactionControl_Map) {
    			transactionControl=TransactionControl_Map.get(m_status);
    			txHandle=TxHandle_Map.get(m_status);
    		}
    		// The mark must come before postinvoke so that postinvoke ends a transaction that can
    		// no longer commit.
    		getTransactionManager().setRollbackOnly();
    		//通过反射加载com.ibm.ws.extensionhelper.TxHandle类
    		Class txHandle_Class=Class.forName("com.ibm.ws.extensionhelper.TxHandle");
    	    Method postinvoke = transactionControl.getClass().getMethod("postinvoke",txHandle_Class);
    	    postinvoke.invoke(transactionControl,txHandle);
    	}catch(Exception e){
    		throw new RuntimeException(AppframeLocaleFactory.getResource(
	                 "com.ai.appframe2.transaction.TransactionServerForWAS.rollback_error"),e);
    	}
    }

    /**
     * 挂起当前事务。
     * 
     */
    public void suspend() throws Exception {
        // The base-class suspend runs first. The TransactionManager's transaction is then
        // suspended and kept in m_status for resume.
        super.suspend();

        //挂起TransactionManager中的事务
        m_status.m_managerTransaction = getTransactionManager().suspend();
    }

    /**
     * 继续事务。
     * 
     */
    public void resume() throws Exception {
        // Returns early when suspend stored no transaction.
        super.resume();

        if (m_status.m_managerTransaction == null) {
            log.debug("No transaction to resume,return ...");
            return;
        }

        // When the stored transaction's getStatus() returns 1, the manager's class name is
        // compared with two fixed names. On a match, forceResume is called reflectively instead of
        // the normal resume. Any other status, or a class name that matches neither, falls through
        // to resume.
        if (1 ==
            m_status.m_managerTransaction.getStatus()) {

            TransactionManager tm = getTransactionManager();
            if (tm.getClass().getName().equalsIgnoreCase("weblogic.transaction.ClientTransactionManager")) {//截取客户端
                Method tmpMethod = Class.forName("weblogic.transaction.ClientTransactionManager").
                                   getMethod("forceResume",
                                             new Class[] {Transaction.class});
                tmpMethod.invoke(tm, new Object[] {m_status.m_managerTransaction});
                return;
            }else if (tm.getClass().getName().equalsIgnoreCase("instanceof weblogic.transaction.TransactionManager")) {//截取服务端
                Method tmpMethod = Class.forName("weblogic.transaction.TransactionManager").
                                   getMethod("forceResume",
                                             new Class[] {Transaction.class});
                tmpMethod.invoke(tm, new Object[] {m_status.m_managerTransaction});
                return;
            }
        }

        // A new TransactionManager lookup is made here, because the one found above is not reused
        // on this path.
        getTransactionManager().resume(m_status.m_managerTransaction);
    }
    
    /**
     * Takes the transaction name from m_status, or the configured default when none is set. A
     * definition with no context properties yields a default InitialContext.
     */
    public Context getContext() throws Exception {
        String tmpStransaction = m_status.m_transactionName;
        if (tmpStransaction == null) {
            tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        }
        TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(
            tmpStransaction);

        if ( (define == null) || (define.getContextProperties() == null))
            return new InitialContext();

        TransactionDefine.PropertyEntry[] list = (
            TransactionDefine.PropertyEntry[]) define.getContextProperties().
                                                 toArray(new TransactionDefine.PropertyEntry[0]);

        Hashtable p = new Hashtable();
        // Each property entry becomes one environment key. With duplicate names, the Hashtable
        // keeps the last value.
        for (int i = 0; i < list.length; i++) {
            p.put(list[i].name, list[i].value);
        }
        return new InitialContext(p);
    }

    /**
     * Uses the same name choice as getContext. It expects a definition to exist for that name,
     * because define is dereferenced without a check.
     */
    public String getTransactionManagerJNDIName() {
        // 取默认用户事务名
        String tmpStransaction = m_status.m_transactionName;
        if (tmpStransaction == null) {
            tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        }
        TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(
            tmpStransaction);
        return define.getTransactionManagerJndi();
    }

    /**
     * Resolves the user-transaction JNDI name with the same fallback to the default transaction
     * name.
     */
    public String getUserTransactionJNDIName() {
        // 取默认用户事务名
        String tmpStransaction = m_status.m_transactionName;
        if (tmpStransaction == null) {
            tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        }
        TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(
            tmpStransaction);
        return define.getUsertransactionJndi();
    }
}

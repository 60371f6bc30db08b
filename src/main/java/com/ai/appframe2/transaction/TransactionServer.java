/*
 * Runs a cluster transaction through a container UserTransaction found by JNDI, keeping the same
 * nesting count and m_status state as the local variant. The outermost begin looks up the
 * UserTransaction and starts it only when none is active, recording that it did so. The outermost
 * commit or rollback then commits or rolls back only a transaction it started itself; otherwise
 * rollback just marks the existing one rollback-only. Connections in m_status are only closed,
 * never committed one by one, and suspend and resume carry the container transaction across
 * through the TransactionManager.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: 处理集群用户事务</p>
 */
public class TransactionServer extends BaseTransaction
{

    //log日志处理器
    private static transient Log log = LogFactory.getLog(TransactionServer.class);

    public TransactionServer()
    {
    }

    /**
     * Reports this as an XA transaction, in contrast to the local variant.
     */
    protected boolean isXATransaction()
    {
        return true;
    }

    public void begin() throws NotSupportedException, SystemException
    {
        // Nesting works as in the local variant, and the UserTransaction lookup and start happen
        // only at level one.
        if (m_status.isStartTransaction())
        {
            log.warn("Transaction is nested,last called address:"
                            + getCallPath(m_status.m_addr),
                            new WarnException("Transaction is nested"));
        }
        m_status.m_transactionCount++;
        if (AITransactionManager.isTrace())
            AITransactionManager.printTraceInfo("Start transaction, transaction level:"
							+ m_status.m_transactionCount);

        if (m_status.m_transactionCount == 1)
        {
            ServiceManager.clearDoneCode();
            ServiceManager.clearOpDateTime();
            m_status.m_addr = new Exception();
            m_status.m_startTime = System.currentTimeMillis();

            // The lookup runs once per outermost transaction, and inner begins reuse the instance
            // held in m_status.
            m_status.m_userTransaction = getUserTransaction();

            if (AITransactionManager.isTrace())
                AITransactionManager.printTraceInfo("Get UserTransaction:"
								+ m_status.m_userTransaction + " status:"
								+ trasnferStatus(
									m_status.m_userTransaction.getStatus()));
            // If a container transaction is already active, it is joined instead of started, and
            // m_isSelfStartTransaction is left unset here so the outermost commit does not commit
            // it.
            if (m_status.m_userTransaction.getStatus() == Status.STATUS_NO_TRANSACTION)
            {
                m_status.m_isSelfStartTransaction = true;
                if (AITransactionManager.isTrace())
                    AITransactionManager.printTraceInfo("Execute:m_userTransaction.begin()");
                m_status.m_userTransaction.begin();
            }

        }
    }

    public void commit() throws RollbackException, HeuristicMixedException,
                    HeuristicRollbackException, SecurityException,
                    IllegalStateException, SystemException
    {
        if (!m_status.isStartTransaction())
        {
            throw new RollbackException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.cannot_commit"));
        }

        if (AITransactionManager.isTrace())
            AITransactionManager.printTraceInfo("commit transaction,Transaction Level:"+ m_status.m_transactionCount);


        // The count is lowered first, so inner commits return without doing anything else.
        m_status.m_transactionCount--;
        if (m_status.m_transactionCount > 0)
        { //返回上层提交
            return;
        }

        //只能回滚时抛出异常

        if (m_status.m_onlyRollback
						|| m_status.m_userTransaction.getStatus() == Status.STATUS_MARKED_ROLLBACK)
        {
            // Both the local flag and the container status are checked, so a rollback-only mark
            // set elsewhere also blocks the commit; the count goes back to 1 for the caller's
            // rollback.
            m_status.m_transactionCount++;
            throw new RollbackException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.canonly_rollback")
							+ "M_ONLYROLLBACK="
							+ m_status.m_onlyRollback+"  STATUS ="+trasnferStatus(
									m_status.m_userTransaction.getStatus())
							);
        }
        // Collects the failure so connections are still closed and the status cleared before it is
        // rethrown as SystemException.
        Exception ex = null;
        try
        {
            // Only a transaction started by this class's begin is committed here; for a joined
            // one, this call only closes the connections.
            if (m_status.m_isSelfStartTransaction)
            { //自己create
                try
                {
                    if (AITransactionManager.isTrace())
                        AITransactionManager.printTraceInfo("commit "
									+ m_status.m_userTransaction
									+ ": status:"
									+ trasnferStatus(
										m_status.m_userTransaction.getStatus()));
                    m_status.m_userTransaction.commit();
                    if (AITransactionManager.isTrace())
                        AITransactionManager.printTraceInfo("Commit OK!");
                }
                catch (Throwable e)
                {
                    ex = new Exception(e);
                    log.fatal("Close connection error:"+ e.getMessage(), e);
                    try
                    {
                        if (AITransactionManager.isTrace())
                            AITransactionManager.printTraceInfo("Distributed, Commit error, Rollback at once.......");
                        log.fatal("Distributed, Commit error, Rollback at once.......");
                        // Records the commit failure in the status before rolling the container
                        // transaction back at once.
                        m_status.m_isCommitError = true; //commit时异常
                        m_status.m_userTransaction.rollback();
                    }
                    catch (Throwable et)
                    {
                        log.fatal("rollback error:"+ et.getMessage(), et);
                    }
                }
                // Reset whether the commit succeeded or not, so the container transaction is not
                // ended a second time.
                m_status.m_isSelfStartTransaction = false;
            }
            try
            {
                Iterator it = m_status.m_conn.values().iterator();

                while (it.hasNext())
                {
                    DBConnection conn = (DBConnection) it.next();
                    if (AITransactionManager.isTrace())
                        AITransactionManager.printTraceInfo("Ready to close "
									+ conn.toString()+ " :Status:"
									+ conn.isClosed());
                    // Connections are only closed, since their work was committed or rolled back
                    // through the container transaction.
                    conn.realClose();
                }
            }
            catch (Throwable e)
            {
                log.error("Close connection error", e);
                ex = new Exception(e);
            }
        }
        finally
        {
	        // Timing is skipped unless a positive start time was recorded.
	        if (m_status.m_startTime > 0)
	        {
	            if (AITransactionManager.isTrace())
	                AITransactionManager.printTraceInfo("commit transaction:time-consume:"
									+ (System.currentTimeMillis() - m_status.m_startTime));
	            // warnTimeLong comes from the base class and is compared in milliseconds; a longer
	            // transaction gets a warning.
	            if (System.currentTimeMillis() - m_status.m_startTime > warnTimeLong
	                            && log.isWarnEnabled())
	            {
	                log.warn("It takes too long to deal transaction,need optimize.Total time:"
	                                + (System.currentTimeMillis() - m_status.m_startTime));
	            }
	        }
            
            m_status.clear();
            m_status = null;
         }

        if (ex != null)
        {
            // Only the message of the last recorded failure reaches the caller, so a close failure
            // replaces an earlier commit failure.
            throw new SystemException(ex.getMessage());
        }

    }

    /**
     * Without a started transaction, after a commit failure this warns, clears the status and
     * returns; otherwise it clears the status and throws IllegalStateException.
     */
    public void rollback() throws IllegalStateException, SecurityException,
                    SystemException
    {
        if (!m_status.isStartTransaction())
        {
            if (m_status.m_isCommitError)
            { //commit时异常
                log.warn("Repeated rollback,caused by commit error...");
                if (m_status != null)
                    m_status.clear();
                m_status = null;
                return;
            }
            if (m_status != null)
                m_status.clear();
            m_status = null;
            throw new IllegalStateException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.TransactionServer.cannot_rollback"));

        }


        if (log.isDebugEnabled())
            log.debug("rollback,transaction level:"
							+ m_status.m_transactionCount);

        m_status.m_transactionCount--;

        if (m_status.m_transactionCount > 0)
        {
            // An inner rollback only sets rollback-only, and the outermost commit then refuses to
            // commit.
            m_status.m_onlyRollback = true;
            return;
        }

        Exception ex = null;
        try
        {
            try
            {

                if (AITransactionManager.isTrace())
                    AITransactionManager.printTraceInfo("rollback transaction "+ m_status.m_userTransaction
                                                        + ":status:"
                                                        + trasnferStatus(m_status.m_userTransaction.getStatus())
                                                        + ":SelfStartTransaction="
                                                        + m_status.m_isSelfStartTransaction);

                // A self-started transaction is rolled back outright, while a joined one is only
                // marked rollback-only so that its owner ends it.
                if (m_status.m_isSelfStartTransaction)
                {
                    m_status.m_userTransaction.rollback();
                    m_status.m_isSelfStartTransaction = false;
                }
                else
                {
                    m_status.m_userTransaction.setRollbackOnly();
                }
            }
            catch (Exception e)
            {
                ex = e;
                log.error("rollback transaction error:m_transactionCount="
                                + m_status.m_transactionCount+":"+
                                e.getMessage(),
																e);
            }
            // Connections are closed even if the container rollback failed, and a close failure
            // replaces the earlier exception.
            try
            {
                Iterator it = m_status.m_conn.values().iterator();

                while (it.hasNext())
                {
                    DBConnection conn = (DBConnection) it.next();
                    conn.realClose();
                }
            }
            catch (Exception e)
            {
                log.error("Close connection error", e);
                ex = e;
            }
        }
        finally
        {
            if (m_status.m_startTime > 0)
            {
	            if (AITransactionManager.isTrace())
	                AITransactionManager.printTraceInfo("rollback transaction:time-consume:"
	                                + (System.currentTimeMillis() - m_status.m_startTime));
	            if (System.currentTimeMillis() - m_status.m_startTime > warnTimeLong
	                            && log.isWarnEnabled())
	            {
	                log.warn("It takes too long to deal transaction,need optimize.Total time:"
	                                + (System.currentTimeMillis() - m_status.m_startTime));
	            }

			}
            m_status.clear();
            m_status = null;
        }


        if (ex != null)
        {
            throw new SystemException(ex.getMessage());
        }

    }

    public void setRollbackOnly() throws IllegalStateException, SystemException
    {
        // Marks both the local flag and the container transaction, so the commit check catches
        // either one.
        m_status.m_onlyRollback = true;
        m_status.m_userTransaction.setRollbackOnly();
    }

    public int getStatus() throws SystemException
    {
        // Returns the container status directly instead of deriving it; m_userTransaction is set
        // only by the outermost begin.
        return m_status.m_userTransaction.getStatus();
    }

    /**
     * Uses the same context as getUserTransaction with the manager's JNDI name from the active
     * definition, and lookup errors reach the caller unwrapped.
     */
    public TransactionManager getTransactionManager() throws Exception
    {
        TransactionManager rtn = null;
        Context context = getContext();
        Object object = context.lookup(getTransactionManagerJNDIName());
        rtn = (TransactionManager) PortableRemoteObject.narrow(object,TransactionManager.class);
        if (log.isDebugEnabled())
            log.debug("Get TransactionManager successfully");
        return rtn;
    }

    public UserTransaction getUserTransaction() throws SystemException
    {
        // Any lookup or narrowing failure is logged and rethrown as SystemException carrying the
        // same message.
        try
        {
            Context context = getContext();
            Object object = context.lookup(getUserTransactionJNDIName());
            return (UserTransaction) PortableRemoteObject.narrow(object,
							UserTransaction.class);
        }
        catch (Exception ex)
        {
            log.error(ex);
            throw new SystemException(ex.getMessage());
        }
    }

    public void setTransactionTimeout(int timeout) throws SystemException
    {
        // Applies the timeout to the container transaction obtained by the outermost begin.
        m_status.m_userTransaction.setTransactionTimeout(timeout);
    }

    public void suspend() throws Exception
    {
        // The base class suspends first; then the container transaction is detached from the
        // thread and kept in m_status for resume.
        super.suspend();
        m_status.m_managerTransaction = getTransactionManager().suspend();
    }

    public void resume() throws Exception
    {
        super.resume();
        // A null here means suspend found no container transaction, so there is nothing to resume.
        if (m_status.m_managerTransaction == null)
        {
            log.debug("No transaction to resume,return ...");
            return;
        }
        // A rollback-only transaction goes through forceResume, called by reflection, when the
        // manager's class name matches one of the names below; any other status uses the standard
        // resume.
        if (Status.STATUS_MARKED_ROLLBACK == m_status.m_managerTransaction.getStatus())
        {
            TransactionManager tm = getTransactionManager();
            if (tm.getClass().getName().equalsIgnoreCase(
							"weblogic.transaction.ClientTransactionManager"))
            {
                // The WebLogic class is looked up by name at runtime, so this class has no
                // compile-time dependency on it.
                Method tmpMethod = Class.forName(
								"weblogic.transaction.ClientTransactionManager").getMethod(
                								"forceResume",
																new Class[]
																{ Transaction.class });
                tmpMethod.invoke(tm, new Object[]
                { m_status.m_managerTransaction });
            }
            else if (tm.getClass().getName().equalsIgnoreCase("instanceof weblogic.transaction.TransactionManager"))
            {
                Method tmpMethod = Class.forName(
								"weblogic.transaction.TransactionManager").getMethod(
                								"forceResume",
																new Class[]
																{ Transaction.class });
                tmpMethod.invoke(tm, new Object[]
                { m_status.m_managerTransaction });
            }
            else
            {
                // Managers with any other class name fall back to the standard resume, even for a
                // rollback-only transaction.
                getTransactionManager().resume(m_status.m_managerTransaction);
            }
        }
        else
        {
            getTransactionManager().resume(m_status.m_managerTransaction);
        }
    }

    /**
     * 根据事务状态翻译
     * @return 字符串信息
     */
    public static String trasnferStatus(int status)
    {
       // Returns the name of the matching javax.transaction.Status constant for values 0 to 9, for
       // example 6 gives STATUS_NO_TRANSACTION; any other value gives STATUS DUBIOUS.
       if (status==0)
       {
           return "STATUS_ACTIVE";
       }
       if (status==1)
       {
           return "STATUS_MARKED_ROLLBACK";
       }
       if (status==2)
       {
           return "STATUS_PREPARED";
       }
       if (status==3)
       {
           return "STATUS_COMMITTED";
       }
       if (status==4)
       {
           return "STATUS_ROLLEDBACK";
       }
       if (status==5)
       {
           return "STATUS_UNKNOWN";
       }
       if (status==6)
       {
           return "STATUS_NO_TRANSACTION";
       }
       if (status==7)
       {
           return "STATUS_PREPARING";
       }
       if (status==8)
       {
           return "STATUS_COMMITTING";
       }
       if (status==9)
       {
           return "STATUS_ROLLING_BACK";
       }
        return "STATUS DUBIOUS";
    }

    /**
     * 根据事务指定的定义获取注册上下文信息
     * @return 未配置上下文属性时返回缺省的InitialContext
     */
    public Context getContext()throws Exception{
        // The transaction name in m_status picks the TransactionDefine, falling back to the
        // configured default name when it is null.
        String tmpStransaction = m_status.m_transactionName;
        if (tmpStransaction == null)
        {
            //如果处理未指定事务,则使用缺省定义
            tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        }
        TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(tmpStransaction);
        // A definition without context properties gets a plain InitialContext; otherwise each
        // property's name and value go into the environment of a new InitialContext.
        if (define != null && define.getContextProperties() == null)
          return new InitialContext();
        TransactionDefine.PropertyEntry[] list = (TransactionDefine.PropertyEntry[]) define.getContextProperties().toArray(new TransactionDefine.PropertyEntry[0]);
        Hashtable p = new Hashtable();
        for (int i = 0; i < list.length; i++) {
            p.put(list[i].name, list[i].value);
        }
        return new InitialContext(p);
    } 
    /**
     * 获取事务管理器的JNDI地址
     */
    public String getTransactionManagerJNDIName(){
        // Resolves the definition the same way as getContext and returns its TransactionManager
        // JNDI name unchanged.
        String tmpStransaction = m_status.m_transactionName;
        if (tmpStransaction == null)
        {
            //如果处理未指定事务,则使用缺省定义
            tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        }
        TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(tmpStransaction);
       return define.getTransactionManagerJndi();
    }     
    /**
     * 获取用户事务接口的JNDI地址
     */
    public String getUserTransactionJNDIName(){
        // Resolves the definition the same way as getContext and returns its UserTransaction JNDI
        // name, which begin uses for its lookup.
        String tmpStransaction = m_status.m_transactionName;
        if (tmpStransaction == null)
        {
            //如果处理未指定事务,则使用缺省定义
            tmpStransaction = TransactionConfigRuntime.getInstance().getDefaultTransaction();
        }
        TransactionDefine define = TransactionConfigRuntime.getInstance().getTransactionDefine(tmpStransaction);
        return define.getUsertransactionJndi();
    } 

}

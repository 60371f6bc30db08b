/*
 * Runs a non-XA transaction over the connections held in the shared m_status from BaseTransaction.
 * It counts nested begin calls so that only the outermost commit or rollback touches the database.
 * begin raises the nesting count and, at level one, resets the service manager's done code and
 * operation time and records where and when the transaction started. commit and rollback lower the
 * count: inner calls return early, and an inner rollback marks the whole transaction
 * rollback-only. The outermost call commits or rolls back each DBConnection, closes it, clears
 * m_status and sets it to null, while a failed commit rolls back every connection and flags the
 * status so the following rollback returns quietly.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.Iterator;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: 管理单服务器模式下的事务</p>
 */
public class TransactionLocal extends BaseTransaction
{
    ///log记录器
    private static transient Log log = LogFactory.getLog(TransactionLocal.class);

    /**
     * When a transaction is already started, a warning is logged with the call path saved by the
     * outer begin, and the nesting count still goes up; the setup below runs only when the count
     * reaches one.
     */
    public void begin() throws NotSupportedException, SystemException
    {
        if (m_status.isStartTransaction())
        {
            log.warn("Transaction is nested,last called address:"
                            + getCallPath(m_status.m_addr),
                            new WarnException("Transaction is nested"));
        }
        m_status.m_transactionCount++;
        if (AITransactionManager.isTrace())
            AITransactionManager.printTraceInfo("Start transaction,Transaction  Level:" + m_status.m_transactionCount);
        if (m_status.m_transactionCount == 1)
        {
            ServiceManager.clearDoneCode();
            ServiceManager.clearOpDateTime();
            // This Exception is stored, not thrown; it captures the stack of the outermost begin
            // so a later nested begin can report where the transaction was opened.
            m_status.m_addr = new Exception();
            m_status.m_startTime = System.currentTimeMillis();
        }

    }

    /**
     * Throws RollbackException when no transaction is started; the database work happens only in
     * the call that brings the count to zero.
     */
    public void commit() throws RollbackException, HeuristicMixedException,
                    HeuristicRollbackException, SecurityException,
                    IllegalStateException, SystemException
    {
        if (!m_status.isStartTransaction())
        {
            throw new RollbackException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.cannot_commit"));
        }
        if (AITransactionManager.isTrace())
            AITransactionManager.printTraceInfo("commit transaction,Transaction Level"+ m_status.m_transactionCount);

            // The count is lowered first: with a count of 2, an inner commit leaves 1 and returns
            // without touching any connection.
            m_status.m_transactionCount--;
        if (m_status.m_transactionCount > 0)
        { //返回上层提交
            return;
        }
        if (m_status.m_onlyRollback)
        {
            // The count goes back from 0 to 1 so the transaction still counts as open for the
            // rollback the caller is expected to issue after this exception.
            m_status.m_transactionCount++;
            throw new RollbackException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.canonly_rollback"));
        }

        try
        {

        	/*
        	 * 检查锁表情况
        	 */
            if (m_status.m_conn.size() > 1)
            {
                // With more than one connection, each one is checked before anything is committed,
                // so a failure here reaches the catch while no connection has been committed yet.
                Iterator it1 = m_status.m_conn.values().iterator();
                while (it1.hasNext())
                {
                	DBConnection conn =  (DBConnection) it1.next();
                	conn.judgeConnAvailable();
                }
            }

            Iterator it = m_status.m_conn.values().iterator();
            while (it.hasNext())
            {
                DBConnection conn = (DBConnection) it.next();
                // Each connection is committed and then closed in the map's iteration order, and
                // any exception leaves the loop for the catch below.
                conn.realCommit();
                if (AITransactionManager.isTrace())
                    AITransactionManager.printTraceInfo("commit DBConnection:"+conn.toString());
                conn.realClose();
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            // Flags the commit failure so that a following rollback clears the status and returns
            // instead of throwing IllegalStateException.
            m_status.m_isCommitError = true; //commit异常
            Iterator it = m_status.m_conn.values().iterator();
            while (it.hasNext())
            {
                DBConnection conn = (DBConnection) it.next();
                try {
                    conn.realRollback();
                    conn.realClose();
                } catch (Throwable et) {
                    log.fatal("Rollback ERROR:"+et.getMessage(), et);
                    
      /*
       *   回滚失败时,从ConnectionPool中Remove该Connection,防止被其它事务使用.
       */
                    try{
                    	// A connection that could not be rolled back is dropped from the data
                    	// source manager's cache and its own cache so it is not handed out again;
                    	// failures here are only logged so the loop moves on to the next
                    	// connection.
                    	ServiceManager.getDBSrcManager().removeConnectionFromcache(
                    			conn.getDataSourceName(),
                    			conn.getRealConnection());
                        conn.removeCache();
                    	log.error("Remove connection from connection pool.");
                    	}catch(Throwable tt) {
                    		log.error(tt);
                    	}
                    
                }

                
            }
            // Only the first exception's message is passed on, and m_status is not cleared here;
            // it is left for the rollback that follows.
            throw new RollbackException(e.getMessage());
            
        }
        // Elapsed time is measured from the start time recorded by the outermost begin.
        if (AITransactionManager.isTrace())
            AITransactionManager.printTraceInfo("commit transaction: time-consumed:"
							+(System.currentTimeMillis() - m_status.m_startTime));

        
        m_status.clear();
        m_status = null;
    }

    /**
     * Without a started transaction this either finishes cleanup after a failed commit and
     * returns, or clears the status and throws IllegalStateException.
     */
    public void rollback() throws IllegalStateException, SecurityException,
                    SystemException
    {
        if (!m_status.isStartTransaction())
        {
            if (m_status.m_isCommitError)
            { //commit时异常
                if (AITransactionManager.isTrace())
                    AITransactionManager.printTraceInfo(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.TransactionLocal.cannot_rollback"));
                if (m_status != null)
                    m_status.clear();
                m_status = null;
                return;
            }
            if (m_status != null)
                m_status.clear();
            m_status = null;
            throw new IllegalStateException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.cannot_rollback"));
        }
        
        if (AITransactionManager.isTrace())
            AITransactionManager.printTraceInfo("rollback transaction,Transaction Level:"+ m_status.m_transactionCount);

        m_status.m_transactionCount--;
        
        // An inner rollback does no database work but sets rollback-only, so the outermost commit
        // will throw RollbackException instead of committing.
        if (m_status.m_transactionCount > 0)
        {
            m_status.m_onlyRollback = true;
            return;
        }
        // Holds the latest connection failure so every connection is still tried before a
        // SystemException is thrown after cleanup.
        Throwable ex = null;
        try
        {
            Iterator it = m_status.m_conn.values().iterator();
            while (it.hasNext())
            {
                DBConnection conn = (DBConnection) it.next();
                try {
                    conn.realRollback();
                    conn.realClose();
                } 
                catch (Throwable e)
                {
                	 ex = e;
                     log.error("rollback connection error:"+ e.getMessage());
                     
                     
       /*
        *   回滚失败时,从ConnectionPool中Remove该Connection,防止被其它事务使用.
        */
                     try {
	                    	ServiceManager.getDBSrcManager().removeConnectionFromcache(
	                    			conn.getDataSourceName(),
	                    			conn.getRealConnection());
	                        conn.removeCache();
	                    	log.error("Remove DBConnection from connection pool...");
                     }
                     catch(Throwable t){
                    	    log.error(t);
                     }
                }
            }
        }
        finally {
	            if (AITransactionManager.isTrace())
	                AITransactionManager.printTraceInfo("rollback transaction:time-consume:"
								+ (System.currentTimeMillis() - m_status.m_startTime));
	            // Because this runs in finally, the status is cleared even when a rollback or a
	            // cache removal fails.
	            m_status.clear();
	            m_status = null;
        }
        
        if (ex != null)
        {
            throw new SystemException(ex.getMessage());
        }
    }

    /**
     * Only sets the flag read by commit and getStatus; nothing is rolled back here.
     */
    public void setRollbackOnly() throws IllegalStateException, SystemException
    {
        m_status.m_onlyRollback = true;
    }

    public int getStatus() throws SystemException
    {
        // Rollback-only takes precedence; otherwise an empty connection map reads as no
        // transaction, so a begun transaction that has not opened a connection yet reports
        // STATUS_NO_TRANSACTION.
        if (m_status.m_onlyRollback)
            return Status.STATUS_MARKED_ROLLBACK;
        if (m_status.m_conn.size() == 0)
            return Status.STATUS_NO_TRANSACTION;
        else
            return Status.STATUS_ACTIVE;
    }

    public void setTransactionTimeout(int timeout) throws SystemException
    {
        // The timeout value is ignored and the call is only logged.
        log.info("Not implement this function:setTransactionTimeout");
    }

    protected boolean isXATransaction()
    {
        return false;
    }
}

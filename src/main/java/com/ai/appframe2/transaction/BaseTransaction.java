/*
 * Base class for transaction implementations. It holds the TransactionStatus that the manager
 * binds, and hands out one auto-commit-off connection per data source name, cached in that status.
 * On suspend and resume it saves the ServiceManager done code and operation date into the status
 * and restores them. Subclasses supply begin, commit, rollback and isXATransaction.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;

import java.sql.Connection;
import java.sql.SQLException;


abstract public class BaseTransaction implements AIUserTransaction {

    protected TransactionStatus m_status;




    protected static long warnTimeLong = 3000;

    public void setTransactionStatus(TransactionStatus tranStatus) {
        m_status = tranStatus;
    }

    public TransactionStatus getTransactionStatus(){
        return m_status;
    }

    /**
     * The first request for a name opens a connection from the status's factory, wraps it with
     * this transaction and stores it in the status map. Later requests return the stored object. A
     * stored connection that is closed is only reported through tracing and is returned as is.
     */
    public Connection getConnection(String sourceName) throws java.sql.SQLException{
        Connection c =
            (Connection)m_status.m_conn.get(
                sourceName);
        if(c == null){
            c = DBConnection.wrap(this.m_status.m_dataSourceFactory.getConnection(sourceName),this,sourceName);

    		if(c.getAutoCommit()) 
    			c.setAutoCommit(false); 

            m_status.m_conn.put(sourceName, c);
        }else if(c.isClosed() && AITransactionManager.isTrace()){
			AITransactionManager.printTraceInfo("Connection status has something wrong:"+this.toString()+":sourceName = "+sourceName+":"+c.toString()+":sts="+c.isClosed());
        }
        return c;
    }


    abstract protected boolean isXATransaction();


    /**
     * Writes one line per stack frame as class.method() Row:line. A null throwable gives an empty
     * string.
     */
    public static String getCallPath(Throwable throwable){
        if(throwable == null)
          return "";
        StringBuffer msg = new StringBuffer();
        StackTraceElement [] arr = throwable.getStackTrace();
        for (int i = 0; i < arr.length; i++) {
          msg.append(arr[i].getClassName() + "." +
                     arr[i].getMethodName() + "() Row:" + arr[i].getLineNumber() + "\n");
        }
        return msg.toString();
    }

    /**
     * Each value is saved only when ServiceManager reports it present; otherwise the status keeps
     * what it held before. resume writes both values back in every case.
     */
    public void suspend() throws Exception{
        if(ServiceManager.hasDoneCode())
        	m_status.m_doneCode = new Long(ServiceManager.getDoneCode());
        if(ServiceManager.hasOpDateTime())
        	m_status.m_doneDate = ServiceManager.getOpDateTime();
    }

    public void resume() throws Exception{
        ServiceManager.setDoneCode(m_status.m_doneCode);
        ServiceManager.setOpDateTime(m_status.m_doneDate);
    }

}

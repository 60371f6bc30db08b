/*
 * Holds the per-transaction state that a transaction server reads and updates between begin and
 * commit or rollback: open connections, nesting count, rollback-only and commit-error flags, start
 * time and call stack, and a suspended JTA transaction. It also tracks the current default data
 * source by its actual name, with a stack so a temporary switch can be undone. Alias names are
 * turned into actual names when stored and back into aliases by getDefaultSourceName. clear only
 * forgets references, while reset really closes the connections first.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.DataSourceFactory;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

public class TransactionStatus {

    /**
     * The LinkedHashMap makes the close loops visit connections in the order they were added.
     */
    protected Map m_conn = new LinkedHashMap();
    private String m_defaultSourceName;
    /**
     * Holds earlier default data-source names, most recent on top, for resumeDataSource.
     */
    private Stack m_sourceStack = new java.util.Stack();
    protected DataSourceFactory m_dataSourceFactory;
    protected String m_transactionName;
    protected int m_transactionCount = 0;
    protected boolean m_onlyRollback = false;
    protected Exception m_addr;  //记录开始事务的调用路径
    protected long m_startTime; //事务开始时间,用于统计事务耗时对于逻辑过于复杂或需要优化进行标注
    protected UserTransaction m_userTransaction = null;

    /**是否为Servlet开始的事务*/
    protected boolean m_isSelfStartTransaction=false;

    /**是否用户事务提交失败*/
    protected boolean m_isCommitError=false;

    /**挂起的JTA事务*/
    protected Transaction m_managerTransaction=null;

    /**记录封装的appframe事务*/
    protected AIUserTransaction m_aiTransaction=null;

    /**当前事务中记录的订单编码,用于begin到commit之间*/
    protected Long m_doneCode;
    /**当前事务中记录的操作时间,用于begin到commit之间*/
    protected Timestamp m_doneDate;
    /**
     * 关闭并清除所有连接.
     * @throws Exception
     */
    public void reset() throws Exception {
        // If a realClose fails, the loop stops, the later connections stay open, and m_conn is not
        // cleared.
        try {
            for (Iterator it = m_conn.values().iterator(); it.hasNext(); ) {
                DBConnection conn = (DBConnection) it.next();
                conn.realClose();
            }
        }
        catch (Exception e) {
            // The rethrown exception carries only the original message, not its cause.
            throw new Exception(e.getMessage());
        }
        m_conn.clear();
    }

    public AIUserTransaction getTransaction() {
        return m_aiTransaction;
    }

    /**
     * Drops connection references without closing them, so callers close connections first, as
     * commit and rollback do.
     */
    public void clear() {
        m_conn.clear();
        m_userTransaction = null;

        m_transactionCount = 0;

        m_onlyRollback = false;

        m_addr = null;

        m_isSelfStartTransaction=false;
        m_isCommitError=false;

        m_managerTransaction=null;

        m_aiTransaction=null;

        m_doneCode = null;
        m_doneDate = null;

        m_transactionName=null;

        m_defaultSourceName=null;
    }

    /**
     * 用于判断事务是否已经开始.<br>
     * @return boolean
     */
    public boolean isStartTransaction(){

        if (m_transactionCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * 改变当前连接的数据源.<br>
     * 原数据源压入栈中保存,可由resumeDataSource()恢复.<br>
     * @param newDataSource 原有资源别名或者DataSource
     */
    public void suspendDataSource(String newDataSource) {
        // A switch is refused until a default source has been set.
        if (m_defaultSourceName == null) {
            throw new RuntimeException(AppframeLocaleFactory.getResource(
                "com.ai.appframe2.transaction.TransactionStatus.cannot_change_ds"));

        }
        // Example: with default "A", calling suspendDataSource("B") pushes "A" and sets the
        // default to B's actual name. resumeDataSource then restores "A".
        m_sourceStack.push(m_defaultSourceName);

        // An alias is stored by its actual name. A name the definition does not resolve is kept as
        // given.
        String actNewDataSource = TransactionConfigRuntime.getInstance().
            getTransactionDefine(m_transactionName).
            getActualDataSrcNameByAliasName(newDataSource);
        if(actNewDataSource!=null){
            m_defaultSourceName=actNewDataSource;
        }else{
            m_defaultSourceName=newDataSource;
        }
    }

    /**
     * 恢复连接的数据源.<br>
     * 使用方法参见该类中suspendDataSource()的注释.<br>
     */
    public void resumeDataSource(){
        if (m_defaultSourceName == null) {
            throw new RuntimeException(AppframeLocaleFactory.getResource(
                "com.ai.appframe2.transaction.TransactionStatus.cannot_change_ds"));
        }
        // More resumes than suspends are refused rather than popping an empty stack.
        if (m_sourceStack.size() == 0) {
            throw new RuntimeException(AppframeLocaleFactory.getResource(
                "com.ai.appframe2.transaction.cannot_resume"));
        }
        String s = (String) m_sourceStack.pop();
        m_defaultSourceName = s;
    }

    /**
     * Returns null when no definition exists for m_transactionName.
     */
    public String getDefaultSourceName() {
        TransactionDefine define = TransactionConfigRuntime.getInstance().
            getTransactionDefine(m_transactionName);
        if (define == null) {
            return null;
        }
        // Returns the alias for the stored actual name when one is defined, otherwise the actual
        // name. getActualDefaultSourceName skips this mapping.
        String aliasDefaultDataSource = define.getAliasDataSrcNameByActualName(
            m_defaultSourceName);
        if (aliasDefaultDataSource != null) {
            return aliasDefaultDataSource;
        }
        return m_defaultSourceName;
    }
    public String getActualDefaultSourceName() {
        return this.m_defaultSourceName;
    }

    /**
     * Uses the same alias-to-actual resolution as suspendDataSource but pushes nothing onto the
     * stack.
     */
    public void setDefaultSourceName(String defaultSourceName) {
        String actDefaultDataSource = TransactionConfigRuntime.getInstance().
            getTransactionDefine(m_transactionName).
            getActualDataSrcNameByAliasName(defaultSourceName);
        if(actDefaultDataSource!= null){
            this.m_defaultSourceName = actDefaultDataSource;
        }else{
            this.m_defaultSourceName = defaultSourceName;
        }
    }
}

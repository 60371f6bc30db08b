/*
 * Describes one call in a per-thread call tree: the statement text, a call id, a link to the
 * parent call, and the local server IP and partition id taken from CallManager when the object is
 * created. toString renders the id, the parent's id and the statement for logging.
 */
package com.ai.appframe2.monitor;

/**
 * @Description: 一个调用信息的描述对象
 */
public class CallInfo {
    String statement;

    long callid;

    String s_ServerIp;

    String s_PartitionId;

    String monitor_datatype = null; // 监控日志类型

    CallInfo parent;

    /**
     * Leaves callid at 0 and statement and parent null; CallManager.setClientInfoForEJBCall fills
     * in the id and statement afterwards.
     */
    public CallInfo() {
        this.s_ServerIp = CallManager.getLocalHostIP();
        this.s_PartitionId = CallManager.getPartionId();
    }

    public CallInfo(String statement, CallInfo parent) {
        this.statement = statement;
        this.parent = parent;

        // Takes the current thread's sequence value from CallManager, widened from int to long.
        this.callid = CallManager.getCallSeq();
        this.s_ServerIp = CallManager.getLocalHostIP();
        this.s_PartitionId = CallManager.getPartionId();
    }

    /**
     * @return Returns the callid.
     */
    public long getCallid() {
        return callid;
    }

    /**
     * @return Returns the parent.
     */
    public CallInfo getParent() {
        return parent;
    }

    /**
     * @return Returns the statement.
     */
    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getServerIP() {
        return s_ServerIp;
    }

    /**
     * @param parent
     *            要设置的 parent。
     */
    public void setParent(CallInfo parent) {
        this.parent = parent;
    }

    /**
     * @param callid
     *            要设置的 callid。
     */
    public void setCallid(long callid) {
        this.callid = callid;
    }

    public String getPartitionId() {
        return s_PartitionId;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        toString(buffer);
        return buffer.toString();
    }

    /**
     * The statement follows directly with no separator: id 5, parent id 3 and statement query give
     * callid=5[parent=3]query.
     */
    public void toString(StringBuffer buffer) {
        buffer.append("callid=").append(callid);
        if (parent != null) {
            buffer.append("[parent=").append(parent.callid).append("]");
        }
        buffer.append(statement);
    }

    public String getMonitorDataType() {
        return this.monitor_datatype;
    }

    public void setMonitorDataType(String monitor_datatype) {
        this.monitor_datatype = monitor_datatype;
    }
}

/*
 * Default filter configuration: it holds one static on/off switch per monitoring event and accepts
 * every record as valid. Because the switches are static, a setter call changes them for every
 * instance and every caller at once. As shipped, the before, OK and exception switches for methods
 * and URLs and the process-before switch are off. The after, transaction, SQL and script switches
 * are on. MonitorDataDealCenter reads several of the is… methods to decide whether to build a
 * record, and MonitorrDataPostCenter calls judgeMonitorDataValid on each buffered record before
 * posting.
 */
package com.ai.appframe2.monitor.poster;

public class MonitorFilterFactoryDemoImpl implements MonitorFilterFactory
{
    /**
     * Off by default, so methodHandleBefore in MonitorDataDealCenter returns before building a
     * record.
     */
    private static boolean bMonitorMethodHandleBefore = false;

    private static boolean bMonitorMethodHandleOK = false;

    private static boolean bMonitorMethodHandleException = false;

    private static boolean bMonitorMethodHandleAfter = true;

    /**
     * Off by default, so processHandleBefore returns early and process events produce only their
     * after-record.
     */
    private static boolean bMonitorProcessHandleBefore = false;

    private static boolean bMonitorProcessHandleAfter = true;

    /**
     * On by default; transactionMonitorStart still needs monitoring on and a client info before it
     * records.
     */
    private static boolean bMonitorTransactionMonitorStart = true;

    private static boolean bMonitorTransactionMonitorCommit = true;

    private static boolean bMonitorTransactionMonitorRollback = true;

    private static boolean bMonitorSql = true;

    private static boolean bMonitorJSHandleAfter = true;

    /**
     * Together with the two following switches, these are the three URL gates
     * MonitorDataDealCenter checks; all are off, so only urlHandleAfter records URL events by
     * default.
     */
    private static boolean bMonitorURLHandleBefore = false;

    private static boolean bMonitorURLHandleOK = false;

    private static boolean bMonitorURLHandleException = false;

    private static boolean bMonitorURLHandleAfter = true;

    /**
     * @return the bMonitorJSHandleAfter
     */
    public boolean isMonitorJSHandleAfter()
    {
        return bMonitorJSHandleAfter;
    }

    /**
     * @param monitorJSHandleAfter
     *            the bMonitorJSHandleAfter to set
     */
    public void setMonitorJSHandleAfter(boolean monitorJSHandleAfter)
    {
        // The static field is written, so the change is seen by every holder of any instance of
        // this factory.
        bMonitorJSHandleAfter = monitorJSHandleAfter;
    }

    /**
     * @return the bMonitorMethodHandleAfter
     */
    public boolean isMonitorMethodHandleAfter()
    {
        return bMonitorMethodHandleAfter;
    }

    /**
     * @param monitorMethodHandleAfter
     *            the bMonitorMethodHandleAfter to set
     */
    public void setMonitorMethodHandleAfter(boolean monitorMethodHandleAfter)
    {
        bMonitorMethodHandleAfter = monitorMethodHandleAfter;
    }

    /**
     * @return the bMonitorMethodHandleBefore
     */
    public boolean isMonitorMethodHandleBefore()
    {
        return bMonitorMethodHandleBefore;
    }

    /**
     * @param monitorMethodHandleBefore
     *            the bMonitorMethodHandleBefore to set
     */
    public void setMonitorMethodHandleBefore(boolean monitorMethodHandleBefore)
    {
        // Turning this on makes methodHandleBefore emit handle-type-1 records, which are buffered
        // and posted but never counted in the statistics.
        bMonitorMethodHandleBefore = monitorMethodHandleBefore;
    }

    /**
     * @return the bMonitorMethodHandleException
     */
    public boolean isMonitorMethodHandleException()
    {
        return bMonitorMethodHandleException;
    }

    /**
     * @param monitorMethodHandleException
     *            the bMonitorMethodHandleException to set
     */
    public void setMonitorMethodHandleException(boolean monitorMethodHandleException)
    {
        bMonitorMethodHandleException = monitorMethodHandleException;
    }

    /**
     * @return the bMonitorMethodHandleOK
     */
    public boolean isMonitorMethodHandleOK()
    {
        return bMonitorMethodHandleOK;
    }

    /**
     * @param monitorMethodHandleOK
     *            the bMonitorMethodHandleOK to set
     */
    public void setMonitorMethodHandleOK(boolean monitorMethodHandleOK)
    {
        bMonitorMethodHandleOK = monitorMethodHandleOK;
    }

    /**
     * @return the bMonitorProcessHandleAfter
     */
    public boolean isMonitorProcessHandleAfter()
    {
        return bMonitorProcessHandleAfter;
    }

    /**
     * @param monitorProcessHandleAfter
     *            the bMonitorProcessHandleAfter to set
     */
    public void setMonitorProcessHandleAfter(boolean monitorProcessHandleAfter)
    {
        bMonitorProcessHandleAfter = monitorProcessHandleAfter;
    }

    /**
     * @return the bMonitorProcessHandleBefore
     */
    public boolean isMonitorProcessHandleBefore()
    {
        return bMonitorProcessHandleBefore;
    }

    /**
     * @param monitorProcessHandleBefore
     *            the bMonitorProcessHandleBefore to set
     */
    public void setMonitorProcessHandleBefore(boolean monitorProcessHandleBefore)
    {
        bMonitorProcessHandleBefore = monitorProcessHandleBefore;
    }

    /**
     * @return the bMonitorSql
     */
    public boolean isMonitorSql()
    {
        return bMonitorSql;
    }

    /**
     * @return the bMonitorTransactionMonitorCommit
     */
    public boolean isMonitorTransactionMonitorCommit()
    {
        return bMonitorTransactionMonitorCommit;
    }

    /**
     * @return the bMonitorTransactionMonitorRollback
     */
    public boolean isMonitorTransactionMonitorRollback()
    {
        return bMonitorTransactionMonitorRollback;
    }

    /**
     * @return the bMonitorTransactionMonitorStart
     */
    public boolean isMonitorTransactionMonitorStart()
    {
        return bMonitorTransactionMonitorStart;
    }

    /**
     * @return the bMonitorURLHandleAfter
     */
    public boolean isMonitorURLHandleAfter()
    {
        return bMonitorURLHandleAfter;
    }

    /**
     * @return the bMonitorURLHandleBefore
     */
    public boolean isMonitorURLHandleBefore()
    {
        return bMonitorURLHandleBefore;
    }

    /**
     * @return the bMonitorURLHandleException
     */
    public boolean isMonitorURLHandleException()
    {
        return bMonitorURLHandleException;
    }

    /**
     * @return the bMonitorURLHandleOK
     */
    public boolean isMonitorURLHandleOK()
    {
        return bMonitorURLHandleOK;
    }

    /**
     * Always true, so MonitorrDataPostCenter keeps every buffered record and passes all of them to
     * MonitorRuleFilterManager.
     */
    public boolean judgeMonitorDataValid(MonitorDataRawStruct data)
    {
        return true;
    }

}

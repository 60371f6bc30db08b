/*
 * Turns runtime events (method calls, process calls, URL requests, script runs, SQL statements and
 * transaction start, commit and rollback) into MonitorDataRawStruct records and passes each one to
 * MonitorrDataPostCenter.recordMonitorData. Each handler tags the record with a data type string
 * and a handle type number: 1 for before, 2 for OK or exception, and 4 for after, commit,
 * rollback, SQL and script events. That number decides whether the post center also updates
 * success and failure statistics. The method, process-before, URL before/OK/exception and
 * transaction-start handlers first ask the shared filter factory loaded in the static block, and
 * record nothing when it is missing or its switch is off. Every handler catches Exception and logs
 * it, so a failure while recording does not reach the monitored call.
 */
package com.ai.appframe2.monitor.poster;

import com.ai.appframe2.monitor.CallInfo;
import com.ai.appframe2.monitor.CallManager;
import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.monitor.MonitorUtil;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorDataDealCenter
{
    private static transient Log log = LogFactory.getLog(MonitorDataDealCenter.class);

    /**
     * Loaded once in the static block and null when the service lookup throws; every handler that
     * checks it then returns without building a record.
     */
    private static MonitorFilterFactory filterFactory = null;

    /**
     * Statement text for the synthetic CallInfo of transaction-start records; it comes from the
     * locale resource, or from the English fallback set in the static block.
     */
    private static String m_TransStart = null;

    private static String m_TransCommit = null;

    private static String m_TransRollback = null;

    static
    {
        // Catching Throwable lets the class finish loading even when the service definition is
        // absent, leaving filterFactory null.
        try
        {
            filterFactory = (MonitorFilterFactory) ServiceFactory
                    .getServiceNoVModule("com.ai.appframe.monitor.MonitorFilterFactory");
        }
        catch (Throwable e)
        {
            log.info("Failed to get the service definition of filtering monitoring data!");
        }

        // A throw from any of the three lookups resets all three texts to English, including those
        // already fetched.
        try
        {
            m_TransStart = AppframeLocaleFactory
                    .getResource("com.ai.appframe2.monitor.poster.start_transaction");
            m_TransCommit = AppframeLocaleFactory
                    .getResource("com.ai.appframe2.monitor.poster.commit_transaction");
            m_TransRollback = AppframeLocaleFactory
                    .getResource("com.ai.appframe2.monitor.poster.rollback_transaction");
        }
        catch (Throwable e)
        {
            m_TransStart = "Start transaction";
            m_TransCommit = "Commit the transaction is completed";
            m_TransRollback = "Rollback the transaction is completed";
        }
    }

    /**
     * The start method for the method call
     * 
     * @param clientInfo
     * @param callInfo
     * @param argTypes
     * @param returnType
     * @param args
     * @param startTime
     */
    public static void methodHandleBefore(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
            String returnType, Object[] args, long startTime)
    {
        try
        {
            // Returning here means no before-record at all when the filter service could not be
            // loaded.
            if (filterFactory == null)
                return;
            if (!filterFactory.isMonitorMethodHandleBefore())
                return;
            // A null statement would throw here; the NullPointerException is caught below and only
            // logged.
            if (callInfo.getStatement().startsWith("com.ai.appframe.monitor.")
                    || callInfo.getStatement().startsWith("com.ai.monitor."))// 不对监控本身进行监控
                return;
            // Checked after the filter tests, so the global monitoring switch is the last gate
            // before a record is built.
            if (!MonitorUtil.isMonitoring())
                return;
            callInfo.setMonitorDataType("METHOD");
            // The finish time is 0 and the handle type is 1 because the call has not ended yet;
            // the exception flag is read from CallManager at this moment.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, argTypes, returnType,
                    args, null, null, startTime, 0, 1,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * the method call process success
     * 
     * @param clientInfo
     * @param callInfo
     * @param argTypes
     * @param returnType
     * @param args
     * @param finishTime
     */
    public static void methodHandleOK(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
            String returnType, Object[] args, Object returnObj, long startTime, long finishTime)
    {
        try
        {
            if (filterFactory == null)
                return;
            if (!filterFactory.isMonitorMethodHandleOK())
                return;
            if (callInfo.getStatement().startsWith("com.ai.appframe.monitor.")
                    || callInfo.getStatement().startsWith("com.ai.monitor."))// 不对监控本身进行监控
                return;
            if (!MonitorUtil.isMonitoring())
                return;
            callInfo.setMonitorDataType("METHOD");
            // Handle type 2 carries the return object, but the post center adds statistics only
            // for type 4, so this record is buffered without being counted.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, argTypes, returnType,
                    args, returnObj, null, startTime, finishTime, 2,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * the method call has exception
     * 
     * @param clientInfo
     * @param callInfo
     * @param argTypes
     * @param returnType
     * @param args
     * @param exception
     * @param startTime
     * @param finishTime
     */
    public static void methodHandleException(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
            String returnType, Object[] args, Throwable exception, long startTime, long finishTime)
    {
        try
        {
            // Set before any filter check, so later records that read
            // CallManager.getExceptionflag() carry true even when this exception event itself is
            // filtered out.
            CallManager.setExceptionflag(true);
            if (filterFactory == null)
                return;
            if (!filterFactory.isMonitorMethodHandleException())
                return;
            if (callInfo.getStatement().startsWith("com.ai.appframe.monitor.")
                    || callInfo.getStatement().startsWith("com.ai.monitor."))// 不对监控本身进行监控
                return;
            if (!MonitorUtil.isMonitoring())
                return;
            CallManager.setExceptionflag(true);
            callInfo.setMonitorDataType("METHOD");
            // Return object is null and the Throwable goes in the exception slot; handle type 2
            // keeps it out of the statistics.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, argTypes, returnType,
                    args, null, exception, startTime, finishTime, 2,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * when the method call is over then record the monitor data
     * 
     * @param clientInfo
     * @param callInfo
     * @param argTypes
     * @param returnType
     * @param args
     * @param returnObj
     * @param exception
     * @param startTime
     * @param finishTime
     */
    public static void methodHandleAfter(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
            String returnType, Object[] args, Object returnObj, Throwable exception, long startTime,
            long finishTime)
    {
        // Unlike the before, OK and exception handlers, this one does not consult filterFactory,
        // so it records whenever monitoring is on and the statement is not the monitor's own.
        try
        {
            
            if (callInfo.getStatement().startsWith("com.ai.appframe.monitor.")
                    || callInfo.getStatement().startsWith("com.ai.monitor."))// 不对监控本身进行监控
                return;
            if (!MonitorUtil.isMonitoring())
                return;
            // Only a non-null exception sets the flag; nothing here clears it, so a true set
            // earlier stays in the record.
            if (exception != null){
            		CallManager.setExceptionflag(true);
            	}
            callInfo.setMonitorDataType("METHOD");
            // Handle type 4 makes the post center add a success stat when exception is null and a
            // fail stat otherwise, using finishTime minus startTime as the duration.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, argTypes, returnType,
                    args, returnObj, exception, startTime, finishTime, 4,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * the start method for the process call
     * 
     * @param clientInfo
     * @param callInfo
     * @param args
     * @param startTime
     */
    public static void processHandleBefore(ClientInfo clientInfo, CallInfo callInfo, Map args, long startTime)
    {
        try
        {
            if (filterFactory == null)
                return;
            if (!filterFactory.isMonitorProcessHandleBefore())
                return;
            // Neither the monitor's own package prefixes nor MonitorUtil.isMonitoring() are
            // checked for process events.
            callInfo.setMonitorDataType("PROCESS");
            // The whole argument Map is wrapped as a single argument whose type name is "Map".
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, new String[] { "Map" },
                    null, new Object[] { args }, null, null, startTime, 0,
                    1,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * the process call is end then record the monitor data
     * 
     * @param clientInfo
     * @param callInfo
     * @param args
     * @param returns
     * @param exception
     * @param startTime
     * @param finishTime
     */
    public static void processHandleAfter(ClientInfo clientInfo, CallInfo callInfo, Map args, Map returns,
            Throwable exception, long startTime, long finishTime)
    {
        try
        {

            // Recorded without any filter or monitoring check; the returns Map goes in the
            // return-object slot, and handle type 4 makes it count in the statistics.
            callInfo.setMonitorDataType("PROCESS");
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, new String[] { "Map" },
                    null, new Object[] { args }, returns, exception, startTime, finishTime,
                    4,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);

        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * the transaction start
     * 
     * @param statement
     * @param startTime
     * @param finishTime
     */
    public static void transactionMonitorStart(String statement, long startTime, long finishTime)
    {
        try
        {
            if (filterFactory == null)
                return;
            if (!filterFactory.isMonitorTransactionMonitorStart())
                return;
            if (!MonitorUtil.isMonitoring())
                return;
            ClientInfo clientInfo = CallManager.getClientInfo();
            // A transaction outside a call context, where CallManager has no client info, produces
            // no record.
            if (clientInfo == null)
                return;
            CallInfo parent_callInfo = CallManager.peekCall();
            // The transaction record becomes a child of whatever call CallManager.peekCall()
            // returns, so it is reported under the enclosing call; its statement is the localized
            // start text.
            CallInfo callInfo = new CallInfo(m_TransStart, parent_callInfo);
            callInfo.setMonitorDataType("TRANSACTION_START");
            // Handle type 1, although a finish time is passed, so transaction starts are buffered
            // but not counted in the statistics.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, null, null, null, null,
                    null, startTime, finishTime, 1,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * the transaction is commit then record the monitor data
     * 
     * @param statement
     * @param startTime
     * @param finishTime
     */
    public static void transactionMonitorCommit(String statement, long startTime, long finishTime)
    {
        // Commit is gated only by the monitoring switch, not by the filter factory.
        if (!MonitorUtil.isMonitoring())
            return;
        try
        {
            CallInfo parent_callInfo = CallManager.peekCall();
            CallInfo callInfo = new CallInfo(m_TransCommit, parent_callInfo);
            callInfo.setMonitorDataType("TRANSACTION_COMMIT");
            ClientInfo clientInfo = CallManager.getClientInfo();
            // Handle type 4 with a null exception, so each commit adds a success stat under
            // TRANSACTION_COMMIT with the parent call's statement.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, null, null, null, null,
                    null, startTime, finishTime, 4,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * the transaction is rollback then record the monitor data
     * 
     * @param statement
     * @param startTime
     * @param finishTime
     */
    public static void transactionMonitorRollback(String statement, long startTime, long finishTime)
    {
        if (!MonitorUtil.isMonitoring())
            return;
        try
        {
            CallInfo parent_callInfo = CallManager.peekCall();
            CallInfo callInfo = new CallInfo(m_TransRollback, parent_callInfo);
            callInfo.setMonitorDataType("TRANSACTION_ROLLBACK");
            ClientInfo clientInfo = CallManager.getClientInfo();
            // Exception is null here too, so the post center counts a rollback as a success stat
            // under TRANSACTION_ROLLBACK.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, null, null, null, null,
                    null, startTime, finishTime, 4,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * when execute sql finish then record the monitor data
     * 
     * @param statement
     * @param startTime
     * @param finishTime
     */
    public static void sqlMonitor(String statement, long startTime, long finishTime, List parameter,
            int executeNum)
    {
        if (!MonitorUtil.isMonitoring())
            return;
        try
        {
            // The client info is taken from CallManager rather than passed in, so the SQL record
            // belongs to the current call context.
            ClientInfo clientInfo = CallManager.getClientInfo();

                CallInfo parent_callInfo = CallManager.peekCall();
                // The SQL text itself becomes the statement, so statistics are grouped per
                // distinct SQL string.
                CallInfo callInfo = new CallInfo(statement, parent_callInfo);
                callInfo.setMonitorDataType("SQL");
                MonitorDataRawStruct data = null;

                if (log.isDebugEnabled())
                    log.debug(statement);

                if (parameter == null)
                    data = new MonitorDataRawStruct(clientInfo, callInfo, null, null, null, null, null,
                            startTime, finishTime, 4,CallManager.getExceptionflag());
                else
                {
                    // Parameters are logged by position, e.g. " p0 = 42" for the first element
                    // when it is 42.
                    if (log.isDebugEnabled())
                        for (int i = 0; i < parameter.size(); i++)
                            log.debug(" p" + i + " = " + parameter.get(i));

                    // The bind parameters are passed in the args slot as an Object array, in list
                    // order.
                    data = new MonitorDataRawStruct(clientInfo, callInfo, null, null, parameter.toArray(),
                            null, null, startTime, finishTime, 4,CallManager.getExceptionflag());
                }
                MonitorrDataPostCenter.recordMonitorData(data);
           
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * after process js then record the monitor data
     * 
     * @param clientInfo
     * @param callInfo
     * @param startTime
     * @param finishTime
     */
    public static void jsHandleAfter(ClientInfo clientInfo, CallInfo callInfo, long startTime, long finishTime)
    {
        try
        {
            // Tagged "IE" and recorded with handle type 4 without any filter or monitoring check,
            // so every script event counts in the statistics.
            callInfo.setMonitorDataType("IE");
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, null, null, null, null,
                    null, startTime, finishTime, 4,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * when the url start then record the monitor data
     * 
     * @param clientInfo
     * @param callInfo
     * @param argTypes
     * @param returnType
     * @param args
     * @param startTime
     */
    public static void urlHandleBefore(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
            String returnType, Object[] args, long startTime)
    {
        try
        {
            if (filterFactory == null)
                return;
            if (!filterFactory.isMonitorURLHandleBefore())
                return;
            // URL handlers do not set a monitor data type, so the record keeps whatever type the
            // caller put on callInfo.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, argTypes, returnType,
                    args, null, null, startTime, 0, 1,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * when the url is success then record the monitor data
     * 
     * @param clientInfo
     * @param callInfo
     * @param argTypes
     * @param returnType
     * @param args
     * @param returnObj
     * @param startTime
     * @param finishTime
     */
    public static void urlHandleOK(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
            String returnType, Object[] args, Object returnObj, long startTime, long finishTime)
    {
        try
        {

            if (filterFactory == null)
                return;
            if (!filterFactory.isMonitorURLHandleOK())
                return;

            // Like the method OK handler, handle type 2 means the record is buffered but not
            // counted.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, argTypes, returnType,
                    args, returnObj, null, startTime, finishTime, 2,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * when the url call with exception then record the monitor data
     * 
     * @param clientInfo
     * @param callInfo
     * @param argTypes
     * @param returnType
     * @param args
     * @param exception
     * @param startTime
     * @param finishTime
     */
    public static void urlHandleException(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
            String returnType, Object[] args, Throwable exception, long startTime, long finishTime)
    {
        try
        {

            if (filterFactory == null)
                return;
            if (!filterFactory.isMonitorURLHandleException())
                return;

            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, argTypes, returnType,
                    args, null, exception, startTime, finishTime, 2,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * when the url call finish then record the monitor data
     * 
     * @param clientInfo
     * @param callInfo
     * @param argTypes
     * @param returnType
     * @param args
     * @param returnObj
     * @param exception
     * @param startTime
     * @param finishTime
     */
    public static void urlHandleAfter(ClientInfo clientInfo, CallInfo callInfo, String[] argTypes,
            String returnType, Object[] args, Object returnObj, Throwable exception, long startTime,
            long finishTime)
    {
        try
        {
            // No filter, prefix or monitoring check: every URL completion is recorded, and handle
            // type 4 adds it to the statistics.
            MonitorDataRawStruct data = new MonitorDataRawStruct(clientInfo, callInfo, argTypes, returnType,
                    args, returnObj, exception, startTime, finishTime, 4,CallManager.getExceptionflag());
            MonitorrDataPostCenter.recordMonitorData(data);
        }
        catch (Exception e)
        {
            log.error(e);
        }
    }

}

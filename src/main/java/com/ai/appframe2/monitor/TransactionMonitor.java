/*
 * Static entry points for monitoring: the three transaction events pass their arguments unchanged
 * to MonitorDataDealCenter, while SQL timing is only written to the debug log.
 */
package com.ai.appframe2.monitor;

import com.ai.appframe2.monitor.poster.MonitorDataDealCenter;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionMonitor
{

    private static transient Log log = LogFactory
            .getLog(TransactionMonitor.class);

    public static void monitorTransactionStart(String statement, long callTime,
            long responseTime)
    {

        MonitorDataDealCenter.transactionMonitorStart(statement, callTime,
                responseTime);
    }

    public static void monitorTransactionCommit(String statement,
            long callTime, long responseTime)
    {

        MonitorDataDealCenter.transactionMonitorCommit(statement, callTime,
                responseTime);
    }

    public static void monitorTransactionRollback(String statement,
            long callTime, long responseTime)
    {

        MonitorDataDealCenter.transactionMonitorRollback(statement, callTime,
                responseTime);
    }

    /**
     * Here responseTime is an end time, not a duration, and elapsed time is responseTime minus
     * callTime. Nothing is logged unless debug is on and elapsed is at least 1500 ms. For callTime
     * 1000 and responseTime 3000 it logs 2000, then the SQL, then each parameter as index:value on
     * its own line.
     */
    public static void monitorSQL(String statement, long callTime,
            long responseTime, List parameter, int maxRowsToFetch)
    {
        if (log.isDebugEnabled())
        {
            long exctime = responseTime - callTime;
            if (exctime < 1500)
                return;

            StringBuffer sb = new StringBuffer("sql exc time " + exctime
                    + " ,sql :");
            sb.append(statement);
            if (parameter != null)
            {
                for (int i = 0; i < parameter.size(); i++)
                    sb.append("\n" + i + ":" + parameter.get(i));
            }

            log.debug(sb.toString());
        }

    }

}

/*
 * Buffers monitoring records and sends them in batches on a background timer.
 * MonitorDataDealCenter calls recordMonitorData for each record: handle type 4 records update
 * success or failure statistics at once, and if the filter factory was loaded the record is
 * appended to currentDataList. After a ten-second delay and then every POST_PERIOD milliseconds,
 * run swaps currentDataList with oldDataList and validates the old list. It posts that list
 * through MonitorRuleFilterManager, then clears it, and repeats while more than POST_SIZE new
 * records have arrived. The lists, factories and timer are static and shared by all threads.
 */
package com.ai.appframe2.monitor.poster;

import com.ai.appframe2.monitor.MonitorUtil;
import com.ai.appframe2.monitor.poster.filter.MonitorRuleFilterManager;
import com.ai.appframe2.monitor.poster.rule.MonitorRuleConfig;
import com.ai.appframe2.monitor.stat.StatManagerFactory;
import com.ai.appframe2.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 类的功能描述 监控数据的接收与发送 1.接收运行时产生的监控数据 recordMonitorData() 2.判断是否有效 isMonitorDataValid() 3.过滤
 * 4.传送
 */

public class MonitorrDataPostCenter extends TimerTask
{
    private static transient Log log = LogFactory.getLog(MonitorrDataPostCenter.class);

    private static MonitorPostFactory postFactory = null;

    /**
     * Null when the lookup fails; then no timer is created, and recordMonitorData returns before
     * buffering, although statistics are still added.
     */
    private static MonitorFilterFactory filterFactory = null;

    // 当前正在被application的线程们写数据的list
    private static List currentDataList = Collections.synchronizedList(new ArrayList());

    // 上一次被timer取做传送的List
    private static List oldDataList = Collections.synchronizedList(new ArrayList());

    private static Timer timer = null;

    static
    {
        try
        {
            filterFactory = (MonitorFilterFactory) ServiceFactory
                    .getServiceNoVModule("com.ai.appframe.monitor.MonitorFilterFactory");
        }
        catch (Throwable e)
        {
            log.info("Failed to get the service definition of filtering monitoring data!", e);
        }

        if (filterFactory != null)
        {
            // A daemon timer, so its thread does not keep the JVM running.
            timer = new Timer(true);

            long period = MonitorRuleConfig.POST_PERIOD;
            // A zero or negative period is only logged, and no posting task is scheduled.
            if (period <= 0)
            {
                log
                        .error("The period value configurated for monitor-data post timer is illegal and the timer will be invalid,please check it.");
            }
            else
            {
                // First run after 10 * 1000 = 10,000 ms, then once every period ms.
                timer.schedule(new MonitorrDataPostCenter(), 10 * 1000, period);
            }
        }
    }

    /**
     * 此方法是应用在运行时产生应生成监控数据时，需要调用的方法。 输入参数:通过调用CallManger里的方法得到的MonitorDataRawStruct类型数据
     * 正常返回:正常的数据存入到相应的List里。
     */
    public static void recordMonitorData(MonitorDataRawStruct data)
    {
        // Only handle type 4 counts. For example, start 1000 and finish 1250 with no exception add
        // a success record of 250 under the statement and data type. The parent statement is an
        // empty string for a call without a parent.
        if (4 == data.getHandleType())
        {
            String parentStatement = "";
            if (data.getCallInfo().getParent() != null)
                parentStatement = data.getCallInfo().getParent().getStatement();
            if (data.getException() == null)
            {
                StatManagerFactory.getInstance().addSuccessStatRecord(data.getCallInfo().getStatement(),
                        data.getCallInfo().getMonitorDataType(),
                        data.getFinishTime() - data.getStartTime(), parentStatement);
            }
            else
            {
                StatManagerFactory.getInstance().addFailStatRecord(data.getCallInfo().getStatement(),
                        data.getCallInfo().getMonitorDataType(),
                        data.getFinishTime() - data.getStartTime(), parentStatement);
            }
        }

        // Statistics above are added even when the filter factory is missing; only buffering
        // depends on it.
        if (filterFactory == null)
            return;

        try
        {
            currentDataList.add(data);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 周期性监控数据传送
     */
    public synchronized void run()
    {
        // Each timer tick clears the global monitoring switch, so handlers gated by
        // MonitorUtil.isMonitoring() stop recording until it is set on again elsewhere.
        if (MonitorUtil.isMonitoring())
            MonitorUtil.setMonitoring(false);

        if (currentDataList.size() == 0)
            return;

        while (true)
        {
            // 交换使用的List
            synchronized (this)
            {
                // After the swap, new records go into the previously emptied list while the filled
                // one is posted.
                List tmpList = currentDataList;
                currentDataList = oldDataList;
                oldDataList = tmpList;
            }

            try
            {
                filterAndPostData(oldDataList);
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
                log.error("Data send failed", ex);
            }
            finally
            {
                // Cleared in finally, so records from a failed post are dropped rather than sent
                // again on the next round.
                oldDataList.clear();
            }

            // If POST_SIZE were 100 and 150 records arrived during posting, the loop swaps and
            // posts again at once instead of waiting for the next tick.
            if (currentDataList.size() > MonitorRuleConfig.POST_SIZE)
                continue;
            else
                break;

        }
    }

    /**
     * 数据过滤并发送至监控模块
     * 
     * @param dataList
     * @throws Exception
     */
    private void filterAndPostData(List dataList) throws Exception
    {
        // Walking from the last index down means the valid records, and the array posted below,
        // are ordered newest first.
        List list = new ArrayList();

        // 去掉无效的数据
        for (int i = dataList.size() - 1; i >= 0; i--)
        {
            MonitorDataRawStruct data = (MonitorDataRawStruct) dataList.get(i);
            if (isMonitorDataValid(data))
                list.add(data);
        }

        // 根据定义的规则过滤
        MonitorDataRawStruct[] datas = (MonitorDataRawStruct[]) list.toArray(new MonitorDataRawStruct[0]);

        MonitorRuleFilterManager.filterAndPostAll(datas);

        if (log.isInfoEnabled())
            log.info("Sent " + datas.length + " records to monitor module.");
    }

    private boolean isMonitorDataValid(MonitorDataRawStruct data)
    {
        // filterFactory is non-null here because the timer that reaches this code is created only
        // when the lookup succeeded.
        return filterFactory.judgeMonitorDataValid(data);
    }

}

/*
 * Example post target. It returns at once for a null array; otherwise it writes one info log line
 * per record with the call id, statement, handle type and data type taken from the record's
 * CallInfo, and it sends nothing anywhere else.
 */
package com.ai.appframe2.monitor.poster;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MonitorPostFactoryDemoImpl implements MonitorPostFactory
{
    private static transient Log log = LogFactory.getLog(MonitorPostFactoryDemoImpl.class);

    /**
     * 此方法是监控产生数据发送到监控模块的接口。其中data[]是最近发生的数据。
     */
    public void postRecordData(MonitorDataRawStruct[] data)
    {
        // 输入参数为null时不执行
        if (data == null)
            return;
        // 遍历产生的数据
        for (int i = 0; i < data.length; i++)
        {
            log.info("callId:" + data[i].getCallInfo().getCallid() + ";statement:"
                    + data[i].getCallInfo().getStatement() + "       ;handleType:" + data[i].getHandleType()
                    + ";dataType:" + data[i].getCallInfo().getMonitorDataType());
        }
    }
}

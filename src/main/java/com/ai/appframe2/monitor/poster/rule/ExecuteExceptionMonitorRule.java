/*
 * Matches a monitoring record when it carries a Throwable or its call-exception flag is set; its
 * MBean shows only the base name attribute.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

/**
 * 处理异常规则，只要是有异常，将进行监控数据发送。
 */
public class ExecuteExceptionMonitorRule extends BaseMonitorRule
{

    
    
    public ExecuteExceptionMonitorRule()
    {
        
    }
    
    public boolean match(MonitorDataRawStruct data)
    {
        Throwable t = data.getException();
        if(t!=null)
            return true;
        if(data.getCallExceptionflag())
        {
            return true;
        }
        return false;

    }
 
}

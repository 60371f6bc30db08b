/*
 * Accumulates response-time statistics for one monitored statement: count, total, minimum and
 * maximum, plus start and last times and an optional address. Samples enter through addTime, and
 * toString reports the mean.
 */
package com.ai.appframe2.monitor;

import java.io.Serializable;

public class MonitorItem implements Serializable
{
    public String m_statement;
    public long m_num = 0;
    public long m_totalTime = 0;
    public long m_minTime = 0;
    public long m_maxTime = 0;
    public long m_startTime = 0;
    public long m_lastTime = 0;
    public String m_addr = "";
    public MonitorItem(String statement, long startTime)
    {
        m_statement   = statement;
        m_startTime  = startTime;
    }
    
    public MonitorItem(String statement, long startTime,String addr)
    {
        m_statement   = statement;
        m_startTime  = startTime;
        m_addr = addr;
    }

    /**
     * Records one sample under this object's lock, so concurrent callers do not lose counts.
     */
    public void addTime(long responseTime,long lastTime)
    {
        synchronized (this)
        {
            m_lastTime = lastTime;
            m_num++;
            m_totalTime += responseTime;
            if(responseTime>m_maxTime)
                m_maxTime = responseTime;
            // the first sample seeds the minimum
            if(m_num == 1 || responseTime<m_minTime)
                m_minTime = responseTime;
        }
    }
    /**
     * Output is tab-separated statement, count and mean; samples of 10 and 30 give 2 and 20.0.
     * With no samples the division is 0/0.0 and prints NaN.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(m_statement).append("\t").append(m_num).append("\t");
        buffer.append(m_totalTime/(m_num*1.0));
        return buffer.toString();
    }
}

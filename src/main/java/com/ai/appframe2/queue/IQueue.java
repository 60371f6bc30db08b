/*
 * Read-and-write view of a scheduling queue: worker thread count, fetch and execute counts, sleep
 * time and task class, plus its description, schedule state and start time, start and stop
 * controls, centre and district placement, free-form properties, and a trace switch with
 * listeners.
 */
package com.ai.appframe2.queue;

import com.ai.appframe2.monitor.trace.ITraceListener;

/**
 * A scheduling queue as its MBean shows it: Queue locally, com.ai.monitor.RMIQueue through JMX.
 */
public interface IQueue {
    public int getDealThreadNum();

    public int getEachFetchNum();

    public int getExecuteNum();

    /**
     * Spelled "Implment" in both the getter and the setter, so implementations and callers must
     * use that exact spelling.
     */
    public String getImplmentClassName();

    public long getSleepTime();

    public String getTaskTypeName();

    public boolean isStart();

    public String getBeanName();

    public String getScheduleState();

    public String getScheduleInfo();

    public String getDesc();

    public void setDesc(String desc);

    public void setTaskTypeName(String taskTypeName);

    public void setSleepTime(long sleepTime);

    public void setImplmentClassName(String implmentClassName);

    public void setExecuteNum(int executeNum);

    public void setEachFetchNum(int eachFetchNum);

    public void setDealThreadNum(int dealThreadNum);

    public String stopSchedule();

    public String startSchedule();

    public void setTrace(boolean trace);

    public String getStartTime();

    public boolean getTrace();

    public String getScheduleServerId();

    public String getCenterId();

    public String getDistrictId();

    public void setCenterId(String centerId);

    public void setDistrictId(String districtId);

    public String getProperties();

    /**
     * Properties go in and come out as a single string rather than a map.
     */
    public void setProperties(String param);

    public boolean addTraceListener(ITraceListener listener);
}

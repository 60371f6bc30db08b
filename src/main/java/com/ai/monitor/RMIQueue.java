/*
 * Exposes a queue that lives in another JVM through the IQueue interface by forwarding each
 * getter, setter and schedule call to a remote MBean with JMX invoke. The connection and MBean
 * name are fixed at construction; RMIQueueFactory supplies both, one proxy per AppframeQueue MBean
 * found on the remote server. Every forwarded call is a network round trip naming an operation
 * spelled like the Java method. Any failure comes back wrapped in a RuntimeException, so callers
 * see only unchecked errors. Trace listeners cannot be attached through this proxy.
 */
package com.ai.monitor;

import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.trace.ITraceListener;
import com.ai.appframe2.queue.IQueue;

import javax.management.ObjectName;

class RMIQueue implements IQueue {
    /**
     * Not null-checked here; a null connection only shows up when the first forwarded call fails
     * and is wrapped.
     */
    private AIRemoteMBeanServer rmiConn = null;

    /**
     * Parsed once in the constructor so that every call reuses the same ObjectName.
     */
    private ObjectName mbeanName = null;

    public RMIQueue(AIRemoteMBeanServer rmiConn, String name) {
        try {
            this.rmiConn = rmiConn;
            // A malformed name fails here, wrapped as a RuntimeException, so no half-built proxy
            // is returned.
            mbeanName = new ObjectName(name);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * 
     * @return int
     */
    public int getDealThreadNum() {
        try {
            // The remote result is cast to Integer. A null or non-Integer reply raises an
            // exception inside the try, and the caller gets it wrapped as a RuntimeException.
            return ((Integer) rmiConn.invoke(this.mbeanName, "getDealThreadNum", null, null)).intValue();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return int
     */
    public int getEachFetchNum() {
        try {
            return ((Integer) rmiConn.invoke(mbeanName, "getEachFetchNum", null, null)).intValue();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return int
     */
    public int getExecuteNum() {
        try {
            return ((Integer) rmiConn.invoke(mbeanName, "getExecuteNum", null, null)).intValue();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getImplmentClassName() {
        try {
            // The string is the remote operation name, so it must keep the MBean's exact spelling
            // for invoke to find the operation.
            return (String) rmiConn.invoke(mbeanName, "getImplmentClassName", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return long
     */
    public long getSleepTime() {
        try {
            // Unboxed automatically from Long. A null reply throws NullPointerException, which the
            // catch wraps like any other failure.
            return (Long) rmiConn.invoke(mbeanName, "getSleepTime", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getTaskTypeName() {
        try {
            // String replies are cast directly, so a null reply passes through as null instead of
            // failing as the primitive getters do.
            return (String) rmiConn.invoke(mbeanName, "getTaskTypeName", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return boolean
     */
    public boolean isStart() {
        try {

            // Unboxed automatically here, while getTrace unboxes explicitly; both fail the same
            // way on a null reply.
            return (Boolean) rmiConn.invoke(mbeanName, "isStart", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getBeanName() {
        try {

            return (String) rmiConn.invoke(mbeanName, "getBeanName", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * 
     * @return String
     */
    public String getScheduleState() {
        try {

            // Each state or info read is a fresh remote call with nothing cached, so two reads in
            // a row may differ.
            return (String) rmiConn.invoke(mbeanName, "getScheduleState", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getScheduleInfo() {
        try {

            return (String) rmiConn.invoke(mbeanName, "getScheduleInfo", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getDesc() {
        try {

            return (String) rmiConn.invoke(mbeanName, "getDesc", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param desc
     *            String
     */
    public void setDesc(String desc) {
        try {
            // Setter results are discarded. The argument goes in a one-element array, and the
            // signature array is left null.
            rmiConn.invoke(mbeanName, "setDesc", new Object[] { desc }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param taskTypeName
     *            String
     */
    public void setTaskTypeName(String taskTypeName) {
        try {
            rmiConn.invoke(mbeanName, "setTaskTypeName", new Object[] { taskTypeName }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param sleepTime
     *            long
     */
    public void setSleepTime(long sleepTime) {
        try {
            // The primitive is boxed into a Long because invoke takes Object arguments; the int
            // setters below do the same with Integer.
            rmiConn.invoke(mbeanName, "setSleepTime", new Object[] { new Long(sleepTime) }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param implmentClassName
     *            String
     */
    public void setImplmentClassName(String implmentClassName) {
        try {
            rmiConn.invoke(mbeanName, "setImplmentClassName", new Object[] { implmentClassName }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param executeNum
     *            int
     */
    public void setExecuteNum(int executeNum) {
        try {
            // setExecuteNum, setEachFetchNum and setDealThreadNum change settings on the remote
            // queue; this proxy keeps no copy of them.
            rmiConn.invoke(mbeanName, "setExecuteNum", new Object[] { new Integer(executeNum) }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param eachFetchNum
     *            int
     */
    public void setEachFetchNum(int eachFetchNum) {
        try {
            rmiConn.invoke(mbeanName, "setEachFetchNum", new Object[] { new Integer(eachFetchNum) }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param dealThreadNum
     *            int
     */
    public void setDealThreadNum(int dealThreadNum) {
        try {
            rmiConn.invoke(mbeanName, "setDealThreadNum", new Object[] { new Integer(dealThreadNum) }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String stopSchedule() {
        try {
            // Returns the String the remote operation replies with, unchanged; this proxy does not
            // interpret it.
            return (String)rmiConn.invoke(mbeanName, "stopSchedule", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String startSchedule() {
        try {
            return (String)rmiConn.invoke(mbeanName, "startSchedule", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param trace
     *            boolean
     */
    public void setTrace(boolean trace) {
        try {
            // Changes tracing on the remote queue only; listeners for that trace cannot be
            // registered through this proxy.
            rmiConn.invoke(mbeanName, "setTrace", new Object[] { new Boolean(trace) }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getStartTime() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getStartTime", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return boolean
     */
    public boolean getTrace() {
        try {

            return ((Boolean) rmiConn.invoke(mbeanName, "getTrace", null, null)).booleanValue();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getScheduleServerId() {
        try {

            // Server, center and district ids are read remotely each time, so a change on the
            // remote side shows up on the next call.
            return (String) rmiConn.invoke(mbeanName, "getScheduleServerId", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getCenterId() {
        try {

            return (String) rmiConn.invoke(mbeanName, "getCenterId", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getDistrictId() {
        try {
            return (String) rmiConn.invoke(mbeanName, "getDistrictId", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param centerId
     *            String
     */
    public void setCenterId(String centerId) {
        try {
            // Center and district ids are sent as plain strings, with no check on this side.
            rmiConn.invoke(mbeanName, "setCenterId", new Object[] { centerId }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @param districtId
     *            String
     */
    public void setDistrictId(String districtId) {
        try {
            rmiConn.invoke(mbeanName, "setDistrictId", new Object[] { districtId }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 
     * @return String
     */
    public String getProperties() {
        try {
            // Properties travel as one String, in whatever format the remote MBean uses.
            return (String) rmiConn.invoke(this.mbeanName, "getProperties", null, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        
    }
    /**
     * 
     * @param param
     */
    public void setProperties(String param) {
        try {
            rmiConn.invoke(mbeanName, "setProperties", new Object[] { param }, null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
       
    }
    /**
     * @see com.ai.appframe2.queue.IQueue#addTraceListener(com.ai.appframe2.monitor.trace.ITraceListener)
     */
    public boolean addTraceListener(ITraceListener listener)
    {
        // Thrown before any remote call is made, so the listener object never leaves this JVM.
        throw new RuntimeException("addTraceListener Does not support remote calls");
    }
}

/*
 * Implements CacheMonitor by forwarding each call as an invoke on the remote MBean named
 * Appframe:name=CacheManager over the connection it is given. Any exception from a call is
 * rethrown as RuntimeException.
 */
package com.ai.monitor.cache;

import com.ai.appframe2.common.CacheMonitor;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;

import java.util.List;

import javax.management.ObjectName;

class RMICacheMonitor implements CacheMonitor {
    private AIRemoteMBeanServer rmiConn = null;
    private ObjectName mbeanName = null;

    public RMICacheMonitor(AIRemoteMBeanServer rmiConn) {
        try {
            this.rmiConn = rmiConn;
            // The ObjectName constructor declares a checked exception, which is why the
            // constructor wraps it.
            mbeanName = new ObjectName("Appframe:name=CacheManager");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public Object get(String type, Object key) {
        try {
            return rmiConn.invoke(mbeanName, "get", new Object[]{
                    type, key},null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void remove(String type, Object key) {
        try {
            // Two arguments are sent here, while the one-argument remove below sends only the
            // type; the operation name is "remove" in both.
            rmiConn.invoke(mbeanName, "remove", new Object[]{
                    type, key},null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void remove(String type) {
        try {
            rmiConn.invoke(mbeanName, "remove", new Object[]{
                    type
            },null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String[] getTypes() {
        try {
            // Called with null arguments, and the result is cast to a String array.
            return (String[]) rmiConn.invoke(mbeanName, "getTypes", null,null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public List query(String type, String key) {
        try {
        	// Null filters are replaced with empty strings before sending, so query never passes
        	// null arguments to the MBean.
        	if(type==null)type="";
        	if(key==null)key="";
            return (List) rmiConn.invoke(mbeanName, "query", new Object[]{
            		type, key},null);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

}

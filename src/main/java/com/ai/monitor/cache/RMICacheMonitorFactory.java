package com.ai.monitor.cache;

import com.ai.appframe2.common.CacheMonitor;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.monitor.RMIClientManager;

/**
 * Builds CacheMonitor instances. A blank URL gives the local cache manager, and any other URL
 * gives a remote proxy.
 */
public class RMICacheMonitorFactory {

    public static void main(String[] args) throws Exception {
        CacheMonitor cache = getInstance("rmi://localhost:7777/qh");
        String[] list = cache.getTypes();
        for (int i = 0; i < list.length; i++) {
            System.out.println(list[i]);
        }
    }

    /**
     * Returns a remote cache monitor for the given RMI URL, or the local cache manager when no URL is given.
     */
    public static CacheMonitor getInstance(String rmiUrl) {
        if (rmiUrl == null || rmiUrl.trim().length() == 0) {
            return (CacheMonitor) ServiceManager.getCacheManager();
        }
        // A new RMICacheMonitor is created on each call. Whether the connection itself is reused
        // depends on RMIClientManager.
        AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);
        return new RMICacheMonitor(rmiConn);
    }

}

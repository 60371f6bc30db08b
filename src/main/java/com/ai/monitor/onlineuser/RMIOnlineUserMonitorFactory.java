/*
 * Reads and ends user sessions either in this process, when the JMX URL is null or blank, or on a
 * remote server through the user-manager MBean over RMI. Only the logout path first checks that
 * the remote server is online.
 */
package com.ai.monitor.onlineuser;

import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;

import javax.management.ObjectName;

public class RMIOnlineUserMonitorFactory
{

    public RMIOnlineUserMonitorFactory()
    {
    }

    public static UserInfoInterface[] getOnlineUsers(String rmiUrl) throws Exception
    {
        if (rmiUrl == null || rmiUrl.trim().length() == 0)
        {
            return UserManagerFactory.getOnlineUsers();
        }

        AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);

        ObjectName mbeanName = new ObjectName(UserManagerFactory.S_MBEAN_NAME);

        return (UserInfoInterface[]) rmiConn.invoke(mbeanName, "getOnlineUsers", null, null);

    }//getOnlineUsers

    public static void forceLogoutUser(String rmiUrl, String serialID) throws Exception
    {
        if (rmiUrl == null || rmiUrl.trim().length() == 0)
        {
            UserManagerFactory.forceLogoutUser(serialID);
        }
        else
        {
            // An unknown URL ends in IllegalArgumentException before any remote call is made.
            checkOnlineServer(rmiUrl);

            AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);

            ObjectName mbeanName = new ObjectName(UserManagerFactory.S_MBEAN_NAME);

            rmiConn.invoke(mbeanName, "forceLogoutUser", new Object[]
                { serialID }, null);
        }
    }//forceLogoutUser

    private static void checkOnlineServer(String rmiUrl) throws Exception
    {
        AppframeServeItem[] servers = RMIClientManager.getOnlineServers();
        // Exact string match against the online servers; a null list counts as empty, so the URL
        // is rejected.
        for (int i = 0; servers != null && i < servers.length; i++)
        {
            if (rmiUrl.equals(servers[i].getJmxRmlUrl()))
                return;
        }
        throw new IllegalArgumentException("Unknown server: " + rmiUrl);
    }//checkOnlineServer

}

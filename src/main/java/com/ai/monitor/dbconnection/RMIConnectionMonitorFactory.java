/*
 * Lists and force-closes database connections either in this process, when the JMX URL is blank,
 * or on a remote server through the connection MBean over RMI. getUnColoseDBConnList turns each
 * open-connection item into a grid row with ID, start date and address. killConnection confirms
 * the target server is online before invoking it remotely.
 */
package com.ai.monitor.dbconnection;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.MonitorItem;
import com.ai.appframe2.transaction.dbconnmanager.DBConnection;
import com.ai.appframe2.transaction.dbconnmanager.DBConnectionMBean;
import com.ai.appframe2.util.StringUtils;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;

import java.rmi.RemoteException;

import javax.management.ObjectName;

public class RMIConnectionMonitorFactory
{
    public static String[] killConnection(String rmiUrl, String connList, boolean bCloseTransitionConn)
            throws Exception, RemoteException
    {
        // 分割成ID数组

        String[] onlineConn = StringUtils.splitString(connList, ";");

        // 如果参数为空，则返回空的数组
        if (onlineConn == null)
            return new String[0];

        String[] result = (String[]) null;

        // A null or blank URL means this process, so no online check applies.
        if (rmiUrl == null || rmiUrl.trim().length() == 0)
        {
            result = DBConnectionMBean.forceCloseConnection(onlineConn, bCloseTransitionConn);
        }
        else
        {
            // Rejects a URL that is not one of the online servers before any remote call is made.
            checkOnlineServer(rmiUrl);

            AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);

            ObjectName mbeanName = new ObjectName(DBConnectionMBean.S_MBEAN_NAME);

            // The ID array and the flag go in as the MBean operation's two arguments; the returned
            // String array is handed back unchanged.
            result = (String[]) rmiConn.invoke(mbeanName, "forceCloseConnection", new Object[]
                { onlineConn, new Boolean(bCloseTransitionConn) }, null);
        }

        return result;
    }//killConnection

    private static void checkOnlineServer(String rmiUrl) throws Exception
    {
        AppframeServeItem[] servers = RMIClientManager.getOnlineServers();
        // Matching is exact string equality; a null server list counts as empty, so every URL is
        // then rejected with IllegalArgumentException.
        for (int i = 0; servers != null && i < servers.length; i++)
        {
            if (rmiUrl.equals(servers[i].getJmxRmlUrl()))
                return;
        }
        throw new IllegalArgumentException("Unknown server: " + rmiUrl);
    }//checkOnlineServer

    public static DataContainerInterface[] getUnColoseDBConnList(String rmiUrl)
            throws Exception, RemoteException
    {

        MonitorItem[] items = (MonitorItem[]) null;

        // Unlike killConnection, reading does not check that the server is online.
        if (rmiUrl == null || rmiUrl.trim().length() == 0)
        {
            items = DBConnection.getOpenConnection();
        }
        else
        {
            AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);

            ObjectName mbeanName = new ObjectName(DBConnectionMBean.S_MBEAN_NAME);

            items = (MonitorItem[]) rmiConn.invoke(mbeanName, "getOpenConnection", null, null);
        }

        // A null result becomes an empty array so the caller can concatenate it without a null
        // check.
        if (items == null)
            return new DataContainer[0];

        DataContainer[] dcs = new DataContainer[items.length];

        for (int i = 0; i < items.length; i++)
        {
            DataContainer dataContainer = new DataContainer();
            dataContainer.set("ID", items[i].m_statement);
            java.util.Date date = new java.util.Date();

            // m_startTime is read as milliseconds since the epoch and formatted in the JVM's
            // default time zone; for example, 0 gives "1970-01-01 00:00:00" under UTC.
            date.setTime(items[i].m_startTime);

            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dataContainer.set("Start_Date", formatter.format(date));
            dataContainer.set("Subtense_Addr", items[i].m_addr);
            dcs[i] = dataContainer;
        }

        return dcs;
    }//getUnColoseDBConnList
}

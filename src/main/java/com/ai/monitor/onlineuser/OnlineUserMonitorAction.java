/*
 * Serves a grid of logged-in users collected from one server, all servers or the local server, and
 * forces selected users to log out. init chooses servers from the rmiurl parameter and fetches
 * each server's users through RMIOnlineUserMonitorFactory. It appends one row per user, tagged
 * with that server's name and JMX URL, to SysOnlinUserLst, which getGridData and count read
 * afterwards. forceLogoutUser acts on the one server named in rmiurl, while allForceLogoutUser
 * routes each serial ID to the server written beside it in the body.
 */
package com.ai.monitor.onlineuser;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;

import java.util.ArrayList;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OnlineUserMonitorAction extends BaseAction implements DBGridDataModelInterface
{

    /**
     * Rows from the last init; a new list on each call and null before init runs, so count and
     * getGridData need init first.
     */
    ArrayList SysOnlinUserLst = null;

    public OnlineUserMonitorAction()
    {
    }//OnlineUserMonitorAction

    public void init(ServletRequest request, DBGFInterface dbgfinterface)
            throws Exception
    {
        String rmiUrl = HttpUtil.getParameter(request, "rmiurl");

        AppframeServeItem[] allservers = RMIClientManager.getOnlineServers();
        AppframeServeItem[] servers = new AppframeServeItem[0];
        // Same selection as the connection grid: null or "ALL" means every online server, empty
        // means local, and otherwise only the exact URL match is used, or no server if none
        // matches.
        if (rmiUrl == null || "ALL".equals(rmiUrl))
        {
            servers = allservers;
        }
        else
        {
            if (!"".equals(rmiUrl))
            {
                for (int i = 0; i < allservers.length; i++)
                {
                    if (rmiUrl.equals(allservers[i].getJmxRmlUrl()))
                        servers = new AppframeServeItem[]
                                { allservers[i] };
                }
            }
            else
            {
                AppframeServeItem localserver = new AppframeServeItem();
                localserver.setHostName("localhost");
                localserver.setJmxRmlUrl("");
                servers = new AppframeServeItem[]
                        { localserver };
            }
        }

        SysOnlinUserLst = new ArrayList();

        for (int n = 0; n < servers.length; n++)
        {
            try
            {
                UserInfoInterface[] users = RMIOnlineUserMonitorFactory.getOnlineUsers(servers[n].getJmxRmlUrl());

                for (int i = 0; users != null && i < users.length; i++)
                {
                    DataContainer dataContainer = new DataContainer();
                    // Each row keeps its server's name and URL so it can be routed back to the
                    // server it came from.
                    dataContainer.set("SysConsoleElmnt_SERVERID", servers[n].getName());
                    dataContainer.set("SysConsoleElmnt_RMIURL", servers[n].getJmxRmlUrl());
                    dataContainer.set("IP", users[i].getIP());
                    dataContainer.set("CODE", users[i].getCode());
                    dataContainer.set("NAME", users[i].getName());
                    dataContainer.set("ORGNAME", users[i].getOrgName());
                    dataContainer.set("LOGINTIME", users[i].getLoginTime());
                    dataContainer.set("SESSIONID", users[i].getSessionID());
                    dataContainer.set("SERIALID", users[i].getSerialID());
                    SysOnlinUserLst.add(dataContainer);
                }

            }
            catch (Exception e)
            {
                // One server's failure is printed and skipped so the other servers still fill the
                // grid.
                System.out.println(e);
            }
        }

    }//init

    public Object getGridData(int startRowIndex, int endRowIndex) throws Exception
    {
        // Ignores the requested range and returns every row as a DataContainer array.
        return SysOnlinUserLst.toArray(new DataContainer[0]);

    }//getGridData

    public int count() throws Exception
    {
        return SysOnlinUserLst.size();
    }//count

    public void forceLogoutUser(HttpServletRequest svletrequest, HttpServletResponse svltresponse)
            throws Exception
    {
        String rmiUrl = HttpUtil.getParameter(svletrequest, "rmiurl");

        String userList = HttpUtil.getStringFromBufferedReader(svletrequest);

        // The body holds semicolon-separated serial IDs, all for the server in rmiurl; empty
        // pieces, such as from a trailing semicolon, are skipped.
        String[] serialId = userList.split(";");

        for (int i = 0; i < serialId.length; i++)
        {
            if (!serialId[i].equals(""))
            {
                RMIOnlineUserMonitorFactory.forceLogoutUser(rmiUrl, serialId[i]);
            }
        }

    }//forceLogoutUser

    public void allForceLogoutUser(HttpServletRequest svltrequest, HttpServletResponse svltresponse)
            throws Exception
    {
        String userList = HttpUtil.getStringFromBufferedReader(svltrequest);

        // 每项格式为 "serialId;rmiUrl"，多项以逗号分隔
        String[] serialId = userList.split(",");

        for (int i = 0; i < serialId.length; i++)
        {

            if (!serialId[i].equals(""))
            {
                String[] rmiUrlAndSerialId = serialId[i].split(";", -1);
                // Index 0 is the serial ID and index 1 the URL; the -1 limit keeps an empty URL,
                // so "42;" logs out serial 42 in this process.
                RMIOnlineUserMonitorFactory.forceLogoutUser(rmiUrlAndSerialId[1], rmiUrlAndSerialId[0]);
            }

        }
    }//allForceLogoutUser

}

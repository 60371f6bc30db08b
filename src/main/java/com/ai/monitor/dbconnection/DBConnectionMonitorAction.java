/*
 * Serves a grid of database connections that were opened and not yet closed, gathered from one
 * server, all servers or the local server, and lets the page force selected connections closed.
 * init picks the servers from the rmiurl parameter, asks RMIConnectionMonitorFactory for each
 * server's rows and stores them in dcs. getGridData and count then read dcs, so init must run
 * before either of them. The two kill methods read connection IDs from the request body and pass
 * them to the same factory, with killTranConn equal to "true" (any case) passed as its
 * bCloseTransitionConn flag.
 */
package com.ai.monitor.dbconnection;

import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DBConnectionMonitorAction extends BaseAction implements DBGridDataModelInterface
{

    public DBConnectionMonitorAction()
    {
    }

    /**
     * Rows from the last init call; null until init runs, and replaced rather than appended to on
     * each call.
     */
    DataContainerInterface[] dcs = null;

    public void init(ServletRequest svletrequest, DBGFInterface dbgfinterface)
            throws Exception
    {
        String rmiUrl = svletrequest.getParameter("rmiurl");

        AppframeServeItem[] allservers = RMIClientManager.getOnlineServers();
        AppframeServeItem[] servers = new AppframeServeItem[0];
        // A missing parameter or "ALL" selects every online server. An empty string selects the
        // local server. Any other value selects the online server whose JMX URL matches exactly,
        // or none at all, which leaves the grid empty.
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
                // The empty URL is what makes the factory read connections in this process instead
                // of over RMI.
                AppframeServeItem localserver = new AppframeServeItem();
                localserver.setHostName("localhost");
                localserver.setJmxRmlUrl("");
                servers = new AppframeServeItem[]
                        { localserver };
            }
        }

        dcs = new DataContainerInterface[0];

        for (int n = 0; n < servers.length; n++)
        {
            try
            {
                DataContainerInterface[] tmp = RMIConnectionMonitorFactory.getUnColoseDBConnList(servers[n].getJmxRmlUrl());

                DataContainerInterface[] olddcs = dcs;

                // Grows the array by this server's rows: with 3 rows already held and 2 new ones,
                // the new array has 5, with the old rows at 0-2 and the new at 3-4.
                dcs = new DataContainerInterface[dcs.length + tmp.length];

                System.arraycopy(olddcs, 0, dcs, 0, olddcs.length);
                System.arraycopy(tmp, 0, dcs, olddcs.length, tmp.length);
            }
            catch (Exception e)
            {
                // A failure from one server is logged and skipped; rows from the other servers are
                // still loaded.
                System.out.println(e);
            }
        }
    }//init

    public Object getGridData(int startRowIndex, int endRowIndex)
            throws Exception
    {
        // Ignores the requested row range and returns every row; the rows carry no server URL, so
        // a kill from this grid takes its server from rmiurl.
        return dcs;
    }//getGridData

    public int count()
            throws Exception
    {
        return dcs.length;
    }//count

    public void killConnection(HttpServletRequest svltrequest, HttpServletResponse svltresponse)
            throws Exception
    {
        String rmiUrl = svltrequest.getParameter("rmiurl");

        String killTranConn = HttpUtil.getParameter(svltrequest, "killTranConn");

        // The body is the ID list for the one server in rmiurl; the factory splits it on
        // semicolons, and a blank rmiurl closes connections in this process.
        String conList = HttpUtil.getStringFromBufferedReader(svltrequest);

        if ("true".equalsIgnoreCase(killTranConn))
        {
            RMIConnectionMonitorFactory.killConnection(rmiUrl, conList, true);
        }
        else
        {
            RMIConnectionMonitorFactory.killConnection(rmiUrl, conList, false);
        }
    }//killConnection

    public void allKillConnection(HttpServletRequest svletrequest, HttpServletResponse svltresponse)
            throws Exception
    {
        String killTranConn = HttpUtil.getParameter(svletrequest, "killTranConn");

        String conList = HttpUtil.getStringFromBufferedReader(svletrequest);

        // 每项格式为 "连接ID;rmiUrl"，多项以逗号分隔
        String[] conns = conList.split(",");
        // Empty items, such as after a trailing comma, are skipped; an exception from any item
        // propagates and leaves later items unprocessed.
        for (int i = 0; i < conns.length; i++)
        {
            if (!"".equals(conns[i]))
            {
                // The -1 limit keeps a trailing empty URL, so "17;" gives ID "17" and URL "", and
                // that connection is closed locally; without the limit, index 1 would not exist.
                String[] connAndrmi = conns[i].split(";", -1);

                if ("true".equalsIgnoreCase(killTranConn))
                {
                    RMIConnectionMonitorFactory.killConnection(connAndrmi[1], connAndrmi[0], true);
                }
                else
                {
                    RMIConnectionMonitorFactory.killConnection(connAndrmi[1], connAndrmi[0], false);
                }

            }

        }

    }//allKillConnection

}

/*
 * Builds a grid of open transactions gathered from one, several or all online servers, and passes
 * rollback requests on to the server named in the request. init must run before getGridData or
 * count, because it fills the dcs array they read. Rollback URLs are checked against the online
 * server list, so only listed servers or the local MBean are addressed.
 */
package com.ai.monitor.transaction;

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

public class TransactionMonitorAction extends BaseAction 
implements DBGridDataModelInterface
{
	DataContainerInterface[] dcs = null;
	public void init(ServletRequest request, DBGFInterface dbgf)
    throws Exception
    {
		String rmiUrl = HttpUtil.getParameter(request,"rmiurl");
		AppframeServeItem allservers[] = RMIClientManager.getOnlineServers();
		AppframeServeItem servers[] = new AppframeServeItem[0];
		// Null or "ALL" takes every online server, an empty string means the local MBean through a
		// placeholder with a blank URL, and any other value keeps only the server with that URL,
		// or none if nothing matches.
		if (rmiUrl == null || "ALL".equals(rmiUrl))
			servers = allservers;
		else if (!("".equals(rmiUrl)))
		{
			for (int i = 0; i < allservers.length; i++)
			{
				if (rmiUrl.equals(allservers[i].getJmxRmlUrl()))
					servers = new AppframeServeItem[]{allservers[i]};
			}
		}else{
			AppframeServeItem localserver = new AppframeServeItem();
    		localserver.setHostName("localhost");
    		localserver.setJmxRmlUrl("");
			servers = new AppframeServeItem[]{localserver};
		}
		
		// Rows are appended by growing the array for each server; for example, 3 rows then 2 rows
		// gives 5, with the second server's rows from index 3 on. A server that throws is printed
		// and skipped, so the grid still shows the other servers' rows.
		dcs = new DataContainerInterface[0];
		for (int n = 0; n < servers.length; n++)
		{
			try{
			DataContainerInterface tmp[] = 
				RMITransactionMonitorFactory.getOpenTransaction(servers[n].getJmxRmlUrl());
			DataContainerInterface olddcs[] = dcs;
			dcs = new DataContainerInterface[dcs.length + tmp.length];
			System.arraycopy(olddcs, 0, dcs, 0, olddcs.length);
			System.arraycopy(tmp, 0, dcs, olddcs.length, tmp.length);
			}catch(Exception e){
				System.out.println(e);
			}			
		}		
		
    }
	public Object getGridData(int startRowIndex, int endRowIndex)
    throws Exception
    {
    	// The row bounds are ignored and the grid always receives every row.
    	return dcs;
    }
	public int count()
    throws Exception
    {
		return dcs.length;
	}
	
	public void rollBackTransaction(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String rmiUrl = HttpUtil.getParameter(request,"rmiurl");
		String conList = HttpUtil.getStringFromBufferedReader(request);
		RMITransactionMonitorFactory.forceRollbackTransaction(checkRmiUrl(rmiUrl),conList);
	}
	public void allRollBackTransaction(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String conList = HttpUtil.getStringFromBufferedReader(request);
		// The body is a comma-separated list of connection;rmiurl pairs, and entries left empty by
		// doubled commas are skipped.
		String[] conns=conList.split(",");
		for (int i=0; i<conns.length; i++){
			if(!"".equals(conns[i])){
				// The -1 limit keeps a trailing empty URL, so an entry like "c1;" still has a
				// second part and targets the local MBean.
				String[] connAndrmi=conns[i].split(";", -1);
				RMITransactionMonitorFactory.forceRollbackTransaction(checkRmiUrl(connAndrmi[1]),connAndrmi[0]);	
			}
		}
	}
	/**
	 * A null or blank URL passes through unchanged and means a local call; any other URL must
	 * equal an online server's URL, or IllegalArgumentException is thrown.
	 */
	private static String checkRmiUrl(String rmiUrl) throws Exception {
		if (rmiUrl == null || rmiUrl.trim().length() == 0)
			return rmiUrl;
		AppframeServeItem allservers[] = RMIClientManager.getOnlineServers();
		if (allservers != null) {
			for (int i = 0; i < allservers.length; i++) {
				if (rmiUrl.equals(allservers[i].getJmxRmlUrl()))
					return rmiUrl;
			}
		}
		throw new IllegalArgumentException("Unknown rmiurl: " + rmiUrl);
	}
}

/*
 * Lists the scheduled queues found on application servers reached through JMX RMI URLs, and starts
 * or stops those queues. init picks the target servers from the rmiurl request parameter, fetches
 * each server's queues and fills queueList with one DataContainer row per queue. count and
 * getGridData then serve that list to a grid, so init must run before them. startQueue and
 * stopQueue read a comma-separated request body of queue;server entries, check each server against
 * the online list, and invoke the matching schedule operation on that queue.
 */
package com.ai.monitor.queue;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.queue.IQueue;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;
import com.ai.monitor.RMIQueueFactory;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class QueueMonitorAction extends BaseAction implements DBGridDataModelInterface{

	/**
	 * Shared by init (which clears and fills it) and by count and getGridData (which read it), so
	 * it holds only the rows from the latest init call.
	 */
	private List queueList = new ArrayList();

	/**
	 * 返回已查询到的队列数目
	 * 
	 * @return
	 * @throws Exception
	 */
	public int count() throws Exception {
		return queueList.size();
	}

	/**
	 * 返回已查询到的全部队列信息
	 * 
	 * @param pStartIndex
	 * @param pEndIndex
	 * @return
	 * @throws Exception
	 */
	public Object getGridData(int pStartIndex,int pEndIndex) throws Exception{
		return queueList.toArray(new DataContainer[queueList.size()]);
	}

	/**
	 * 根据rmiurl参数查询服务器中的队列信息
	 * 
	 * @param request
	 * @param pInterface
	 * @throws Exception
	 */
	public void init(ServletRequest request, DBGFInterface pInterface)
			throws Exception {
		queueList.clear();
		String rmiUrl = request.getParameter("rmiurl");
		AppframeServeItem [] allservers = RMIClientManager.getOnlineServers();
		// Starts empty, so an rmiurl that matches no online server leaves the loop below with
		// nothing to query and the grid empty.
		AppframeServeItem [] servers = new AppframeServeItem[0];
		if(rmiUrl == null || "ALL".equals(rmiUrl)){//查询所有的服务器中的队列信息
			servers = allservers;
		}else if("".equals(rmiUrl)){//查询本地的队列信息
			// An empty rmiurl builds a stand-alone local entry with an empty URL instead of
			// looking one up in the online list.
			AppframeServeItem localserver = new AppframeServeItem();
			localserver.setHostName("localhost");
			localserver.setJmxRmlUrl("");
			servers = new AppframeServeItem[]{localserver};
		}else{//查询指定的服务器中的队列信息
			for(int i = 0;i < allservers.length;i++){
				if(rmiUrl.equals(allservers[i].getJmxRmlUrl())){
					// If several online servers share the URL, the last match is the one kept.
					servers = new AppframeServeItem[]{allservers[i]};
				}
			}
		}
		
		for(int i = 0;i < servers.length;i++){
			try{
				// Each server is queried separately, so a failure here is caught below and only
				// that server's queues are missing from the result.
				IQueue [] queues = RMIQueueFactory.getInstances(servers[i].getJmxRmlUrl());
				for(int j = 0;j < queues.length;j++){
						DataContainer dc = new DataContainer();
						dc.set("SysConsoleElmnt_SERVERID", servers[i].getName());
						dc.set("SysConsoleElmnt_RMIURL", servers[i].getJmxRmlUrl());
						dc.set("QueueId",queues[j].getBeanName());
						dc.set("ScheduleServerId",queues[j].getScheduleServerId());
						dc.set("TaskTypeName",queues[j].getTaskTypeName());
						dc.set("StartTime",queues[j].getStartTime());
						dc.set("ScheduleInfo",queues[j].getScheduleInfo());
						// Numeric queue settings are stored as strings.
						dc.set("DealThreadNum", String.valueOf(queues[j].getDealThreadNum()));
						dc.set("EachFetchNum", String.valueOf(queues[j].getEachFetchNum()));
						dc.set("ExecuteNum",String.valueOf( queues[j].getExecuteNum()));
						dc.set("SleepTime",String.valueOf( queues[j].getSleepTime()));
						dc.set("ScheduleState",queues[j].getScheduleState());
						dc.set("Trace",String.valueOf( queues[j].getTrace()));
						dc.set("ImplmentClassName",queues[j].getImplmentClassName());
						queueList.add(dc);
				}
			}catch(Exception e){
				System.out.println(e);
			}
		}		
	}
	private static boolean isKnownServer(String rmiUrl) throws Exception{
		// The empty URL is the local entry that init uses, so it is accepted without checking the
		// online list.
		if("".equals(rmiUrl)){//本地服务器
			return true;
		}
		AppframeServeItem [] allservers = RMIClientManager.getOnlineServers();
		if(allservers == null){
			return false;
		}
		for(int i = 0;i < allservers.length;i++){
			if(rmiUrl.equals(allservers[i].getJmxRmlUrl())){
				return true;
			}
		}
		return false;
	}
	public void startQueue(HttpServletRequest request,HttpServletResponse response) throws Exception{
		String queuesStr = HttpUtil.getStringFromBufferedReader(request);
		// For the body "q1;url1,q2;", split gives "q1;url1" and "q2;", and any trailing empty
		// entries are dropped.
		String [] queues = queuesStr.split(",");
		for(int i = 0;i < queues.length;i++){
			if("".equals(queues[i])){
				continue;
			}
			// The -1 limit keeps a trailing empty field, so "q2;" yields the bean name "q2" and
			// the server "" (local). An entry without ';' has no second element, and indexing it
			// throws.
			String [] queueInfo = queues[i].split(";", -1);
			// Entries are handled in order, so queues listed before an unknown server have already
			// been started when the exception stops the rest.
			if(!isKnownServer(queueInfo[1])){
				throw new IllegalArgumentException("Unknown server: " + queueInfo[1]);
			}
			RMIClientManager.invokeMBean(queueInfo[1],queueInfo[0], "startSchedule",null,null);
		}
	}
	public void stopQueue(HttpServletRequest request,HttpServletResponse response) throws Exception{
		String queuesStr = HttpUtil.getStringFromBufferedReader(request);
		String [] queues = queuesStr.split(",");
		for(int i = 0;i < queues.length;i++){
			if("".equals(queues[i])){
				continue;
			}
			String [] queueInfo = queues[i].split(";", -1);
			// The same check as in startQueue: queues listed earlier are already stopped when an
			// unknown server aborts the loop.
			if(!isKnownServer(queueInfo[1])){
				throw new IllegalArgumentException("Unknown server: " + queueInfo[1]);
			}
			RMIClientManager.invokeMBean(queueInfo[1],queueInfo[0], "stopSchedule",null,null);
		}
	}
}

/*
 * Supplies the monitoring pages with tree data about servers, queue schedules, collected
 * statistics and log levels. Server and schedule lists come from the server-info XML, with a fixed
 * localhost entry first. Queue details are read over RMI from a remote MBean server, flattened
 * into beans linked by id and parentId, and then reordered by SortTreeNode. The statistics tree
 * loads one level at a time: each node carries a child node type and a query string that comes
 * back in qryMap on expansion, and getStatInfo or getStatOppInfo uses it to pick the next level.
 * Queue commands are passed on to RMIClientManager.invokeMBean, and the class keeps no instance
 * state.
 */
package com.ai.monitor.server.impl;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.LogLevelSetter;
import com.ai.appframe2.queue.IQueue;
import com.ai.appframe2.queue.Queue;
import com.ai.appframe2.util.SortTreeNode;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.util.tree.ITreeNodeValue;
import com.ai.appframe2.util.tree.impl.TreeNodeBean;
import com.ai.appframe2.web.datamodel.CommonTreeModel;
import com.ai.monitor.RMIClientManager;
import com.ai.monitor.RMIQueueFactory;
import com.ai.monitor.server.interfaces.IServerMonitor;
import com.ai.monitor.stat.db.AppframeStatInfoDB;
import com.ai.monitor.stat.db.IAppframeStatValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectName;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class ServerMonitorImpl implements IServerMonitor {
	private static final Log log = Util.getLogger(ServerMonitorImpl.class);

	public static final String MB_NAME_WORKFLOW = "Appframe:name=workflow";

	/**
	 * JMX object name of the queue manager MBean, whose attributes getQueueScheduleInfo lists and
	 * on which createNewQueue is invoked.
	 */
	public static final String MB_NAME_QUEUE = "Appframe:name=QueueManager";
	
	/**
	 * Key in qryMap whose value selects which statistics level to build; a blank or missing value
	 * means the top level of server ids.
	 */
	private static final String QRY_TYPE = "qryType";
	
	/**
	 * The qryType values below match the "qryType=" strings the builders put into child node
	 * params, so a value and its matching literal must stay identical.
	 */
	private static final String QRY_TYPE_STATTYPE = "statType";
	
	private static final String QRY_TYPE_STATNAME = "statName";
	
	private static final String QRY_TYPE_PARENT = "parent";
	
	private static final String QRY_TYPE_CHILD = "child";
	
	/**
	 * Child node type for nodes of the tree that getStatInfo and getStatChild build;
	 * STAT_OPP_NODE_TYPE plays the same role for getStatOppInfo and getStatParent, so each tree
	 * keeps one node type on every level.
	 */
	private static final String STAT_NODE_TYPE = "3101";
	
	private static final String STAT_OPP_NODE_TYPE = "3102";
	
	@Override
	public ITreeNodeValue[] getServerUrlInfo(HashMap map) throws Exception {
		// This value is replaced on every path, so the method never returns an empty array.
		ITreeNodeValue[] nodeValues = new TreeNodeBean[0];

		ITreeNodeValue localNode = new TreeNodeBean();
		localNode.setNodeId("1");
		localNode.setNodeName("localhost");
		// Set before the try, so the local node keeps its URL on every fallback path; an exception
		// from getJmxHttpUrl itself is outside the try and propagates to the caller.
		localNode.setWebUrl(MBeanManager.getInstance().getJmxHttpUrl());
		try{
			// 取得server配置信息
			InputStream in = AIRootConfig.getServerInfo();
			if (in == null) {
				nodeValues = new TreeNodeBean[1];
				nodeValues[0] = localNode;
				return nodeValues;
			}

			Element root = XmlUtil.parseXml(in);

			List l = root.elements("server");

			List tmp = new ArrayList();
			for (int i = 0; i < l.size(); i++) {
				Element e = (Element) l.get(i);
				String server = e.attributeValue("servername");
				String httpUrl = e.attributeValue("httpurl");
				// Skipped entries add nothing to tmp, so the result array has no null gaps.
				if (StringUtils.isBlank(server) || StringUtils.isBlank(httpUrl))
					continue;

				String[] url = new String[2];
				url[0] = server;
				url[1] = httpUrl;
				
				tmp.add(url);
			}
			
			// One extra slot, because index 0 is reserved for the localhost node.
			nodeValues = new TreeNodeBean[tmp.size()+1];
			nodeValues[0] = localNode;
			// Each element of tmp is a two-item array holding the name and the URL, so the cast
			// yields rows of name and URL.
			String[][] array = (String[][]) tmp.toArray(new String[0][]);
			for (int i=0; i<tmp.size();i++){
				// A server node's id is its position in the result array; the first configured
				// server is at position 1.
				int index = i+1;
				nodeValues[index] = new TreeNodeBean();
				nodeValues[index].setNodeId(String.valueOf(index));
				nodeValues[index].setNodeName(array[i][0]);
				nodeValues[index].setWebUrl(array[i][1]);
			}
		}catch(Exception e){
			nodeValues = new TreeNodeBean[1];
			nodeValues[0] = localNode;
			log.error(e.getMessage(),e);
		}
		return nodeValues;
	}
	
	@Override
	public ITreeNodeValue[] getScheduleUrlInfo(HashMap map) throws Exception {
		ITreeNodeValue[] nodeValues = new TreeNodeBean[0];

		ITreeNodeValue localNode = new TreeNodeBean();
		localNode.setNodeId("1");
		localNode.setNodeName("localhost");
		// The local node passes an empty rmiurl value to the schedule page.
		localNode.setWebUrl("/monitor/server/ScheduleInfo.jsp?rmiurl=");
		try{
			// 取得server配置信息
			InputStream in = AIRootConfig.getServerInfo();
			if (in == null) {
				nodeValues = new TreeNodeBean[1];
				nodeValues[0] = localNode;
				return nodeValues;
			}

			Element root = XmlUtil.parseXml(in);

			List l = root.elements("server");

			List tmp = new ArrayList();
			for (int i = 0; i < l.size(); i++) {
				Element e = (Element) l.get(i);
				String server = e.attributeValue("servername");
				String rmiUrl = e.attributeValue("rmiurl");
				if (StringUtils.isBlank(server) || StringUtils.isBlank(rmiUrl))
					continue;

				String[] url = new String[2];
				url[0] = server;
				url[1] = rmiUrl;
				
				tmp.add(url);
			}
			
			nodeValues = new TreeNodeBean[tmp.size()+1];
			nodeValues[0] = localNode;
			String[][] array = (String[][]) tmp.toArray(new String[0][]);
			for (int i=0; i<tmp.size();i++){
				int index = i+1;
				nodeValues[index] = new TreeNodeBean();
				nodeValues[index].setNodeId(String.valueOf(index));
				nodeValues[index].setNodeName(array[i][0]);
				nodeValues[index].setWebUrl("/monitor/server/ScheduleInfo.jsp?rmiurl="+array[i][1]);
			}
		}catch(Exception e){
			nodeValues = new TreeNodeBean[1];
			nodeValues[0] = localNode;
			log.error(e.getMessage(),e);
		}
		return nodeValues;
	}

	@Override
	public ServerInfoBean[] getQueueScheduleInfo(String rmiUrl) throws Exception {
		MBeanInfo queueManager = RMIClientManager.getMBeanInfo(rmiUrl,MB_NAME_QUEUE);
		if( queueManager==null ) return new ServerInfoBean[0];
		
		// 取queue basic info
		MBeanAttributeInfo[] attrs = queueManager.getAttributes();
		// 取queues bean
		IQueue[] queues = RMIQueueFactory.getInstances(rmiUrl);
		
		// Sixteen slots per queue: the queue node at seq 0 plus the 15 property rows added by the
		// seq++ blocks below. This number must match the count of those blocks, or indexing runs
		// past the array or leaves null slots.
		int items = 16;
		// For example, 3 attributes and 2 queues give 1 + 3 + 2*16 = 36 beans.
		ServerInfoBean[] beans = new ServerInfoBean[1+attrs.length+queues.length*items];
		
		// The root bean's parentId of 0 makes it the top of the tree.
		long rootId = 0L;
		// push root
		beans[0] = new ServerInfoBean();
		beans[0].setName("queue");
		beans[0].setType("");
		beans[0].setAccess("");
		beans[0].setQueueId("");
		beans[0].setId(1);
		beans[0].setParentId(rootId);
		// push basic info
		for( int i=0; i<attrs.length; i++ ){
			beans[i+1] = new ServerInfoBean();
			
			beans[i+1].setName(attrs[i].getDescription());
			beans[i+1].setType(attrs[i].getType());
			// get it's value
			beans[i+1].setValue(String.valueOf(RMIClientManager.getAttribute(rmiUrl, MB_NAME_QUEUE, attrs[i].getName())));
			beans[i+1].setQueueId("");
			beans[i+1].setAccess("");
			beans[i+1].setId(2+i);
			beans[i+1].setParentId(1);
		}
		
		// push queues info 
		rootId = 1;
		
		long childId;		// id base ( parent )
		long id;
		int seq;		// second index = child + seq
		
		int index;		// the first index = 1( root ) + attrs.length + i*items
		
		String queueId;
		StringBuffer sb = null;
		
		for( int i=0; i<queues.length; i++ ){
			// Worked example with 3 attributes and i=1: index = 1+3+16 = 20, id = 1+2+3 = 6,
			// childId = 600, so the queue's rows get ids 601 to 615 and parentId 6. Queue ids
			// continue straight after the attribute ids 2 to 4.
			index = 1 + attrs.length + i*items;
			id = i+2+attrs.length;
			childId = id*100;
			
			seq = 0;
			
			// The bean name serves as the displayed queue name, as the argument of the page
			// buttons and as the beanName later passed to startQueue, stopQueue and reset.
			queueId = queues[i].getBeanName();
			
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(queueId);
			
			// 添加 reset 及 stop/start schedule 按钮
			sb = new StringBuffer();
			
			String modifyMsg = AppframeLocaleFactory.getResource("com.ai.monitor.server.modify_monitor", new String[]{"  "});
			sb.append("<input type=\"button\" value=\"").append(modifyMsg).append("\" class=\"AIButtonClass\" onClick=\"reset('").append(queueId).append("')\"/>&nbsp;&nbsp");
			
			String startMsg = Queue.scheduleStateStart;
			
			// A queue whose state equals Queue.scheduleStateStart gets a stop button; any other
			// state gets a start button, and startMsg is reused for that label.
			if (queues[i].getScheduleState().equals(startMsg)){
				String stopMsg = AppframeLocaleFactory.getResource("com.ai.monitor.server.stop_monitor", new String[]{"  "});
				sb.append("<input type=\"button\" value=\"").append(stopMsg).append("\" class=\"AIButtonClass\" onClick=\"stop('").append(queueId).append("')\"/>");
			}else{
				startMsg = AppframeLocaleFactory.getResource("com.ai.monitor.server.start_monitor", new String[]{"  "});
				sb.append("<input type=\"button\" value=\"").append(startMsg).append("\" class=\"AIButtonClass\" onClick=\"startSchedule('").append(queueId).append("')\"/>");
			}
			// These labels are the same for every queue but are looked up again on each pass of
			// the loop.
			String queueName        = AppframeLocaleFactory.getResource("com.ai.monitor.server.queue_name");
			String taskType         = AppframeLocaleFactory.getResource("com.ai.monitor.server.task_type");
			String queueDesc        = AppframeLocaleFactory.getResource("com.ai.monitor.server.queue_desc");
			String noFlag           = AppframeLocaleFactory.getResource("com.ai.monitor.server.no_flag");
			// Rows marked with yesFlag also get a setMethod naming the queue setter that reset can
			// invoke; rows marked with noFlag have no setter.
			String yesFlag          = ACCESS_YES_FLAG;
			String startTime        = AppframeLocaleFactory.getResource("com.ai.monitor.server.start_time");
			String handleInfo       = AppframeLocaleFactory.getResource("com.ai.monitor.server.handle_info");
			String threadCount      = AppframeLocaleFactory.getResource("com.ai.monitor.server.thread_count");
			String fetchNumber      = AppframeLocaleFactory.getResource("com.ai.monitor.server.fetch_number");
			String handleNum        = AppframeLocaleFactory.getResource("com.ai.monitor.server.handle_num");
			String idleTime         = AppframeLocaleFactory.getResource("com.ai.monitor.server.idle_time");
			String scheduleStat     = AppframeLocaleFactory.getResource("com.ai.monitor.server.schedule_stat");
			String isPrint          = AppframeLocaleFactory.getResource("com.ai.monitor.server.is_print");
			String centerCode       = AppframeLocaleFactory.getResource("com.ai.monitor.server.center_code");
			String areaCode         = AppframeLocaleFactory.getResource("com.ai.monitor.server.area_code");
			String implClass        = AppframeLocaleFactory.getResource("com.ai.monitor.server.impl_class");
			String scanParam        = AppframeLocaleFactory.getResource("com.ai.monitor.server.scan_param");
			
			beans[index+seq].setType(sb.toString());
			beans[index+seq].setAccess(""); 
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setId(id);
			beans[index+seq].setParentId(rootId);
			
			// Each row below follows one pattern: increment seq, create the bean at index+seq, set
			// the label, value and type, set parentId to the queue's id, and set the id to
			// childId+seq.
			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(queueName);
			// The first row shows getScheduleServerId under the queue-name label.
			beans[index+seq].setValue(queues[i].getScheduleServerId());
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(noFlag);
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(taskType);
			beans[index+seq].setValue(queues[i].getTaskTypeName());
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(noFlag);
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(queueDesc);
			beans[index+seq].setValue(queues[i].getDesc());
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setDesc");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(startTime);
			beans[index+seq].setValue(queues[i].getStartTime());
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(noFlag);
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(handleInfo);
			beans[index+seq].setValue(queues[i].getScheduleInfo());
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(noFlag);
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(threadCount);
			// Numeric and boolean values are stored as text, and the type string records their
			// Java type next to it.
			beans[index+seq].setValue(String.valueOf(queues[i].getDealThreadNum()));
			beans[index+seq].setType("int");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setDealThreadNum");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(fetchNumber);
			beans[index+seq].setValue(String.valueOf(queues[i].getEachFetchNum()));
			beans[index+seq].setType("int");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setEachFetchNum");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(handleNum);
			beans[index+seq].setValue(String.valueOf(queues[i].getExecuteNum()));
			beans[index+seq].setType("int");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setExecuteNum");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(idleTime);
			beans[index+seq].setValue(String.valueOf(queues[i].getSleepTime()));
			beans[index+seq].setType("long");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setSleepTime");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(scheduleStat);
			beans[index+seq].setValue(queues[i].getScheduleState());
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(noFlag);
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(isPrint);
			beans[index+seq].setValue(String.valueOf(queues[i].getTrace()));
			beans[index+seq].setType("boolean");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setTrace");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(centerCode);
			beans[index+seq].setValue(queues[i].getCenterId());
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setCenterId");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(areaCode);
			// The district id is converted to text and typed as java.lang.String, unlike the
			// numeric rows above.
			beans[index+seq].setValue(String.valueOf(queues[i].getDistrictId()));
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setDistrictId");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(implClass);
			beans[index+seq].setValue(queues[i].getImplmentClassName());
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setImplmentClassName");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);

			seq++;
			beans[index+seq] = new ServerInfoBean();
			beans[index+seq].setName(scanParam);
			beans[index+seq].setValue(queues[i].getProperties());
			beans[index+seq].setType("java.lang.String");
			beans[index+seq].setAccess(yesFlag);
			beans[index+seq].setSetMethod("setProperties");
			beans[index+seq].setQueueId(queueId);
			beans[index+seq].setParentId(id);
			beans[index+seq].setId(childId+seq);
		}
		
		// Rebuilds a tree from the id and parentId links and flattens it back into an array in the
		// tree's order.
		beans = (ServerInfoBean[])SortTreeNode.buildTree(beans).toArrayOfData(new ServerInfoBean[0]);
		
		return beans;
	}
	
	@Override
	public void createNewQueue(String rmi,String taskType) throws Exception {
		RMIClientManager.invokeMBean(rmi,ServerMonitorImpl.MB_NAME_QUEUE,
				"createNewQueue",new Object[]{taskType,""},null);
	}
	
	@Override
	public void startQueue(String rmi,String beanName) throws Exception {
		// beanName is the queue id shown in getQueueScheduleInfo; the schedule operation is
		// invoked with no arguments.
		RMIClientManager.invokeMBean(rmi,beanName,"startSchedule",null,null);
	}

	@Override
	public void stopQueue(String rmi,String beanName) throws Exception {
		RMIClientManager.invokeMBean(rmi,beanName,"stopSchedule",null,null);
	}
	
	@Override
	public void reset(String rmi,String beanName,String method,Object param) throws Exception{
		RMIClientManager.invokeMBean(rmi,beanName,method,new Object[]{param},null);
	}
	
	@Override
	public ITreeNodeValue[] getStatInfo(HashMap qryMap) throws Exception{
		try{
			ITreeNodeValue[] values = new ITreeNodeValue[0];
			String qryType = (String)qryMap.get(QRY_TYPE);
			if (StringUtils.isBlank(qryType)){
				values = getStatServerId(qryMap, STAT_NODE_TYPE);
			}else if (qryType.equals(QRY_TYPE_STATTYPE)){
				values = getStatStatType(qryMap, STAT_NODE_TYPE);
			}else if (qryType.equals(QRY_TYPE_STATNAME)){
				values = getStatStatName(qryMap, STAT_NODE_TYPE, QRY_TYPE_CHILD);
			}else if (qryType.equals(QRY_TYPE_CHILD)){
				values = getStatChild(qryMap);
			}
			return values;
		}catch(Exception e){
			log.error(e.getMessage(),e);
			throw e;
		}
	}
	
	@Override
	public ITreeNodeValue[] getStatOppInfo(HashMap qryMap) throws Exception{
		try{
			ITreeNodeValue[] values = new ITreeNodeValue[0];
			String qryType = (String)qryMap.get(QRY_TYPE);
			if (StringUtils.isBlank(qryType)){
				values = getStatServerId(qryMap, STAT_OPP_NODE_TYPE);
			}else if (qryType.equals(QRY_TYPE_STATTYPE)){
				values = getStatStatType(qryMap, STAT_OPP_NODE_TYPE);
			}else if (qryType.equals(QRY_TYPE_STATNAME)){
				values = getStatStatName(qryMap, STAT_OPP_NODE_TYPE, QRY_TYPE_PARENT);
			}else if (qryType.equals(QRY_TYPE_PARENT)){
				values = getStatParent(qryMap);
			}
			return values;
		}catch(Exception e){
			log.error(e.getMessage(),e);
			throw e;
		}
	}
	
	/**
	 * Top level: one node per distinct server id within the time range. Every node gets id "1",
	 * and its child param makes the next expansion go to getStatStatType. The start and end times
	 * are passed on as the raw strings from qryMap.
	 */
	private ITreeNodeValue[] getStatServerId(HashMap qryMap, String nodeType) throws Exception{
		ITreeNodeValue[] values = new ITreeNodeValue[0];
		AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
		String startTime = (String)qryMap.get("startTime");
		String endTime = (String)qryMap.get("endTime");
		IAppframeStatValue[] statValues = statService.getDistinctServerId(startTime, endTime);
		values = new ITreeNodeValue[statValues.length];
		for(int i = 0; i < statValues.length; i++){
			values[i] = new TreeNodeBean();
			values[i].setNodeId("1");
			values[i].setNodeName(statValues[i].getServerId());
			values[i].setChildNodeType(nodeType);
			values[i].setChildNodeParam("qryType=statType");
		}
		return values;
	}
	
	/**
	 * The server id is the name of the node being expanded. The child param carries serverId
	 * forward, because on the next level the parent node name is the stat type, not the server.
	 */
	private ITreeNodeValue[] getStatStatType(HashMap qryMap, String nodeType) throws Exception{
		ITreeNodeValue[] values = new ITreeNodeValue[0];
		AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
		String serverId = (String)qryMap.get(CommonTreeModel.PARENT_NODE_NAME);
		String startTime = (String)qryMap.get("startTime");
		String endTime = (String)qryMap.get("endTime");
		IAppframeStatValue[] statValues = statService.getDistinctStatType(serverId, startTime, endTime);
		values = new ITreeNodeValue[statValues.length];
		for(int i = 0; i < statValues.length; i++){
			values[i] = new TreeNodeBean();
			values[i].setNodeId("2");
			values[i].setNodeName(statValues[i].getStatType());
			values[i].setChildNodeType(nodeType);
			String childParam = "qryType=" + QRY_TYPE_STATNAME +
					"&serverId=" + serverId;
			values[i].setChildNodeParam(childParam);
		}
		return values;
	}
	
	/**
	 * statType comes from the expanded node's name and serverId from the carried param. The node
	 * id is the stat name's hash code, which the parent and child levels later parse back from
	 * PARENT_NODE_ID. childQryType fixes which way the tree grows below.
	 */
	private ITreeNodeValue[] getStatStatName(HashMap qryMap, String nodeType, String childQryType) throws Exception{
		ITreeNodeValue[] values = new ITreeNodeValue[0];
		AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
		String serverId = (String)qryMap.get("serverId");
		String statType = (String)qryMap.get(CommonTreeModel.PARENT_NODE_NAME);
		String startTime = (String)qryMap.get("startTime");
		String endTime = (String)qryMap.get("endTime");
		IAppframeStatValue[] statValues = statService.getDistinctStatName(serverId, statType, startTime, endTime);
		values = new ITreeNodeValue[statValues.length];
		for(int i = 0; i < statValues.length; i++){
			values[i] = new TreeNodeBean();
			values[i].setNodeId(String.valueOf(statValues[i].getNameHashCode()));
			// For example, a fetch number of 12 and the name "query" give the node name
			// "12_query"; names over 100 characters are cut by getShortName.
			String nodeName = statValues[i].getFetNum() + "_" + getShortName(statValues[i].getStatName());
			values[i].setNodeName(nodeName);
			values[i].setChildNodeType(nodeType);
			String childParam = "qryType=" + childQryType +
				"&serverId=" + serverId;
			values[i].setChildNodeParam(childParam);
			// webUrl holds a "serverId=" query fragment, not a full URL.
			values[i].setWebUrl("serverId=" + serverId);
		}
		return values;
	}
	
	/**
	 * Long.parseLong turns the expanded node's id, which is a hash set by the level above, back
	 * into a number; a null or non-numeric id throws NumberFormatException. Each result's id is
	 * its parent's hash, and "qryType=parent" keeps the walk going upward.
	 */
	private ITreeNodeValue[] getStatParent(HashMap qryMap) throws Exception{
		ITreeNodeValue[] values = new ITreeNodeValue[0];
		AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
		String serverId = (String)qryMap.get("serverId");
		String nameHash = (String)qryMap.get(CommonTreeModel.PARENT_NODE_ID);
		String startTime = (String)qryMap.get("startTime");
		String endTime = (String)qryMap.get("endTime");
		IAppframeStatValue[] statValues = statService.getDistinctParent(serverId, Long.parseLong(nameHash),
				startTime, endTime);
		values = new ITreeNodeValue[statValues.length];
		for(int i = 0; i < statValues.length; i++){
			values[i] = new TreeNodeBean();
			values[i].setNodeId(String.valueOf(statValues[i].getParentHashCode()));
			String nodeName = statValues[i].getFetNum() + "_" + getShortName(statValues[i].getParent());
			values[i].setNodeName(nodeName);
			values[i].setChildNodeType(STAT_OPP_NODE_TYPE);
			String childParam = "qryType=parent" +
			"&serverId=" + serverId;
			values[i].setChildNodeParam(childParam);
			values[i].setWebUrl("serverId=" + serverId);
		}
		return values;
	}
	
	/**
	 * Downward mirror of getStatParent: the ids are child name hashes, and "qryType=child" keeps
	 * the walk going downward through getStatChild.
	 */
	private ITreeNodeValue[] getStatChild(HashMap qryMap) throws Exception{
		ITreeNodeValue[] values = new ITreeNodeValue[0];
		AppframeStatInfoDB statService = AppframeStatInfoDB.getInstance();
		String serverId = (String)qryMap.get("serverId");
		String nameHash = (String)qryMap.get(CommonTreeModel.PARENT_NODE_ID);
		String startTime = (String)qryMap.get("startTime");
		String endTime = (String)qryMap.get("endTime");
		IAppframeStatValue[] statValues = statService.getDistinctChild(serverId, Long.parseLong(nameHash),
				startTime, endTime);
		values = new ITreeNodeValue[statValues.length];
		for(int i = 0; i < statValues.length; i++){
			values[i] = new TreeNodeBean();
			values[i].setNodeId(String.valueOf(statValues[i].getNameHashCode()));
			String nodeName = statValues[i].getFetNum() + "_" + getShortName(statValues[i].getStatName());
			values[i].setNodeName(nodeName);
			values[i].setChildNodeType(STAT_NODE_TYPE);
			String childParam = "qryType=child" +
			"&serverId=" + serverId;
			values[i].setChildNodeParam(childParam);
			values[i].setWebUrl("serverId=" + serverId);
		}
		return values;
	}
	
	/**
	 * A 150-character name becomes its first 100 characters plus "...", 103 characters in all;
	 * shorter names are returned unchanged, and a null name throws NullPointerException.
	 */
	private String getShortName(String name){
		if (name.length() > 100){
			name = name.substring(0, 100) + "...";
		}
		return name;
	}
	
	/**
	 * A null or blank rmi reads the local LogLevelSetter directly. Otherwise it invokes
	 * getLogLevel on the remote LogLevelSetter MBean and wraps each row in a DataContainer with
	 * LOG_PKG and LOG_LEVEL.
	 */
	public DataContainerInterface[] getLogLevels(String rmi) throws Exception{
		if(rmi==null||rmi.trim().length()==0){
			return LogLevelSetter.getInstance().getLogLevelLocal();		
		}
		AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmi);
		// The cast expects the remote result to be rows of at least two strings, the package first
		// and the level second; an empty result gives an empty array.
		String[][] infos = (String[][])rmiConn.invoke(new ObjectName("Appframe:name=LogLevelSetter"),"getLogLevel",new Object[]{},null);
		DataContainerInterface[] dcs = new DataContainerInterface[infos.length];
		for(int i=0;i<dcs.length;i++){
			dcs[i] = new DataContainer();
			dcs[i].set("LOG_PKG", infos[i][0]);
			dcs[i].set("LOG_LEVEL", infos[i][1]);
		}
		return dcs;
	}
	
}

/*
 * Serves monitor web requests that manage task queues, schedulers, bean parameters and log levels
 * on a server reached through an RMI address. Each handler resolves the request's rmiUrl with
 * RMIClientManager.checkOnlineServer, checks its other parameters, then either calls the
 * IServerMonitor service or invokes a remote MBean. Every outcome, including early validation
 * stops, is written back through HttpUtil.showInfo or showError with a localized message. Each
 * handler catches any exception, logs it and reports a localized failure text followed by the
 * exception message, so callers see errors in the response rather than as thrown exceptions.
 */
package com.ai.monitor.server;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.LogLevelSetter;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.RMIClientManager;
import com.ai.monitor.server.interfaces.IServerMonitor;

import java.util.List;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

/**
 * Handler methods share the (request, response) signature of BaseAction actions and keep no
 * per-request state in fields.
 */
public class ServerMonitorAction extends BaseAction {

	private static final Log log = Util.getLogger(ServerMonitorAction.class);

	/**
	 * Looks the service up again on every call, so each handler call gets whatever ServiceFactory
	 * returns at that moment instead of a cached instance.
	 */
	public IServerMonitor getService() {
		return (IServerMonitor)ServiceFactory.getService("com.ai.appframe.monitor.ServerMonitor");
	}

	public void createNewQueue(HttpServletRequest request,HttpServletResponse response) throws Exception {
		try {
			// A null result stops the request below with an "RMI is null" error, so queue creation
			// never falls back to a local server.
			String rmi = RMIClientManager.checkOnlineServer(request.getParameter("rmiUrl"));
			String queueType = request.getParameter("queueType");
			String taskType = request.getParameter("taskType");

			if (rmi == null) {
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.obj_is_null",new String[]{"RMI"});
				HttpUtil.showError(response, errorMsg);
				return;
			}
			if (taskType == null) {
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.monitor.server.task_type_empty");
				HttpUtil.showError(response, errorMsg);
				return;
			}

			// Workflow queues are refused here with their own message; every other queue type goes
			// to the service with only the RMI address and task type, so queueType does not reach
			// the service.
			if(queueType.equals("workflow")){
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.monitor.server.not_create_workflow");
				HttpUtil.showError(response, errorMsg);
				return;
			}else{
				getService().createNewQueue(rmi, taskType);
			}

			String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.create_queue_success");
			HttpUtil.showInfo(response, msg);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.create_queue_failed");
			HttpUtil.showError(response, msg+" : "+e.getMessage());
		}
	}

	public void startSchedule(HttpServletRequest request,HttpServletResponse response) throws Exception {
		try {

			// Shares its checks with stopSchedule and reset: an unresolved server or missing
			// beanName ends the request with an error before the service is called.
			String rmi = RMIClientManager.checkOnlineServer(request.getParameter("rmiUrl"));
			request.getParameter("queueType");
			String beanName = request.getParameter("beanName");
			if (rmi == null) {
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.obj_is_null",new String[]{"RMI"});
				HttpUtil.showError(response, errorMsg);
				return;
			}
			if (beanName == null) {
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.obj_is_null",new String[]{"beanName"});
				HttpUtil.showError(response, errorMsg);
				return;
			}

			getService().startQueue(rmi, beanName);
			String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.scheduler_start_success");
			HttpUtil.showInfo(response, msg);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.scheduler_start_failed");
			HttpUtil.showError(response, msg+" : "+e.getMessage());
		}
	}

	public void stopSchedule(HttpServletRequest request,HttpServletResponse response) throws Exception {
		try {

			String rmi = RMIClientManager.checkOnlineServer(request.getParameter("rmiUrl"));
			request.getParameter("queueType");
			String beanName = request.getParameter("beanName");
			if (rmi == null) {
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.obj_is_null",new String[]{"RMI"});
				HttpUtil.showError(response, errorMsg);
				return;
			}
			if (beanName == null) {
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.obj_is_null",new String[]{"beanName"});
				HttpUtil.showError(response, errorMsg);
				return;
			}

			getService().stopQueue(rmi, beanName);
			String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.scheduler_stop_success");
			HttpUtil.showInfo(response, msg);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.scheduler_stop_failed");
			HttpUtil.showError(response, msg+" : "+e.getMessage());
		}
	}

	public void reset(HttpServletRequest request,HttpServletResponse response)throws Exception {
		try {
			String rmi = RMIClientManager.checkOnlineServer(request.getParameter("rmiUrl"));
			request.getParameter("queueType");
			String beanName = request.getParameter("beanName");
			if (rmi == null) {
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.obj_is_null",new String[]{"RMI"});
				HttpUtil.showError(response, errorMsg);
				return;
			}
			if (beanName == null){
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.obj_is_null",new String[]{"beanName"});
				HttpUtil.showError(response, errorMsg);
				return;
			}

			// The request body carries the parameter changes as serialized DataContainer lists;
			// only the first list is read.
			DataContainerList[] dcLists = HttpUtil.getDataContainerLists(request.getInputStream(),
					new Class[] { DataContainer.class });
			if (dcLists.length <= 0) {
				String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.miss_in_parameter");
				HttpUtil.showError(response, msg);
				return;
			} else {
				DataContainer[] beans = (DataContainer[]) dcLists[0].
						getColDataContainerInterface(0);
				// An empty or absent column is reported as a missing input parameter rather than
				// treated as "nothing to change".
				if (beans == null || beans.length == 0) {
					String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.miss_in_parameter");
					HttpUtil.showError(response, msg);
					return;
				}
				// Each container names a setter (SET_METHOD), a type name (TYPE) and a raw VALUE;
				// the value is converted to the Java class for that type before the call, so a
				// value arriving as text can reach a numeric setter as a number. Calls run one by
				// one, so if a later one throws, earlier changes stay applied while the response
				// reports failure.
				for (int i = 0; i < beans.length; i++) {
					String method = beans[i].getAsString("SET_METHOD");
					String type = beans[i].getAsString("TYPE");
					Object value = beans[i].get("VALUE");
					Object param = DataType.transfer(value, DataType.getJavaClass(type));

					getService().reset(rmi, beanName, method,param);
				}
			}
			String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.modify_param_success");
			HttpUtil.showInfo(response, msg);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			String msg = AppframeLocaleFactory.getResource("com.ai.monitor.server.modify_param_failed");
			HttpUtil.showError(response, msg+" : "+e.getMessage());
		}
	}

	public void setLogLevel(HttpServletRequest request,HttpServletResponse response) throws Exception {

		try {
			String msg = null;
			// Unlike the other handlers, a null or blank result here is not an error: it selects
			// the local log setter below.
			String rmi = RMIClientManager.checkOnlineServer(request.getParameter("rmiUrl"));
			DataContainerList[] dcLists = HttpUtil.getDataContainerLists(request.
					getInputStream(),
					new Class[] {DataContainer.class});
			if (dcLists.length <= 0) {
				String errorMsg = AppframeLocaleFactory.getResource("com.ai.monitor.server.miss_in_parameter");
				HttpUtil.showError(response, errorMsg);
				return;
			}
			else
			{
				DataContainer[] beans = (DataContainer[]) dcLists[0].
						getColDataContainerInterface(0);
				if (beans == null || beans.length == 0) {
					String errorMsg = AppframeLocaleFactory.getResource("com.ai.monitor.server.miss_in_parameter");
					HttpUtil.showError(response, errorMsg);
					return;
				}
				// With no remote server, all containers go to the local LogLevelSetter in one
				// call, and its returned text is treated as the failure report.
				if(rmi == null || rmi.trim().length() == 0){
					msg = LogLevelSetter.getInstance().setLogLevelLocal(beans);
				}else{
					// On the remote path each container becomes one JMX invoke of setLogLevel(pkg,
					// level) on the LogLevelSetter MBean.
					AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmi);
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < beans.length; i++) {
						String pkg = (String)beans[i].get("LOG_PKG");
						String level = (String)beans[i].get("LOG_LEVEL");
						// Rows without a package name are skipped silently rather than failing the
						// whole request.
						if(pkg == null || pkg.trim().length() == 0){
							continue;
						}
						String tmp = (String)rmiConn.invoke(new ObjectName("Appframe:name=LogLevelSetter"),
								"setLogLevel",new Object[]{pkg,level},null);
						// A non-empty return from the MBean is taken as that package's failure
						// text; for example, two rows where only the second returns "pkgB failed"
						// leave msg as "pkgB failed\n".
						if(tmp != null && tmp.length() > 0){
							sb.append(tmp).append("\n");
						}
					}
					msg = sb.toString();
				}
				// Any non-blank accumulated text, local or remote, turns the whole request into a
				// "package set failed" error listing those texts, even if other packages were set;
				// only a null or blank result counts as success.
				if (msg != null && msg.trim().length() != 0) {
					String msgInfo = AppframeLocaleFactory.getResource("com.ai.monitor.server.package_set_failed");
					HttpUtil.showError(response, msgInfo+":\n"+msg);
				}
				else {
					String msgInfo = AppframeLocaleFactory.getResource("com.ai.monitor.server.value_set_success");
					HttpUtil.showInfo(response, msgInfo);

				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			String msgInfo = AppframeLocaleFactory.getResource("com.ai.monitor.server.value_set_failed");
			HttpUtil.showError(response, msgInfo+" : "+e.getMessage());
		}
	}

	private static List S_LOG_LIST;
}

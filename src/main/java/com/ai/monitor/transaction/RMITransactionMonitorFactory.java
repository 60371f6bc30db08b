/*
 * Reaches the transaction MBean either in-process or over a remote JMX connection, chosen by
 * whether the RMI URL is null or blank. Both static methods follow the same route: a blank URL
 * calls TransactionMBean's static methods directly, otherwise the URL is resolved through
 * RMIClientManager and the operation is invoked by name on the MBean registered under
 * S_MBEAN_NAME. Open transactions come back as MonitorItem records and are turned into
 * DataContainer rows.
 */
package com.ai.monitor.transaction;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.MonitorItem;
import com.ai.appframe2.transaction.TransactionMBean;
import com.ai.appframe2.util.StringUtils;
import com.ai.monitor.RMIClientManager;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.management.ObjectName;

public class RMITransactionMonitorFactory {

	public static String[] forceRollbackTransaction(String rmiUrl,
			String transList) throws Exception, RemoteException {
		// The list is semicolon-separated; if the split yields null, an empty array is returned
		// without contacting any server.
		String[] unCloseTrans = 
			StringUtils.splitString(transList,";");
		if (unCloseTrans == null)
			return new String[0];

		String[] result = null;
		if (rmiUrl == null || rmiUrl.trim().length() == 0) {
			result = TransactionMBean.forceRollbackTransaction(unCloseTrans);
			return result;
		}
		AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);
		ObjectName mbeanName = new ObjectName(TransactionMBean.S_MBEAN_NAME);
		// The whole array is sent as the single argument of the remote operation, and the reply is
		// cast back to String[].
		result = (String[]) rmiConn.invoke(mbeanName, "forceRollbackTransaction",
				new Object[] { unCloseTrans }, null);
		return result;
	}

	public static DataContainerInterface[] getOpenTransaction(String rmiUrl)
			throws Exception, RemoteException {

		MonitorItem[] items = null;
		if (rmiUrl == null || rmiUrl.trim().length() == 0) {
			items = TransactionMBean.getOpenTransaction();
		} else {
			AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);
			ObjectName mbeanName = new ObjectName(
					TransactionMBean.S_MBEAN_NAME);
			items = (MonitorItem[]) rmiConn.invoke(mbeanName, "getOpenTransaction",
					null, null);
		}
		// No items gives an empty array rather than null, so callers can read its length directly.
		if (items == null)
			return new DataContainer[0];
		DataContainer[] dcs = new DataContainer[items.length];
		for (int i = 0; i < items.length; i++) {
			DataContainer dataContainer = new DataContainer();
			// Each row holds the statement as ID, the start time formatted as yyyy-MM-dd HH:mm:ss
			// in the JVM's default time zone, and the address.
			dataContainer.set("ID", items[i].m_statement);
			Date date = new Date();
			date.setTime(items[i].m_startTime);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			dataContainer.set("Start_Date", formatter.format(date));
			dataContainer.set("Subtense_Addr", items[i].m_addr);
			dcs[i] = dataContainer;
		}

		return dcs;
	}
}

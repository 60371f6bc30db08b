/*
 * Remote interface that mirrors the attribute, info, invoke, query and unregister calls of a JMX
 * MBean server, so they can be made over RMI. Every method may fail with RemoteException, and all
 * but isAlive also declare Exception.
 */
package com.ai.appframe2.jmx;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * The MBean server of an application server as it is reached over RMI.
 */
public interface AIRemoteMBeanServer extends Remote {
	public Object getAttribute(ObjectName objectName, String s) throws Exception, RemoteException;

	public MBeanInfo getMBeanInfo(ObjectName objectName) throws Exception, RemoteException;

	public Object invoke(ObjectName objectName, String s, Object[] objects, String[] strings) throws Exception, RemoteException;

	/**
	 * Takes no object name and declares only RemoteException, so calling it reaches the remote
	 * side without naming any MBean.
	 */
	public boolean isAlive() throws RemoteException;

	public boolean isRegistered(ObjectName objectName) throws Exception, RemoteException;

	public Set queryMBeans(ObjectName objectName, QueryExp queryExp) throws Exception, RemoteException;

	public Set queryNames(ObjectName objectName, QueryExp queryExp) throws Exception, RemoteException;

	public void setAttribute(ObjectName objectName, Attribute attribute) throws Exception, RemoteException;

	public void unregisterMBean(ObjectName objectName) throws Exception, RemoteException;
}

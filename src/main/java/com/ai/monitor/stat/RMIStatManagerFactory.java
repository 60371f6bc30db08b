/*
 * Gets the stat-manager factory that the chart drawing code uses. getInstance returns the
 * in-process StatManagerFactory for a null or blank URL; otherwise it wraps an MBean server
 * connection for the server that RMIClientManager checks. Each instance method sends a JMX invoke
 * with its own name and arguments to the MBean named "Appframe:name=StatManager", and casts the
 * result where one is returned. Any failure, including a failed cast, is rethrown inside a
 * RuntimeException, so callers handle no checked exceptions.
 */
package com.ai.monitor.stat;

import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.stat.IStatManagerFactoryRemote;
import com.ai.appframe2.monitor.stat.StatItem;
import com.ai.appframe2.monitor.stat.StatManagerFactory;
import com.ai.monitor.RMIClientManager;

import javax.management.ObjectName;

public class RMIStatManagerFactory implements IStatManagerFactoryRemote{
	private AIRemoteMBeanServer rmiConn = null;
	private ObjectName mbeanName  =  null;

	/**
	 * Returns the local factory for an empty URL, otherwise a remote one for an online server
	 * @param url
	 */
	public static IStatManagerFactoryRemote getInstance(String url){
		// A null or whitespace-only URL, such as "  ", skips the remote lookup, so RMIStatManager
		// charts the local machine.
		if (url==null || url.trim().length()==0){
			return StatManagerFactory.getInstance();
		}else{
			return new RMIStatManagerFactory(RMIClientManager.getMBeanServer(RMIClientManager.checkOnlineServer(url)));
		}
	}
	/**
	 * Private, so instances come only from getInstance. The ObjectName constructor can throw a
	 * checked MalformedObjectNameException, and wrapping it keeps this constructor free of throws
	 * clauses.
	 */
	private RMIStatManagerFactory(AIRemoteMBeanServer rmiConn) {
		try{
			this.rmiConn = rmiConn;
			mbeanName = new ObjectName("Appframe:name=StatManager");
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public String[] getStatNames() {
		try{
			Object[] obj = null;
			String[] sign =null;
			// For this no-argument operation, null is sent for both the parameters and the
			// signature.
			Object result = rmiConn.invoke(mbeanName, "getStatNames", obj, sign);
			return (String[])result;
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}	
	public StatItem[] getLastStatItems(String aName, int aNumberOfItems) {
		try{
			// The count is boxed to an Integer because invoke takes its arguments as an Object
			// array.
			Object[] obj = {aName,new Integer(aNumberOfItems)};
			Object result = rmiConn.invoke(mbeanName, "getLastStatItems", obj, null);
			return (StatItem[])result;
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public boolean startStat(String aName) {
		try{
			Object[] obj = {aName};
			Object result = rmiConn.invoke(mbeanName, "startStat", obj, null);
			// If the remote result is null, unboxing throws a NullPointerException, which the
			// catch below also wraps in a RuntimeException.
			return ((Boolean)result).booleanValue();
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public boolean stopStat(String aName) {
		try{
			Object[] obj = {aName};
			Object result = rmiConn.invoke(mbeanName, "stopStat", obj, null);
			return ((Boolean)result).booleanValue();
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public boolean setCapacity(String aName, int aCapacity) {
		Object[] obj = {aName,new Integer(aCapacity)};
		try{
			Object result = rmiConn.invoke(mbeanName, "setCapacity", obj, null);
			return ((Boolean)result).booleanValue();
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public boolean setPeriod(String aName, long aPeriod) {
		Object[] obj = {aName,new Long(aPeriod)};
		try{
			Object result = rmiConn.invoke(mbeanName, "setPeriod", obj, null);
			return ((Boolean)result).booleanValue();
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public void setIsPersistent(boolean aIsPersistent) {
		Object[] obj = {new Boolean(aIsPersistent)};
		try{
			rmiConn.invoke(mbeanName, "setIsPersistent", obj, null);
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public boolean getIsPersistent() {
		// An empty array, rather than the null used in getStatNames, carries this no-argument
		// call.
		Object[] obj = {};
		try{
			Object result = rmiConn.invoke(mbeanName, "getIsPersistent", obj, null);
			return ((Boolean)result).booleanValue();
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public void setDefaultPeriod(long aPeriod) {
		Object[] obj = {new Long(aPeriod)};
		try{
			rmiConn.invoke(mbeanName, "setDefaultPeriod", obj, null);
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public void setDefaultPersistentPeriod(long aPeriod){
		Object[] obj = {new Long(aPeriod)};
		try{
			rmiConn.invoke(mbeanName, "setDefaultPersistentPeriod", obj, null);
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
}

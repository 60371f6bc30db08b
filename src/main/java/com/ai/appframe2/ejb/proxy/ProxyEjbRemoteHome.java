package com.ai.appframe2.ejb.proxy;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the proxy EJB that the container binds as com.ai.appframe2.ejb.proxy.ProxyEjbService;
 * ServiceFactory returns what create() gives for a service of type proxyejb.
 */
public interface ProxyEjbRemoteHome extends EJBHome {
	/**
	 * CreateException when the container cannot create the bean.
	 */
	public Object create() throws CreateException, RemoteException;
}

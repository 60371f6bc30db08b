package com.ai.appframe2.test.service.interfaces;

import java.rmi.RemoteException;

import com.ai.appframe2.service.proxy.SrvEjbObject;

/**
 * The SRV interface of IEchoSV (each method takes the caller's SrvEjbObject first), as the EJB of a
 * srvejbstub service implements it; present on the class path, so ProxyFactory uses it as is.
 */
public interface IEchoSVSRV {
	/**
	 * Same methods as IEchoSV, each with a SrvEjbObject first; keep the two interfaces in step.
	 */
	public String echo(SrvEjbObject srv, String text) throws RemoteException;

	public int add(SrvEjbObject srv, int a, int b) throws RemoteException;

	public void fail(SrvEjbObject srv, String message) throws RemoteException, Exception;
}

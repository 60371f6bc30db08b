package com.ai.appframe2.test.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

import com.ai.appframe2.test.service.interfaces.IEchoSV;

/** Home of the echo service deployed as an EJB (ejb-test.service). */
public interface IEchoSVHome extends EJBHome {
	/**
	 * Returns the plain IEchoSV interface as the EJB's remote object.
	 */
	public IEchoSV create() throws CreateException, RemoteException;
}

package com.ai.appframe2.test.service.impl;

import com.ai.appframe2.service.proxy.SrvEjbObject;
import com.ai.appframe2.test.service.interfaces.IEchoSVSRV;

/** The EJB behind a srvejbstub service: answers with the locale the stub sent along. */
public class EchoSVSRVImpl implements IEchoSVSRV {
	public String echo(SrvEjbObject srv, String text) {
		// The reply carries srv's locale, so a caller can see what the stub sent; a null srv
		// throws here.
		return "echo:" + text + "@" + srv.getLocale();
	}

	public int add(SrvEjbObject srv, int a, int b) {
		return a + b;
	}

	public void fail(SrvEjbObject srv, String message) throws Exception {
		throw new Exception(message);
	}
}

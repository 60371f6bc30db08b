package com.ai.appframe2.test.service.interfaces;

import java.lang.reflect.Proxy;
import java.net.URL;

/**
 * In place of the locator that the web-service stub generator (Axis WSDL2Java) writes for IEchoSV:
 * its port getter takes the endpoint URL; the port it returns answers without a SOAP call, telling
 * the endpoint it was bound to.
 */
public class IEchoSVServiceLocator {
	public IEchoSV getEchoPort(final URL endpoint) {
		// Only echo answers. add gets null, which the proxy turns into a NullPointerException for
		// its int result, and fail returns without throwing.
		return (IEchoSV) Proxy.newProxyInstance(IEchoSV.class.getClassLoader(), new Class[] {IEchoSV.class},
				(proxy, m, args) -> m.getName().equals("echo") ? "echo:" + args[0] + "@" + endpoint : null);
	}
}

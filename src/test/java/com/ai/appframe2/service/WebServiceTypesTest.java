package com.ai.appframe2.service;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.test.service.interfaces.IEchoSV;

/**
 * Service type webservice of service/ws-test.service: the port of the interface's Axis locator,
 * bound to the web-context "local" of ai-service-config.xml plus the impl-class, behind the AOP proxy.
 */
public class WebServiceTypesTest {
	@BeforeClass
	public static void addModule() throws Exception {
		ServiceFactory.getServiceFactoryInterface().addModule("service/ws-test.service");
	}

	@Test
	public void webServiceCallsThePortBoundToTheContextUrl() {
		IEchoSV sv = (IEchoSV) ServiceFactory.getService("com.ai.appframe2.test.ws.EchoWsSV");
		// The reply carries the endpoint the port was bound to: the 8080 URL of context "local"
		// followed by /services/EchoService.
		assertEquals("echo:ws@http://127.0.0.1:8080/services/EchoService", sv.echo("ws"));
	}
}

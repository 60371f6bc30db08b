/*
 * Checks the services of service/appframe-test.service through ServiceFactory. It covers how each
 * local type is wrapped and how instances are shared, how a checked exception crosses the proxy,
 * and what is returned for an id with no definition, which is built by the naming rule.
 */
package com.ai.appframe2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.service.proxy.AOPProxy;
import com.ai.appframe2.test.service.impl.EchoSVImpl;
import com.ai.appframe2.test.service.interfaces.IEchoSV;

/**
 * Services of the module file service/appframe-test.service through ServiceFactory.
 */
public class ServiceFactoryTest {
	private static final String PKG = "com.ai.appframe2.test.service.";

	@BeforeClass
	public static void addTestServices() {
		// The module is added once, before any test, so every id under PKG resolves.
		ServiceFactory.addModule("service/appframe-test.service");
	}

	@Test
	public void eachLocalTypeIsServedAndRuns() {
		IEchoSV self = (IEchoSV) ServiceFactory.getService(PKG + "EchoSelfSV");
		// The self type is handed back unproxied, unlike the simple and singleton types.
		assertFalse(self instanceof AOPProxy);
		assertEquals("echo:a", self.echo("a"));

		IEchoSV simple = (IEchoSV) ServiceFactory.getService(PKG + "EchoSimpleSV");
		assertTrue(simple instanceof AOPProxy);
		assertEquals(5, simple.add(2, 3));
		// The simple type builds a new proxied instance on each getService call.
		assertNotSame(simple, ServiceFactory.getService(PKG + "EchoSimpleSV"));

		IEchoSV singleton = (IEchoSV) ServiceFactory.getService(PKG + "EchoSingletonSV");
		assertEquals("echo:b", singleton.echo("b"));
		// The singleton type returns the same object on every call.
		assertSame(singleton, ServiceFactory.getService(PKG + "EchoSingletonSV"));
	}

	@Test
	public void checkedExceptionOfTheMethodPassesThroughTheProxy() {
		IEchoSV simple = (IEchoSV) ServiceFactory.getService(PKG + "EchoSimpleSV");
		try {
			simple.fail("boom");
			fail("no exception");
		}
		catch (Exception ex) {
			// The exact class is checked, so the exception must arrive unwrapped, not inside a
			// RuntimeException.
			assertEquals(Exception.class, ex.getClass());
			assertEquals("boom", ex.getMessage());
		}
	}

	@Test
	public void unknownIdGivesVirtualServiceByNamingRule() {
		// a.service.EchoSV -> interface a.service.interfaces.IEchoSV, impl a.service.impl.EchoSVImpl, singleton
		Object service = ServiceFactory.getService(PKG + "EchoSV");
		assertTrue(service instanceof IEchoSV);
		assertTrue(((AOPProxy) service).getTargetObject() instanceof EchoSVImpl);
		assertTrue(ServiceFactory.getServiceFactoryInterface().getServiceDefine(PKG + "EchoSV").isVirtual());
		// Lookup by interface class finds the same virtual singleton that was created by id.
		assertSame(service, ServiceFactory.getService(IEchoSV.class));
	}
}

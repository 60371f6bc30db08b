/*
 * Checks that the ejb, proxyejb and srvejbstub service types of service/ejb-test.service resolve
 * to the beans deployed in the local naming context. The class setup binds three JNDI names to
 * home classes and bean instances, then adds the module. Each test fetches one service id through
 * ServiceFactory and checks the object that comes back and what it returns.
 */
package com.ai.appframe2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.ejb.proxy.ProxyEjbRemoteHome;
import com.ai.appframe2.service.proxy.AOPProxy;
import com.ai.appframe2.test.ejb.IEchoSVHome;
import com.ai.appframe2.test.service.impl.EchoSVImpl;
import com.ai.appframe2.test.service.impl.EchoSVSRVImpl;
import com.ai.appframe2.test.service.interfaces.IEchoSV;

import ejbcontainer.naming.LocalContextFactory;

/**
 * Service types ejb, srvejbstub and proxyejb of service/ejb-test.service, through the ejb-context
 * "local" of ai-service-config.xml, whose naming stand-in holds the homes deployed here.
 */
public class EjbServiceTypesTest {
	private static final String PKG = "com.ai.appframe2.test.ejb.";
	/**
	 * A single shared instance, so the tests can use assertSame to prove that the factory hands
	 * back this exact bean.
	 */
	private static final EchoSVImpl BEAN = new EchoSVImpl();

	@BeforeClass
	public static void deploy() throws Exception {
		// The homes are deployed before the module is added, so every name the module refers to is
		// already bound.
		LocalContextFactory.deploy("ejb/EchoSV", IEchoSVHome.class, BEAN);
		LocalContextFactory.deploy("ejb/EchoSVSRV", ProxyEjbRemoteHome.class, new EchoSVSRVImpl());
		// The ProxyEjbService name is bound to the same BEAN, so the proxyejb test can compare the
		// result by identity.
		LocalContextFactory.deploy("com.ai.appframe2.ejb.proxy.ProxyEjbService", ProxyEjbRemoteHome.class, BEAN);
		ServiceFactory.getServiceFactoryInterface().addModule("service/ejb-test.service");
	}

	@Test
	public void ejbServiceIsTheBeanCreatedByItsHomeBehindTheProxy() {
		IEchoSV sv = (IEchoSV) ServiceFactory.getService(PKG + "EchoEjbSV");
		// The ejb type wraps the bean that the home creates in an AOPProxy, so the target must be
		// BEAN and not a copy.
		assertSame(BEAN, ((AOPProxy) sv).getTargetObject());
		assertEquals("echo:ejb", sv.echo("ejb"));
		// Only one service definition carries this id.
		assertEquals(1, ServiceFactory.getServiceFactoryInterface().getServiceOnAllService(PKG + "EchoEjbSV").length);
	}

	@Test
	public void proxyEjbServiceIsWhatTheProxyEjbHomeCreates() {
		IEchoSV sv = (IEchoSV) ServiceFactory.getService(PKG + "EchoProxyEjbSV");
		assertSame(BEAN, sv);
	}

	@Test
	public void srvEjbStubCallsTheSrvBeanAtItsJndiWithTheCallerContext() {
		IEchoSV sv = (IEchoSV) ServiceFactory.getService(PKG + "EchoStubSV");
		// The SRV bean appends the caller's locale, so Locale.CHINA shows up as "@zh_CN" in the
		// echo.
		ServiceManager.setLocale(Locale.CHINA);
		try {
			assertEquals("echo:stub@zh_CN", sv.echo("stub"));
		}
		finally {
			// The locale is reset in finally so that it does not carry over into later tests.
			ServiceManager.setLocale(null);
		}
	}
}

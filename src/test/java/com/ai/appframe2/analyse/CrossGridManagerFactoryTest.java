/*
 * Checks that CrossGridManagerFactory keeps a single manager: the first request's context path
 * fixes it, and a later request with another path gets that same instance back.
 */
package com.ai.appframe2.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class CrossGridManagerFactoryTest {
	/**
	 * Builds a request stub through a dynamic proxy that answers getContextPath with the given
	 * path and returns null for any other method.
	 */
	private static HttpServletRequest request(String contextPath) {
		return (HttpServletRequest) Proxy.newProxyInstance(CrossGridManagerFactoryTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> "getContextPath".equals(m.getName()) ? contextPath : null);
	}

	@Test
	public void oneManagerBuiltWithTheFirstContextPath() throws Exception {
		CrossGridManager manager = CrossGridManagerFactory.getManager(request("/app"));
		assertEquals("/app", manager.getContextPath());
		assertSame(manager, CrossGridManagerFactory.getManager(request("/other")));
	}
}

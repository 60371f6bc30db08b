/*
 * Checks WebEvent against a request faked with a dynamic Proxy, and checks that PropertiesSingle
 * caches the configuration it loads. The proxy answers only the three parameter methods from the
 * fixed map and returns null for every other method.
 */
package com.ai.appframe2.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.Test;

import com.ai.appframe2.web.action.PropertiesSingle;

public class WebEventTest {
	@Test
	public void webEventReadsViewEventAndReDecodedParameters() throws Exception {
		// A GB2312 value the container read as ISO-8859-1, as WebEvent expects.
		final Map params = Map.of("viewname", new String[] { "main" }, "eventid", new String[] { "7" },
				"name", new String[] { new String("中文".getBytes("GB2312"), "ISO-8859-1") });
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getParameterNames": return Collections.enumeration(params.keySet());
					case "getParameterValues": return params.get(a[0]);
					case "getParameter": return ((String[]) params.get(a[0]))[0];
					default: return null;
					}
				});
		// viewname and eventid are read into their own getters, so only name is left in
		// getParaNames. Its ISO-8859-1 text must come back as the original GB2312 string.
		WebEvent event = new WebEvent(req);
		assertEquals("main", event.getTragetViewName());
		assertEquals("7", event.getEventID());
		assertEquals("中文", event.getParameter("name"));
		assertEquals(Arrays.asList("name"), Collections.list(event.getParaNames()));
	}

	@Test
	public void propertiesSingleLoadsAndCachesTheModuleFile() throws Exception {
		PropertiesConfiguration conf = PropertiesSingle.getInstance().getPropertiesConfiguration("webtest");
		assertEquals("value", conf.getString("key"));
		// assertSame requires the second call to return the same instance rather than a fresh load
		// of the webtest file.
		assertSame(conf, PropertiesSingle.getInstance().getPropertiesConfiguration("webtest"));
	}
}

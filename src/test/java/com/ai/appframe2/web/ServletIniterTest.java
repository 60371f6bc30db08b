/*
 * Checks the start-up work done when the web application loads, and the error ServiceFactory
 * raises for a service file that does not exist.
 */
package com.ai.appframe2.web;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.module.ModuleDefine;
import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.test.WebTestSupport;

/**
 * The web application starts through ServletIniter (web.xml, load-on-startup).
 */
public class ServletIniterTest {

	@Test
	public void startRunsTheModulesAndCachesTheScriptConfig() throws Exception {
		// Called only to make sure the web application has started, so the JS cache entry and the
		// module list read below are already filled.
		WebTestSupport.baseUrl();
		assertNotNull(SessionManager.getCacheManager().get("JS", "JSFile"));
		boolean appframe = false;
		ModuleDefine[] modules = ModuleFactory.getModuleDefines();
		for (int i = 0; i < modules.length; i++) {
			appframe |= "appframe".equals(modules[i].getId());
		}
		assertTrue("module appframe.module (initial ServiceCheck) loaded", appframe);
	}

	@Test
	public void wrongServiceFileNameGivesTheLoadError() {
		try {
			// A missing file must surface as a RuntimeException whose message names the requested
			// path.
			ServiceFactory.addModule("service/no-such.service");
			fail("no error");
		}
		catch (RuntimeException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("Cannot load service file: service/no-such.service"));
		}
	}
}

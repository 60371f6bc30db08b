/*
 * Loads spine-test.module once for the class, then reads each cache through the shared
 * CacheFactory instance. The timer test reads f0, then polls it once a second for up to 75 seconds
 * until the value changes, all within a 90-second test timeout.
 */
package com.ai.appframe2.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.ai.appframe2.module.ModuleFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The caches of spine-test.module (file, service and function kinds) serve their data through
 * CacheFactory, and the function cache reloads on its one-minute timer.
 */
public class CacheFactoryTest {
	@BeforeClass
	public static void loadModule() throws Exception {
		ModuleFactory.loadModule("spine-test.module");
	}

	@Test
	public void eachKindServesItsData() throws Exception {
		CacheFactory factory = CacheFactory.getInstance();
		assertEquals("hello", factory.getData("spine-cache.properties", "greeting"));
		assertNotNull(factory.getData("SPINE_SERVICE_CACHE", "s1"));
		assertNotNull(factory.getData("SPINE_FUNCTION_CACHE", "f2"));
		// The function cache holds exactly three entries.
		assertEquals(3, factory.getDataMap("SPINE_FUNCTION_CACHE").size());
	}

	@Test(timeout = 90000)
	public void functionCacheReloadsOnItsTimer() throws Exception {
		CacheFactory factory = CacheFactory.getInstance();
		Object first = factory.getData("SPINE_FUNCTION_CACHE", "f0");
		long end = System.currentTimeMillis() + 75000;
		// The loop stops once f0 differs from the first read or the 75 s deadline passes; if the
		// value never changed, the assert below fails.
		while (first.equals(factory.getData("SPINE_FUNCTION_CACHE", "f0")) && System.currentTimeMillis() < end)
			Thread.sleep(1000);
		assertNotEquals(first, factory.getData("SPINE_FUNCTION_CACHE", "f0"));
	}
}

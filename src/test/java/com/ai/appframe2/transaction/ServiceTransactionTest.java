/*
 * Loads the spine test module once and clears ids 200 to 299 before each test. Each test then
 * calls SpineSimpleSV through the service factory and checks rows with SpineDb counts. Each test
 * uses its own id block, so they do not depend on run order.
 */
package com.ai.appframe2.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.spine.ISpineSV;
import com.ai.appframe2.spine.SpineDb;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A service method's write through its proxy: committed when the method returns, rolled back
 * when it throws; a nested service call joins the caller's transaction.
 */
public class ServiceTransactionTest {
	@BeforeClass
	public static void loadServices() throws Exception {
		ModuleFactory.loadModule("spine-test.module");
	}

	@Before
	public void clear() throws Exception {
		SpineDb.clear(200, 299);
	}

	private static ISpineSV service() {
		return (ISpineSV) ServiceFactory.getService("SpineSimpleSV");
	}

	@Test
	public void writeCommitsWhenTheMethodReturns() throws Exception {
		service().insert(200, "ok");
		assertEquals(1, SpineDb.count(200, 200));
		// The proxy must also end its transaction, leaving the thread's session with none open.
		assertFalse(ServiceManager.getSession().isStartTransaction());
	}

	@Test
	public void writeRollsBackWhenTheMethodThrows() throws Exception {
		try {
			service().insertThenFail(210);
			fail("the method throws");
		} catch (IllegalStateException expected) {
		}
		assertEquals(0, SpineDb.count(210, 210));
		assertFalse(ServiceManager.getSession().isStartTransaction());
	}

	@Test
	public void nestedCallJoinsOneTransaction() throws Exception {
		try {
			// insertTwice writes id and id + 1, as the count of 2 below shows. With true it throws
			// and neither row survives, so both writes shared the rolled-back transaction.
			service().insertTwice(220, true);
			fail("the method throws");
		} catch (IllegalStateException expected) {
		}
		assertEquals(0, SpineDb.count(220, 221));
		service().insertTwice(230, false);
		assertEquals(2, SpineDb.count(230, 231));
	}
}

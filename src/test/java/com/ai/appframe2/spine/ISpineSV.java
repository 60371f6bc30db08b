package com.ai.appframe2.spine;

import java.util.Map;

/**
 * Test service of the spine tests: writes rows of spine_tx in the caller's transaction, and
 * serves a cache map.
 */
public interface ISpineSV {
	public void insert(long id, String name) throws Exception;

	/**
	 * Throws after its insert, so the row remains only if the caller's transaction commits.
	 */
	public void insertThenFail(long id) throws Exception;

	/** Inserts id through this service and id+1 through the singleton, then fails if asked. */
	public void insertTwice(long id, boolean fail) throws Exception;

	/**
	 * Returns size entries keyed prefix+0 to prefix+(size-1).
	 */
	public Map load(String prefix, int size) throws Exception;
}

package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBTreeInterface;

/**
 * The ai:dbtree trees of the sessions, by the number their row-set island carries (PK).
 */
public class DBTreeInterfaceManager {
	private static final TagRegistry TREES = new TagRegistry();

	public static long addDBTreeInterface(String sessionId, DBTreeInterface tree) {
		// The number returned is the PK the tree's row-set island carries.
		return TREES.add(sessionId, tree);
	}
}

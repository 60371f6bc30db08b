package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.web.tag.TagRegistry;

/**
 * The ai:dbtreenew trees of the sessions, by the number (pk) their page holds.
 */
public class DBTreeNewInterfaceManager {
	/**
	 * One registry for all sessions, with pks unique within the JVM.
	 */
	private static final TagRegistry TREES = new TagRegistry();

	public static long addDBTreeInterface(String sessionId, DBTreeNewInterface tree) {
		return TREES.add(sessionId, tree);
	}

	public static DBTreeNewInterface findDBTreeInterface(long pk) {
		return (DBTreeNewInterface) TREES.find(pk);
	}

	/**
	 * Removes the tree only for the session that added it; pk must not be null.
	 */
	public static void clearSingleObj(String sessionId, Long pk) {
		TREES.remove(sessionId, pk.longValue());
	}
}

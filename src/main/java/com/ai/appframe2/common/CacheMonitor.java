package com.ai.appframe2.common;

import java.util.List;

/**
 * The console's view of a cache manager: the types it holds, their entries as CacheData, and
 * removal of one entry or of a whole type.
 */
public interface CacheMonitor {
	/**
	 * In CacheManager, removing a key of a type not held leaves that type behind, empty.
	 */
	public void remove(String type, Object key);

	public void remove(String type);

	public String[] getTypes();

	/**
	 * An empty or null type or key matches every one.
	 */
	public List query(String type, String key);
}

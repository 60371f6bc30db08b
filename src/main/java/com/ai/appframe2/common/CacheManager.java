/*
 * Keeps a map of per-type caches, each a synchronized HashMap that getMap creates on first access.
 * put, get, containsKey and remove all go through getMap, so even a read or a removal creates an
 * empty type. The outer lock guards only the creation, listing and dropping of types. Entries are
 * guarded by the lock of each type's own map. query walks a snapshot of the type names for the
 * monitor console.
 */
package com.ai.appframe2.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide caches: one synchronized map per type name, created on first use and shared by
 * every caller asking for that name.
 */
public class CacheManager implements CacheMonitor {
	/**
	 * Type name mapped to that type's synchronized entry map.
	 */
	private final Map m_types = new HashMap();

	public Map getMap(String type) {
		synchronized (m_types) {
			Map map = (Map) m_types.get(type);
			if (map == null) {
				map = Collections.synchronizedMap(new HashMap());
				m_types.put(type, map);
			}
			return map;
		}
	}

	public boolean isHasType(String type) {
		synchronized (m_types) {
			return m_types.containsKey(type);
		}
	}

	public void put(String type, Object key, Object value) {
		getMap(type).put(key, value);
	}

	public Object get(String type, Object key) {
		return getMap(type).get(key);
	}

	public boolean containsKey(String type, Object key) {
		return getMap(type).containsKey(key);
	}

	public void remove(String type, Object key) {
		getMap(type).remove(key);
	}

	/**
	 * Drops the whole type, so a cache reading it through isHasType loads it again.
	 */
	public void remove(String type) {
		// Callers that still hold the old map keep using it, but this manager no longer reaches
		// it; the next getMap makes a fresh empty one.
		synchronized (m_types) {
			m_types.remove(type);
		}
	}

	public String[] getTypes() {
		synchronized (m_types) {
			return (String[]) m_types.keySet().toArray(new String[0]);
		}
	}

	/**
	 * The key filter is a substring match on String.valueOf of each key. For example, key "12"
	 * matches entries keyed 123 and "A12", and a null or empty type or key matches all.
	 */
	public List query(String type, String key) {
		List result = new ArrayList();
		String[] types = getTypes();
		for (int i = 0; i < types.length; i++) {
			if (type != null && type.length() > 0 && !types[i].equals(type))
				continue;
			Map map = getMap(types[i]);
			// Iterating a synchronizedMap view requires holding the map's own lock; without it, a
			// concurrent put can throw ConcurrentModificationException.
			synchronized (map) {
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					if (key == null || key.length() == 0 || String.valueOf(e.getKey()).indexOf(key) >= 0)
						result.add(new CacheData(types[i], e.getKey(), e.getValue()));
				}
			}
		}
		return result;
	}
}

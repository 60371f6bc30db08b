package com.ai.appframe2.common;

import java.io.Serializable;

/**
 * One cached entry as CacheMonitor.query lists it.
 */
public class CacheData implements Serializable {
	private String type;
	private Object key;
	private Object obj;

	public CacheData(String type, Object key, Object obj) {
		this.type = type;
		this.key = key;
		this.obj = obj;
	}

	public String getType() {
		return type;
	}

	public Object getKey() {
		return key;
	}

	public Object getObj() {
		return obj;
	}

	/**
	 * Sent to a remote console (CacheMonitor over RMI) the entry travels as text, as the console
	 * shows it: cached values need not be serializable.
	 */
	private Object writeReplace() {
		// A null key or value stays null instead of becoming the text "null".
		return new CacheData(type, key == null ? null : key.toString(), obj == null ? null : obj.toString());
	}
}

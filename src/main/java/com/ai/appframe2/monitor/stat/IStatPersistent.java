package com.ai.appframe2.monitor.stat;

/**
 * Stores finished stat items.
 */
public interface IStatPersistent {
	/**
	 * Receives finished items several at a time.
	 */
	public void save(StatItem[] items);
}

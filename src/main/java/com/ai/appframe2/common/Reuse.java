package com.ai.appframe2.common;

/**
 * An object that is reused: free() resets it for its next use.
 */
public interface Reuse {
	/**
	 * After free() the object must hold no state from its previous use.
	 */
	public void free();
}

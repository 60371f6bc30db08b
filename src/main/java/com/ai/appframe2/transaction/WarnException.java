package com.ai.appframe2.transaction;

/**
 * Logged with a warning only to show the stack of the call that caused it; never thrown.
 */
public class WarnException extends Exception {
	/**
	 * Only the message and the stack captured here matter; no cause is kept.
	 */
	public WarnException(String msg) {
		super(msg);
	}
}

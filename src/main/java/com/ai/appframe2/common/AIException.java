/*
 * A checked exception that carries only a message.
 */
package com.ai.appframe2.common;

/**
 * 框架的业务异常
 */
public class AIException extends Exception {

	public AIException(String msg) {
		super(msg);
	}
}

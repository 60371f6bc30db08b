/*
 * Local echo service: echo prefixes "echo:", add sums two ints, and fail throws an Exception
 * carrying the message.
 */
package com.ai.appframe2.test.service.impl;

import com.ai.appframe2.test.service.interfaces.IEchoSV;

public class EchoSVImpl implements IEchoSV {
	public String echo(String text) {
		return "echo:" + text;
	}

	public int add(int a, int b) {
		return a + b;
	}

	public void fail(String message) throws Exception {
		throw new Exception(message);
	}
}

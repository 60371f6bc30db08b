package com.ai.appframe2.test.service.interfaces;

/**
 * Test service: echoes text and adds numbers, and fails on request.
 */
public interface IEchoSV {
	public String echo(String text);

	/**
	 * In EchoSVImpl, add wraps on int overflow and fail throws with the message.
	 */
	public int add(int a, int b);

	public void fail(String message) throws Exception;
}

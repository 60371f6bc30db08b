package com.ai.appframe2.analyse;

/**
 * The cross grid service manager, shared by the web application (CrossGridManagerFactory).
 */
public interface CrossGridManager {

	/**
	 * Implementations keep the path as given, with no check or trimming.
	 */
	public void setContextPath(String contextPath);

	/**
	 * Gives back whatever setContextPath last stored.
	 */
	public String getContextPath();
}

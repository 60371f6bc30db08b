package com.ai.appframe2.analyse;

/**
 * A plain holder, so every caller shares one path.
 */
public class CrossGridManagerImpl implements CrossGridManager {

	/** The web application's context path, under which the cross grid pages are served. */
	private String contextPath;

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getContextPath() {
		// Null until setContextPath has been called.
		return contextPath;
	}
}

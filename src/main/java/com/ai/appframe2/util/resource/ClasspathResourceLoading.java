/*
 * Keeps a shared list of class path locations with no duplicates; both methods synchronize on the
 * class, so the contains check and the add in addPath cannot interleave with another call.
 */
package com.ai.appframe2.util.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * 登记应用的类路径位置（WEB-INF/classes 目录及 WEB-INF/lib 下的 jar、目录），供按类路径读取资源
 */
public class ClasspathResourceLoading {

	private static final List PATHS = new ArrayList();

	public static synchronized void addPath(String path) {
		if (!PATHS.contains(path))
			PATHS.add(path);
	}

	public static synchronized void clear() {
		PATHS.clear();
	}
}

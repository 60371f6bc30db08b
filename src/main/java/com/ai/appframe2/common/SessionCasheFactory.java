/*
 * Removes a session's cached data from the shared CacheManager under its session id.
 */
package com.ai.appframe2.common;

/**
 * 会话缓存：一个会话的缓存数据放在CacheManager中以会话ID命名的类型下，会话结束或用户注销时清除
 */
public class SessionCasheFactory {

	public static void clear(String sessionId) {
		// A null id is ignored.
		if (sessionId != null)
			ServiceManager.getCacheManager().remove(sessionId);
	}
}

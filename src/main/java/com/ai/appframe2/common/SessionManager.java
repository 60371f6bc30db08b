package com.ai.appframe2.common;

import com.ai.appframe2.privilege.UserInfoInterface;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The web side of ServiceManager: the filters put the request, context name, user and locale of
 * each request here. User and locale are the same thread values ServiceManager reads.
 */
public class SessionManager {
	/**
	 * Per-thread request. A pooled thread keeps it until clearThreadLocals(), so it must be
	 * cleared after each request or the next request on that thread sees this one.
	 */
	private static final ThreadLocal m_request = new ThreadLocal();
	/**
	 * Per-thread like m_request and cleared with it.
	 */
	private static final ThreadLocal m_contextName = new ThreadLocal();

	public static CacheManager getCacheManager() {
		return ServiceManager.getCacheManager();
	}

	public static UserInfoInterface getUser() {
		return ServiceManager.getUser();
	}

	public static void setUser(UserInfoInterface user) {
		ServiceManager.setServiceUserInfo(user);
	}

	public static void setLocale(Locale locale) {
		ServiceManager.setLocale(locale);
	}

	/** The data store service, com.ai.appframe.service.RemoteDataStore. */
	public static RemoteDataStore getRemoteDataStore() {
		// Looked up through ServiceFactory on every call, unlike the set and security factories
		// below, which are single fields.
		return (RemoteDataStore) com.ai.appframe2.service.ServiceFactory.getService("com.ai.appframe.service.RemoteDataStore");
	}

	public static ObjectTypeFactory getObjectTypeFactory() {
		return ServiceManager.getObjectTypeFactory();
	}

	/**
	 * One instance shared by every thread and request.
	 */
	private static final GenFieldTypeSetFactory m_setFactory = new com.ai.appframe2.set.GenFieldTypeSetFactoryImpl();

	/** Renders rows through field type sets. */
	public static GenFieldTypeSetFactory getSetFactory() {
		return m_setFactory;
	}

	/** The list data sources (.ds) behind drop-downs. */
	public static ListDataSourceFactory getListSrcFactory() {
		return com.ai.appframe2.listdatasource.UIDataSourceFactory.getInstance();
	}

	private static final com.ai.appframe2.privilege.SecurityFactory m_securityFactory = new com.ai.appframe2.privilege.SecurityFactory();

	/** MO/operator permissions of a user. */
	public static com.ai.appframe2.privilege.SecurityFactory getSecurityFactory() {
		return m_securityFactory;
	}

	public static HttpServletRequest getRequest() {
		return (HttpServletRequest) m_request.get();
	}

	public static void setRequest(HttpServletRequest request) {
		m_request.set(request);
	}

	public static String getContextName() {
		return (String) m_contextName.get();
	}

	public static void setContextName(String contextName) {
		m_contextName.set(contextName);
	}

	/** The main page of the application, after the context name (BaseServer's main page). */
	public static String getMainWebPageUrl() {
		return com.ai.appframe2.web.BaseServer.getMainHTML();
	}

	/**
	 * Clears this class's values and also ServiceManager's user and locale. Call it at the end of
	 * each request so a reused thread starts empty.
	 */
	public static void clearThreadLocals() {
		m_request.set(null);
		m_contextName.set(null);
		ServiceManager.clearThreadLocals();
	}
}

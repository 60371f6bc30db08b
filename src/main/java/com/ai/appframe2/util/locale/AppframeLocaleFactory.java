/*
 * Looks up localized text through LocaleFactory, in the framework bundle unless the caller names
 * another resource. No lookup failure escapes: any Throwable is logged and the key is returned in
 * place of the text.
 */
package com.ai.appframe2.util.locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 框架语言资源工厂类，从资源i18n.appframe_resource获取国际化输出值。
 * 实例也放入Velocity模板中（$LocaleFunction），因此保留公共的无参构造函数。
 */
public class AppframeLocaleFactory
{
	/**
	 * Bundle used by the two methods that take no resource name.
	 */
	private static final String RESOURCE_BUNDLE_NAME = "i18n.appframe_resource";

	private static transient Log log = LogFactory.getLog(AppframeLocaleFactory.class);

	/**
	 * 获得国际化对应资源码的实际输出值，出错时返回pKey
	 */
	public static String getResource(String pKey)
	{
		try
		{
			return LocaleFactory.getResource(RESOURCE_BUNDLE_NAME, pKey);
		}
		catch (Throwable e)
		{
			// Catching Throwable also covers a missing bundle or key; only the message is logged,
			// not the stack trace, and the caller gets the key back.
			log.error("Getting resource " + pKey + " from " + RESOURCE_BUNDLE_NAME + " is error:" + e.getMessage());
			return pKey;
		}
	}

	/**
	 * 获得带参数的国际化输出值，参数对应资源中的{0},{1}...，出错时返回pKey
	 */
	public static String getResource(String pKey, Object[] pParams)
	{
		try
		{
			return LocaleFactory.getResource(RESOURCE_BUNDLE_NAME, pKey, pParams);
		}
		catch (Throwable e)
		{
			log.error("Getting resource " + pKey + " from " + RESOURCE_BUNDLE_NAME + " is error:" + e.getMessage());
			return pKey;
		}
	}

	/**
	 * 从调用者指定的资源pRes中获得输出值，出错时返回pKey
	 */
	public static String getResource(String pRes, String pKey)
	{
		try
		{
			return LocaleFactory.getResource(pRes, pKey);
		}
		catch (Throwable e)
		{
			log.error("Getting resource " + pKey + " from " + pRes + " is error:" + e.getMessage());
			return pKey;
		}
	}
}

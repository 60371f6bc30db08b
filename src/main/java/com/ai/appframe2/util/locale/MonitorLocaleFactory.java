/*
 * Resolves keys against the fixed bundle i18n.monitor_resource through LocaleFactory, returning
 * the key itself if anything is thrown, including Errors.
 */
package com.ai.appframe2.util.locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 网管显示语言资源工厂类，从资源i18n.monitor_resource获取国际化输出值。
 * 注意非网管显示的语言输出勿采用该语言资源。
 */
public class MonitorLocaleFactory 
{	
	private static final String RESOURCE_BUNDLE_NAME = "i18n.monitor_resource";


	private static transient Log log = LogFactory.getLog(MonitorLocaleFactory.class);	


	/**
	 * 获得国际化对应资源码的实际输出值
	 * 
	 * @param pKey 资源键值
	 * 
	 * @return 国际化资源对应的输出值，出错时返回pKey
	 **/
	public static String getResource(String pKey)
	{
		try
		{
			// This form passes an empty argument array, so any {0} placeholder stays literal.
			return LocaleFactory.getResource(RESOURCE_BUNDLE_NAME, pKey);
		}
		catch (Throwable e)
		{
			log.error("Getting resource " + pKey + " from " + RESOURCE_BUNDLE_NAME + " is error:" + e.getMessage());
			return pKey; 
		}
	}
	
	/**
	 * 获得国际化对应资源码的实际输出值
	 * 
	 * @param pKey 资源键值
	 * @param pParams 国际化文件提供的参数
	 * 
	 * @return 国际化资源对应的输出值，出错时返回pKey
	 **/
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
}

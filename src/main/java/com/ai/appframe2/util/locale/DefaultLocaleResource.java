/*
 * Caches LocaleBundle objects per resource name and locale in one static map shared by all
 * instances, guarded by synchronizing on that map. getResource resolves the bundle for the current
 * locale from LocaleFactory, formats the key with parameters, and falls back to the key itself
 * when the bundle is missing or lookup fails. Clearing or removing entries makes the next lookup
 * reload the bundle.
 */
package com.ai.appframe2.util.locale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 默认的国际化资源实现类
 */
public class DefaultLocaleResource
{
	private static transient Log log = LogFactory.getLog(DefaultLocaleResource.class);
	
	/**
	 * Maps key to LocaleBundle, or to null when loading that bundle failed.
	 */
	private static Map localeBaseMap = new HashMap();

	/**
	 * 根据资源名获得locale bundle，结果按资源名和语言缓存
	 * 
	 * @param resBundleName 资源名
	 * @return LocaleBundle对象
	 */
	public LocaleBundle getLocaleBundle(String resBundleName) throws Exception
	{
		if (StringUtils.isBlank(resBundleName))
		{
			throw new Exception("The param resBundleName can not be null.");
		}
		Locale locale=LocaleFactory.getLocale();
		// For example "i18n.monitor_resource" with Locale.CHINA gives the key
		// "i18n.monitor_resource_zh_CN".
		String key=getKey(resBundleName,locale);
		synchronized(localeBaseMap)
		{
		if (!localeBaseMap.containsKey(key)) 
        {         	
			//新资源类，初始化该资源类并存储
        	try
        	{        		
        		LocaleBundle oneLocaleBundle = new LocaleBundle(resBundleName,locale);      	
        		//加入到Map中
        		localeBaseMap.put(key, oneLocaleBundle);
        	}
        	catch(Exception e)
        	{
        		log.error("getLocaleBundle error.");
        		log.error(e);
        		// containsKey stays true for this key afterwards, so only the first call throws;
        		// later calls get null without reloading.
        		localeBaseMap.put(key, null);//这个resBundleName是没有国际化的,这将使得以后获取本资源时直接采用原值
        		throw e;
        	}
        }
		
		return (LocaleBundle)localeBaseMap.get(key);
		}
	}

	
	/**
	 * 格式化国际化字符串，例如对「服务{0}已经停止」，
	 * 采用该方法格式化后输出：「服务InquiryPhone01已经停止」
	 * 
	 * @param pRes 资源名
	 * @param pKey 键值
	 * @param pParams 参数列表，对应格式化的{0},{1}
	 * @return 格式化后的字符串
	 */
	public String getResource(String pRes,String pKey , Object[] pParams)
	{
		// A blank name returns pRes itself, which may be null or whitespace, not pKey.
		if (StringUtils.isBlank(pRes))
		{
			return pRes;
		}
		
		try
		{
			LocaleBundle bundle = getLocaleBundle(pRes);
			if (bundle==null)
			{
				return pKey;
			}
			
			return bundle.getResource(pKey, pParams);
		}
		catch (Exception e)
		{
			// Any failure, including a key missing from a loaded bundle, is logged and answered
			// with pKey.
			log.error("Getting resource " + pKey + " from " + pRes + " is error:" + e.getMessage());
			return pKey; 
		}
	}

	

	/**
	 * Clears or removes under a lock on the map, the same lock that getLocaleBundle uses.
	 */
	public void clearAllLocaleBundle()
	{
        if (!localeBaseMap.isEmpty())
        {
        	synchronized(localeBaseMap)
            {
                localeBaseMap.clear();
            }
        }
	}

	
	public void removeLocaleBundle(String resBundleName) throws Exception
	{
		if (StringUtils.isBlank(resBundleName))
		{
			throw new Exception("The param resBundleName of LocaleFactory.removeLocaleBundle can not be null.");
		}

        if (!localeBaseMap.isEmpty())
        {
            synchronized(localeBaseMap)
            {
            	// The key uses the caller's current locale, so bundles cached under other locales
            	// stay in the map.
            	String key=getKey(resBundleName,LocaleFactory.getLocale());
                localeBaseMap.remove(key);
            }
        }
	}
	
	/**
	 * A null locale gives the bare name as key.
	 */
	public String getKey(String resBundleName,Locale locale)
	{
		if (locale==null)
		{
			return resBundleName;
		}
		return resBundleName+"_"+locale.toString();
	}
}

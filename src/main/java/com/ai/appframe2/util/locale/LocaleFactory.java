/*
 * Static entry point for localized text. A static initializer optionally instantiates a
 * LocaleResourceInterface named by the LocaleResourceClass config item; getResource routes by
 * resource name: blank returns the key, "custom" goes to that implementation, and any other name
 * goes to a shared DefaultLocaleResource. getLocale picks the request locale from ServiceManager,
 * else a locale parsed from the LOCALE config item, else zh_CN, and DefaultLocaleResource uses it
 * to choose and key bundles. Cache clearing is passed to both implementations.
 */
package com.ai.appframe2.util.locale;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.ServiceManager;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 国际化资源工厂类，可使用AIConfig中LocaleResourceClass配置的国际化资源实现类。
 * 否则采用默认的基于ResourceBundle类的国际化处理。
 */
public class LocaleFactory
{

	private static final Log log = LogFactory.getLog(LocaleFactory.class);

	public static final String S_IS_SELF_DEFINE = "custom";
	
	/**
	 * Stays null when no class is configured or loading fails; getResource then answers "custom"
	 * requests with the key.
	 */
	private static LocaleResourceInterface s_factory = null;

	private static DefaultLocaleResource default_factory = new DefaultLocaleResource();

	/**
	 * Config text behind selLocale, filled by the first getLocale call that finds no request
	 * locale.
	 */
	private static String selLocaleStr = null;
	private static Locale selLocale = Locale.CHINA;

	static
	{
		String instanceClassName = "";
		try
		{
			String tmp = AIConfigManager
					.getConfigItem("LocaleResourceClass");
			// A blank value leaves instanceClassName empty, so no instance is attempted below.
			if (tmp != null && !(tmp.trim().equals("")))
				instanceClassName = tmp.trim();
		}
		catch (Throwable e)
		{
			log.error("Get LocaleResource manager implementation class "
					+ "from AIConfig.xml fails:" + e.getMessage());
		}

		try
		{
			if (instanceClassName != null && !instanceClassName.equals(""))
			{
				// The class needs a public no-argument constructor and must implement
				// LocaleResourceInterface; a ClassCastException or any other Throwable is logged
				// and leaves s_factory null.
				s_factory = (LocaleResourceInterface) Class.forName(
						instanceClassName).newInstance();
			}
		}
		catch (Throwable e)
		{
			log
					.error("Get LocaleResource manager fails:"
							+ e.getMessage());
		}
	}

	/**
	 * 获得国际化对应资源码的实际输出值，根据资源名的不同，采用不同资源来获取该输出值
	 * 
	 * @param pRes
	 *            资源名，为S_IS_SELF_DEFINE(custom)时使用自定义国际化资源实现类
	 * @param pKey
	 *            资源键值
	 * @return 国际化资源对应的输出值
	 */
	public static String getResource(String pRes, String pKey)
	{
		return getResource(pRes, pKey, new Object[] {});
	}

	/**
	 * @param pRes
	 *            资源名，为S_IS_SELF_DEFINE(custom)时使用自定义国际化资源实现类
	 * @param pKey
	 *            资源键值
	 * @param pParam
	 *            国际化文件提供的参数
	 * @return 国际化资源对应的输出值
	 */
	public static String getResource(String pRes, String pKey, String pParam)
	{
		// A blank parameter means no arguments, so a {0} in the pattern is left as written.
		if (StringUtils.isBlank(pParam))
			return getResource(pRes, pKey, new Object[] {});

		return getResource(pRes, pKey, new Object[] { pParam });
	}

	/**
	 * 获得国际化对应资源码的实际输出值，根据资源名的不同，采用不同资源来获取该输出值
	 * 
	 * <PRE>
	 * 1.当pRes为空时，直接返回pKey。
	 * 2.当pRes为S_IS_SELF_DEFINE(custom)时，采用AIConfig中配置的国际化资源实现类来获得该资源码的输出值。
	 * 3.其它情况下，采用资源名对应的属性文件来获得该资源码的输出值。
	 * </PRE>
	 * 
	 * @param pRes
	 *            资源名，为S_IS_SELF_DEFINE(custom)时使用自定义国际化资源实现类
	 * @param pKey
	 *            资源键值
	 * @param pParams
	 *            国际化文件提供的参数
	 * @return 国际化资源对应的输出值
	 */
	public static String getResource(String pRes, String pKey, Object[] pParams)
	{
		if (StringUtils.isBlank(pRes))
		{
			return pKey;
		}

		// The match ignores case, so "CUSTOM" also selects the configured implementation.
		if (pRes.equalsIgnoreCase(S_IS_SELF_DEFINE))
		{
			if (s_factory == null)
			{
				log.error("pRes is " + S_IS_SELF_DEFINE + ", but "
						+ "cannot get impl of LocaleResourceInterface,"
						+ "check AIConfig.xml please. ");
				return pKey;
			}
			else
			{
				return s_factory.getResource(pKey, pParams);
			}
		}
		else
		{
			return default_factory.getResource(pRes, pKey, pParams);
		}
	}

	/**
	 * 清除缓存中所有已缓存的国际化资源
	 */
	public static void clearAllLocaleBundle()
	{
		default_factory.clearAllLocaleBundle();
		if (s_factory != null)
		{
			s_factory.clearAllLocaleBundle();
		}
	}

	/**
	 * 清除缓存中所有的给定的某个国际化资源
	 * 
	 * @param resBundleName
	 *            国际化资源名称
	 */
	public static void removeLocaleBundle(String resBundleName) throws Exception
	{
		// A blank name makes default_factory throw, so the custom implementation is not reached.
		default_factory.removeLocaleBundle(resBundleName);
		if (s_factory != null)
		{
			s_factory.removeLocaleBundle(resBundleName);
		}
	}

	/**
	 * 返回用户使用的语言
	 * 
	 * <PRE>
	 * 1)根据客户端请求传来的语言 <BR>
	 * 2)配置文件中指定使用的语言 <BR>
	 * 3)默认使用zh_CN <BR>
	 * </PRE>
	 */
	public static Locale getLocale()
	{
		// A request locale wins and is not stored; only the config fallback is kept in the static
		// fields.
		Locale locale = ServiceManager.getLocale();
		if (locale != null)
		{
			return locale;
		}
		if (selLocaleStr == null)
		{
			try
			{
				selLocaleStr = AIConfigManager.getConfigItem("LOCALE");
			}
			catch (Exception e)
			{
				log.error("Get default locale from AIConfig.xml error,use zh_CN: "
						+ e.getMessage());
				// On failure the text becomes "zh_CN", which the split below turns into language
				// zh and country CN.
				selLocaleStr = Locale.CHINA.toString();
			}
			// For example "en_US" gives Locale("en","US"); a blank or null value keeps the current
			// selLocale, and a null value is read again on the next call.
			if (StringUtils.isNotBlank(selLocaleStr))
			{
				String[] tmpLocales = selLocaleStr.split("_");
				if (tmpLocales.length == 1)
				{
					selLocale = new Locale(tmpLocales[0]);
				}
				else if (tmpLocales.length > 1)
				{
					selLocale = new Locale(tmpLocales[0], tmpLocales[1]);
				}
			}
		}
		return selLocale;
	}
}

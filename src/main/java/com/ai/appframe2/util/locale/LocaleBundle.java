/*
 * Wraps one ResourceBundle loaded at construction and formats its messages with MessageFormat.
 * With no locale given, it uses a locale read from the LOCALE config item and kept in static
 * fields shared by all instances, defaulting to Locale.CHINA.
 */
package com.ai.appframe2.util.locale;

import com.ai.appframe2.common.AIConfigManager;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * 采用jdk提供的ResourceBundle类做的国际化资源类
 */
public class LocaleBundle
{
	private static String selLocaleStr = null;
	private static Locale selLocale = Locale.CHINA;
	private ResourceBundle rb = null;

	public LocaleBundle(String resourceBundleName, Locale locale)  throws Exception
	{
		init(resourceBundleName,locale);
	}

	private void init(String resourceBundleName, Locale locale)  throws Exception
	{
		if(locale!=null)
		{
			rb = ResourceBundle.getBundle(resourceBundleName,locale);
		}
		else
		{
			// selLocaleStr holds the config read; if the item comes back null it is read again on
			// the next construction.
			if (selLocaleStr == null)
			{
				selLocaleStr = AIConfigManager.getConfigItem("LOCALE");
				if (StringUtils.isNotBlank(selLocaleStr))
				{
					// "en" gives Locale("en"); "en_US" gives language en and country US; parts
					// after the second are ignored.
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
			
			rb = ResourceBundle.getBundle(resourceBundleName,selLocale);
		}
	}

	/**
	 * 获取pKey对应的语言资源值
	 * @param pKey 语言资源key值
	 * @return 语言值
	 */
	public String getResource(String pKey)
	{
		return getResource(pKey, null);
	}

	/**
	 * 格式化国际化字符串,采用该方法格式化后输出：「组件InquiryPhone01发生了异常」
	 * 
	 * @param pKey 键值
	 * @param pParams 参数列表，对应格式化的{0},{1}
	 */
	public String getResource(String pKey, Object[] pParams)
	{
		// rb.getString throws MissingResourceException for an absent key, so callers here get an
		// exception rather than the key.
		return MessageFormat.format(rb.getString(pKey), pParams);
	}
	
	/**
	 * Locale of the bundle actually loaded, which can be a fallback rather than the one requested.
	 */
	public String getLocale()
	{
		return rb.getLocale().toString();
	}

}

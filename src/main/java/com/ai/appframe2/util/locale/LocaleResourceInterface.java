package com.ai.appframe2.util.locale;

/**
 * 国际化资源接口
 */

public interface LocaleResourceInterface
{
	/**
	 * 格式化国际化字符串
	 * 
	 * @param pKey 字符资源key值
	 * @param pParams 参数列表，对应格式化的{0},{1}
	 * @return 格式化后的字符串
	 **/
	public String getResource(String pKey , Object[] pParams);
	
	/**
	 * 清除所有国际化资源对象
	 **/
	public void clearAllLocaleBundle();
	
	/**
	 * 清除缓存中所有的给定的某个国际化资源
	 * 
	 * @param resBundleName 国际化资源名称
	 **/
	public void removeLocaleBundle(String resBundleName) throws Exception;
	
}

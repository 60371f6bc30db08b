/*
 * Exception whose message is resolved through LocaleFactory.getResource at construction, so it
 * holds localized text or, when lookup falls back, the key itself; the variants add format
 * parameters and a cause.
 */
package com.ai.appframe2.util.locale;

/**
 * 定义语言异常类，所有使用该框架的模块如果组件自身要定义输出异常，应该继承该类
 * 这样本组件的异常才能被语言资源工厂化
 */

public class I18NException extends Exception
{	
	public I18NException(String pRes,String pKey)
	{
		super(LocaleFactory.getResource(pRes,pKey));
	}
	
	public I18NException(String pRes,String pKey,Object[] pParams)
	{
		super(LocaleFactory.getResource(pRes,pKey,pParams));
	}
		
	public I18NException(String pRes,String pKey,Throwable e)
	{
		super(LocaleFactory.getResource(pRes,pKey),e);
	}
	
	public I18NException(String pRes,String pKey,Object[] pParams,Throwable e)
	{
		super(LocaleFactory.getResource(pRes,pKey,pParams),e);
	}
}

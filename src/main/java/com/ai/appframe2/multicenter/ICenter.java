package com.ai.appframe2.multicenter;

/**
 * 中心类接口
 */
public interface ICenter
{

	/**
	 * 根据指定的值查询中心信息，目的是返回那个中心被命中
	 * @param value 中心查询值
	 * @return 中心信息会在内部被记录，在后续应用操作时就能进行有效的判断。
	 */
	public ICenterInfo getCenterByValue(String value)throws Exception;

}

package com.ai.monitor.analyse;

import com.ai.appframe2.common.DataStructInterface;

/**
 *  数据对象接口
 */
public interface IStatChartByTypeValue extends DataStructInterface
{

	// 统计名称?String
	public static final String S_StatName="STAT_NAME";
	// 成功次?long
	public static final String S_Successnumber="SUCCESSNUMBER";
	// 名称HASH?long
	public static final String S_NameHashCode="NAME_HASH_CODE";
	// 统计总数long
	public static final String S_Allnumber="ALLNUMBER";
	// 失败次数long
	public static final String S_Failnumber="FAILNUMBER";
	// 总耗时(ms)long
	public static final String S_Spendtime="SPENDTIME";
	// 时间段long
	public static final String S_Period="PERIOD";

	/**
	 * 获取 统计名称?
	 * @return 统计名称?
	 */
	public String getStatName();

	/**
	 * 获取 成功次?
	 * @return 成功次?
	 */
	public long getSuccessnumber();

	/**
	 * 获取 名称HASH?
	 * @return 名称HASH?
	 */
	public long getNameHashCode();

	/**
	 * 获取 统计总数
	 * @return 统计总数
	 */
	public long getAllnumber();

	/**
	 * 获取 失败次数
	 * @return 失败次数
	 */
	public long getFailnumber();

	/**
	 * 获取 总耗时(ms)
	 * @return 总耗时(ms)
	 */
	public long getSpendtime();

	/**
	 * 获取 时间段
	 * @return 时间段
	 */
	public long getPeriod();


	/** 
	 * 设置 统计名称?
	 * @param value 统计名称?
	 */
	public void setStatName(String value);

	/** 
	 * 设置 成功次?
	 * @param value 成功次?
	 */
	public void setSuccessnumber(long value);

	/** 
	 * 设置 名称HASH?
	 * @param value 名称HASH?
	 */
	public void setNameHashCode(long value);

	/** 
	 * 设置 统计总数
	 * @param value 统计总数
	 */
	public void setAllnumber(long value);

	/** 
	 * 设置 失败次数
	 * @param value 失败次数
	 */
	public void setFailnumber(long value);

	/** 
	 * 设置 总耗时(ms)
	 * @param value 总耗时(ms)
	 */
	public void setSpendtime(long value);

	/** 
	 * 设置 时间段
	 * @param value 时间段
	 */
	public void setPeriod(long value);

}

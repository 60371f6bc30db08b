/*
 * Holds one point of the per-server chart data as a framework DataContainer whose object type
 * comes from m_boName. It carries the same counters as the list row bean minus STAT_TYPE, plus a
 * PERIOD value, each stored under its upper-case key in the container. Setters write Strings or
 * boxed Longs with set, init methods use initProperty, getters read get and the InitialValue
 * getters read getOldObj, converting through DataType. Long getters wrap any conversion exception
 * in RuntimeException, and setObjectType refuses to change the type after construction.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

/**
 *  数据对象实现类
 */
public class StatChartByServerIdBean extends DataContainer implements DataContainerInterface,IStatChartByServerIdValue
{
    /**
     * Object-type name shared by the constructor and getObjectTypeStatic; both resolve it through
     * ServiceManager's object type factory.
     */
    private static String m_boName="com.ai.monitor.analyse.StatChartByServerId";
  
	/**
	 * Keys repeat those of IStatChartByServerIdValue; reads and writes of one property must use
	 * the same key.
	 */
	public static final String S_StatName = "STAT_NAME";
	public static final String S_Successnumber = "SUCCESSNUMBER";
	public static final String S_NameHashCode = "NAME_HASH_CODE";
	public static final String S_ServerId = "SERVER_ID";
	public static final String S_Allnumber = "ALLNUMBER";
	public static final String S_Failnumber = "FAILNUMBER";
	public static final String S_Spendtime = "SPENDTIME";
	public static final String S_Period = "PERIOD";

	public StatChartByServerIdBean() throws AIException
	{
		// Resolves the object type for each new instance and binds the container to it.
		super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
	}
	
	public static ObjectType getObjectTypeStatic() throws AIException
	{
		return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
	}
    
	public void setObjectType(ObjectType value) throws AIException 
	{
		// Always throws with a localized message, so the type set at construction stays in place.
		throw new AIException(AppframeLocaleFactory.
				getResource("com.ai.appframe2.bo.unable_reset_busitype"));
	}

	/**
	 * 初始化
	 * @param value 统计名称?
	 */
	public void initStatName(String value)
	{
		// Uses initProperty instead of set; each init method below does the same for its key.
		initProperty(S_StatName,value);
	}

	/** 
	 * 设置 统计名称?
	 * @param value 统计名称?
	 */
	public void setStatName(String value)
	{
		set(S_StatName,value);
	}
	/**
	 * Stores null explicitly; getStatName then returns whatever DataType.getAsString makes of
	 * null.
	 */
	public void setStatNameNull()
	{
		set(S_StatName,null);
	}

	/**
	 * 获取 统计名称?
	 * @return 统计名称?
	 */
	public String getStatName()
	{
		return DataType.getAsString(get(S_StatName));
	}

	public String getStatNameInitialValue()
	{
		// Reads the old-object side through getOldObj rather than the current value from get.
		return DataType.getAsString(getOldObj(S_StatName));
	}

	/**
	 * 初始化
	 * @param value 成功次?
	 */
	public void initSuccessnumber(long value)
	{
		// Numeric properties are stored as boxed Long objects, matching what the setters write.
		initProperty(S_Successnumber,new Long(value));
	}

	/** 
	 * 设置 成功次?
	 * @param value 成功次?
	 */
	public void setSuccessnumber(long value)
	{
		set(S_Successnumber,new Long(value));
	}
	public void setSuccessnumberNull()
	{
		set(S_Successnumber,null);
	}

	/**
	 * 获取 成功次?
	 * @return 成功次?
	 */
	public long getSuccessnumber()
	{
		try{
		  // Any exception from the conversion is caught so the method keeps a plain long return.
		  return DataType.getAsLong(get(S_Successnumber));
		}catch(Exception e){
			// The original exception is kept as the cause.
			throw new RuntimeException(e);
		}
	}

	public long getSuccessnumberInitialValue()
	{
		try{
		  // Same wrapping, applied to the value held by getOldObj.
		  return DataType.getAsLong(getOldObj(S_Successnumber));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * 初始化
	 * @param value 名称HASH?
	 */
	public void initNameHashCode(long value)
	{
		// Stored as a Long under NAME_HASH_CODE, the column getData1 and getData2 filter on.
		initProperty(S_NameHashCode,new Long(value));
	}

	/** 
	 * 设置 名称HASH?
	 * @param value 名称HASH?
	 */
	public void setNameHashCode(long value)
	{
		set(S_NameHashCode,new Long(value));
	}
	public void setNameHashCodeNull()
	{
		set(S_NameHashCode,null);
	}

	/**
	 * 获取 名称HASH?
	 * @return 名称HASH?
	 */
	public long getNameHashCode()
	{
		try{
		  return DataType.getAsLong(get(S_NameHashCode));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public long getNameHashCodeInitialValue()
	{
		try{
		  return DataType.getAsLong(getOldObj(S_NameHashCode));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * 初始化
	 * @param value 服务器编?
	 */
	public void initServerId(String value)
	{
		// Server id is kept as a String, unlike the numeric counters.
		initProperty(S_ServerId,value);
	}

	/** 
	 * 设置 服务器编?
	 * @param value 服务器编?
	 */
	public void setServerId(String value)
	{
		set(S_ServerId,value);
	}
	public void setServerIdNull()
	{
		set(S_ServerId,null);
	}

	/**
	 * 获取 服务器编?
	 * @return 服务器编?
	 */
	public String getServerId()
	{
		return DataType.getAsString(get(S_ServerId));
	}

	public String getServerIdInitialValue()
	{
		return DataType.getAsString(getOldObj(S_ServerId));
	}

	/**
	 * 初始化
	 * @param value 统计总数
	 */
	public void initAllnumber(long value)
	{
		// Total count kept as a Long under ALLNUMBER.
		initProperty(S_Allnumber,new Long(value));
	}

	/** 
	 * 设置 统计总数
	 * @param value 统计总数
	 */
	public void setAllnumber(long value)
	{
		set(S_Allnumber,new Long(value));
	}
	public void setAllnumberNull()
	{
		set(S_Allnumber,null);
	}

	/**
	 * 获取 统计总数
	 * @return 统计总数
	 */
	public long getAllnumber()
	{
		try{
		  return DataType.getAsLong(get(S_Allnumber));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public long getAllnumberInitialValue()
	{
		try{
		  return DataType.getAsLong(getOldObj(S_Allnumber));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * 初始化
	 * @param value 失败次数
	 */
	public void initFailnumber(long value)
	{
		// Failure count kept as a Long under FAILNUMBER.
		initProperty(S_Failnumber,new Long(value));
	}

	/** 
	 * 设置 失败次数
	 * @param value 失败次数
	 */
	public void setFailnumber(long value)
	{
		set(S_Failnumber,new Long(value));
	}
	public void setFailnumberNull()
	{
		set(S_Failnumber,null);
	}

	/**
	 * 获取 失败次数
	 * @return 失败次数
	 */
	public long getFailnumber()
	{
		try{
		  return DataType.getAsLong(get(S_Failnumber));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public long getFailnumberInitialValue()
	{
		try{
		  return DataType.getAsLong(getOldObj(S_Failnumber));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * 初始化
	 * @param value 总耗时(ms)
	 */
	public void initSpendtime(long value)
	{
		// Total time kept as a Long under SPENDTIME; the key's comment gives milliseconds.
		initProperty(S_Spendtime,new Long(value));
	}

	/** 
	 * 设置 总耗时(ms)
	 * @param value 总耗时(ms)
	 */
	public void setSpendtime(long value)
	{
		set(S_Spendtime,new Long(value));
	}
	public void setSpendtimeNull()
	{
		set(S_Spendtime,null);
	}

	/**
	 * 获取 总耗时(ms)
	 * @return 总耗时(ms)
	 */
	public long getSpendtime()
	{
		try{
		  return DataType.getAsLong(get(S_Spendtime));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public long getSpendtimeInitialValue()
	{
		try{
		  return DataType.getAsLong(getOldObj(S_Spendtime));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * 初始化
	 * @param value 时间段
	 */
	public void initPeriod(long value)
	{
		// PERIOD is the only key here with no counterpart in the list row bean; it is stored as a
		// Long like the counters.
		initProperty(S_Period,new Long(value));
	}

	/** 
	 * 设置 时间段
	 * @param value 时间段
	 */
	public void setPeriod(long value)
	{
		set(S_Period,new Long(value));
	}
	/**
	 * Stores null under PERIOD; getPeriod then passes that null to DataType.getAsLong and wraps
	 * any exception it raises.
	 */
	public void setPeriodNull()
	{
		set(S_Period,null);
	}

	/**
	 * 获取 时间段
	 * @return 时间段
	 */
	public long getPeriod()
	{
		try{
		  // Same conversion and wrapping as the other long getters.
		  return DataType.getAsLong(get(S_Period));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public long getPeriodInitialValue()
	{
		try{
		  // Reads the PERIOD value from getOldObj, wrapped like the others.
		  return DataType.getAsLong(getOldObj(S_Period));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}


}

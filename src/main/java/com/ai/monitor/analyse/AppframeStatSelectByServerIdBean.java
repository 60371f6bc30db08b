/*
 * Holds one result row of the per-server or per-type statistics query as a framework DataContainer
 * whose object type is resolved from m_boName. Every property lives in the container under its
 * upper-case column key; setters store Strings or boxed Longs with set, init methods go through
 * initProperty, typed getters read with get, and the InitialValue getters read getOldObj, all
 * converting through DataType. The long getters rethrow any conversion exception as
 * RuntimeException so they keep plain signatures. The object type is fixed once the constructor
 * has run.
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
public class AppframeStatSelectByServerIdBean extends DataContainer implements DataContainerInterface,IAppframeStatSelectByServerIdValue
{
    /**
     * Object-type name used by both the constructor and getObjectTypeStatic, each resolving it
     * through ServiceManager's object type factory.
     */
    private static String m_boName="com.ai.monitor.analyse.AppframeStatSelectByServerId";
  
	/**
	 * Keys repeat those of IAppframeStatSelectByServerIdValue; reads and writes of a property must
	 * use the same key or they touch different entries.
	 */
	public static final String S_StatName = "STAT_NAME";
	public static final String S_Successnumber = "SUCCESSNUMBER";
	public static final String S_StatType = "STAT_TYPE";
	public static final String S_NameHashCode = "NAME_HASH_CODE";
	public static final String S_ServerId = "SERVER_ID";
	public static final String S_Allnumber = "ALLNUMBER";
	public static final String S_Failnumber = "FAILNUMBER";
	public static final String S_Spendtime = "SPENDTIME";

	public AppframeStatSelectByServerIdBean() throws AIException
	{
		// The object type is resolved anew for each instance and bound to the container here.
		super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
	}
	
	public static ObjectType getObjectTypeStatic() throws AIException
	{
		return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
	}
    
	public void setObjectType(ObjectType value) throws AIException 
	{
		// Always throws with a localized message, so the type chosen at construction cannot be
		// replaced.
		throw new AIException(AppframeLocaleFactory.
				getResource("com.ai.appframe2.bo.unable_reset_busitype"));
	}

	/**
	 * 初始化
	 * @param value 统计名称?
	 */
	public void initStatName(String value)
	{
		// Uses initProperty instead of set; every init method below follows this pattern.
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
		// Reads the container's old-object side through getOldObj rather than the current value
		// from get.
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
		  // Any exception from the conversion is caught here so the method can keep a plain long
		  // return.
		  return DataType.getAsLong(get(S_Successnumber));
		}catch(Exception e){
			// The original exception is kept as the cause for the caller's stack trace.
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
	 * @param value 统计类型
	 */
	public void initStatType(String value)
	{
		initProperty(S_StatType,value);
	}

	/** 
	 * 设置 统计类型
	 * @param value 统计类型
	 */
	public void setStatType(String value)
	{
		set(S_StatType,value);
	}
	public void setStatTypeNull()
	{
		set(S_StatType,null);
	}

	/**
	 * 获取 统计类型
	 * @return 统计类型
	 */
	public String getStatType()
	{
		return DataType.getAsString(get(S_StatType));
	}

	public String getStatTypeInitialValue()
	{
		return DataType.getAsString(getOldObj(S_StatType));
	}

	/**
	 * 初始化
	 * @param value 名称HASH?
	 */
	public void initNameHashCode(long value)
	{
		// Stored as a Long under NAME_HASH_CODE, the column the chart queries filter on.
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
		  // Same conversion and wrapping as getSuccessnumber, for the hash code.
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
		  // Same conversion and wrapping as the other long getters.
		  return DataType.getAsLong(get(S_Spendtime));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public long getSpendtimeInitialValue()
	{
		try{
		  // Reads the SPENDTIME value from getOldObj, wrapped like the others.
		  return DataType.getAsLong(getOldObj(S_Spendtime));
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}


}

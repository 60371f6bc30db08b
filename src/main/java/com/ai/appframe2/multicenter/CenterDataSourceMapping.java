/*
 * Maps a logical data source name plus a data center id to a real data source name, and answers
 * reverse queries over that mapping. Loader code registers pairs through addDataSource, and
 * getDataSourceName then resolves a name against the center on top of the current thread's center
 * stack from CenterFactory. When there is no such center or no mapping, it falls back to the
 * logical name. All lookups share the DATA_SOURCE map keyed by getSourceKey, and the two getAll
 * methods scan it by key prefix and keep their answers in separate cache maps.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.common.ServiceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 解决多数据中心环境下，数据源不一样的问题，该类用于保存对应不同 数据中心的数据源配置。
 */
public class CenterDataSourceMapping
{
	private static transient Log log = LogFactory.getLog(CenterDataSourceMapping.class);
	
	/**
	 * Keys have the form logical + "_$_" + centerId, so "AADMIN" for center "C1" is stored under
	 * "AADMIN_$_C1" with the real name as value.
	 */
	private static final Map DATA_SOURCE =  ServiceManager.getCacheManager().getMap("CenterFactory_DATA_SOURCE");
	/**
	 * Created lazily on first use; each holds one String array per logical name.
	 */
	private static Map DATA_SOURCE_ALL =  null;
	private static Map DATA_CENTER_ALL =  null;
	
	/**
	 * Used as a set: each center id is stored as both key and value, so repeated ids collapse to
	 * one entry.
	 */
	private static Map CENTER_LIST =  ServiceManager.getCacheManager().getMap("CenterFactory_DATA_CENTERID_LIST");
	/**
	 * 添加多数据中心下的数据源转换。一个数据源对应不同的数据中心，用户可以实现不同的
	 * 实际数据源支持数据的隔离。
	 * @param dataSource 逻辑数据源
	 * @param centerId 数据中心标识
	 * @param realDataSource  数据中心逻辑对应的实际数据源
	 */
	public synchronized static void addDataSource(String dataSource,String centerId,String realDataSource){
		// Adding the same logical name and center again replaces the earlier real name.
		DATA_SOURCE.put(getSourceKey(dataSource,centerId), realDataSource);
		CENTER_LIST.put(centerId, centerId); //保存加载了多少个数据中心
	}
	
	/**
	 * 返回当前多中心系统里，所有数据中心的标识
	 * @return
	 */
	public static String[] getCenterIds(){
		return (String[])CENTER_LIST.keySet().toArray(new String[0]);
	}
	
	/**
	 * 获取实际的数据源名称，以进行正确的事务操作。
	 * @param dataSource 数据库的逻辑名称
	 * @return 返回数据库的实际名称
	 */
	public static String getDataSourceName(String dataSource){
		// The logical name is returned unchanged when no center is on the stack or no mapping
		// exists for it.
		String realName = dataSource;
		ICenterInfo centerInfo = CenterFactory.peekCenterInfo();
		if(centerInfo!=null){
		  String center = centerInfo.getCenter();
		  String key = getSourceKey(dataSource,center);
		  Object obj = DATA_SOURCE.get(key);
		  if(obj!=null) realName = (String)obj;
		}
		if(log.isDebugEnabled()) log.debug("Data Source Conversion:"+dataSource+" -->"+realName);
		return realName;
	}
	
	/**
	 * 针对某个逻辑数据源获取其在不同数据中心下可能的实际数据源。
	 * @param dataSource
	 * @return
	 */
	public static String [] getAllDataSource(String dataSource){
		if(DATA_SOURCE_ALL==null) DATA_SOURCE_ALL = ServiceManager.getCacheManager().getMap("CenterFactory_DATA_SOURCE_ALL");
		Object obj = DATA_SOURCE_ALL.get(dataSource);
		if(obj==null){
			List list = new ArrayList();
			//将转换库缓存到DATA_SOURCE_ALL中
			Set keySet = DATA_SOURCE.keySet();
			// Matching this prefix at index 0 finds every center: for "AADMIN", keys "AADMIN_$_C1"
			// and "AADMIN_$_C2" both match, giving their two real names.
			String sourceKey = getSourceKey(dataSource,"");//形如:AADMIN_$_
			Iterator it = keySet.iterator();
			String key;
			while(it.hasNext()){
				key = (String)it.next();
				if(key.indexOf(sourceKey)==0){
					list.add((String)DATA_SOURCE.get(key));
				}
			}
			obj = (String[])list.toArray(new String[0]);
			// The array is stored and handed back on later calls for the same name without
			// scanning the keys again.
			DATA_SOURCE_ALL.put(dataSource,(String[])obj);
		}
		return (String[])obj;
	}
	
	/**
	 * 针对某个逻辑数据源获取其对应的全部数据中心<br>
	 * 根据DataSource解析出来的真是数据源路由到对应的数据中心<br>
	 * 与CenterServerContextMapping不同的是，
	 * CenterServerContextMapping是以指定的ContextName来查找对应的数据中心<br>
	 * 本方法与getAllDataSource方法类似
	 * @param dataSource
	 * @return
	 */
	public static String [] getAllCenterByDataSource(String dataSource)
	{
		if(DATA_CENTER_ALL == null) DATA_CENTER_ALL = ServiceManager.getCacheManager().getMap("CenterFactory_DATA_CENTER_ALL");
		Object obj = DATA_CENTER_ALL.get(dataSource);
		if(obj == null)
		{
			List list = new ArrayList();
			//将数据中心缓存到DATA_CENTER_ALL中
			Set keySet = DATA_SOURCE.keySet();
			String sourceKey = getSourceKey(dataSource,"");//形如:AADMIN_$_
			Iterator it = keySet.iterator();
			String key;
			while(it.hasNext())
			{
				key = (String)it.next();
				if(key.indexOf(sourceKey) == 0){
					list.add(getCenterId(key));
				}
			}
			obj = (String[])list.toArray(new String[0]);
			DATA_CENTER_ALL.put(dataSource,(String[])obj);
		}
		return (String[])obj;		
	}
	
	/**
	 * 生产数据配置源KEY。因为数据中心ID不确定多长，因此不能用返回规定的开始
	 * 字符个数，来查询相应KEY值。在获取某个数据源通用配置，查找其所对应的所有数据中心时有用
	 * @param dataSource
	 * @param centerId
	 * @return
	 */
	private static String getSourceKey(String dataSource,String centerId){
		return dataSource+"_$_"+centerId;
	}
	
	/**
	 * 从主键查找中心ID
	 * @param key
	 * @return
	 */
	private static String getCenterId(String key){
		// Skips past the first "_$_", three characters long, so "AADMIN_$_C2" gives "C2".
		return key.substring(key.indexOf("_$_")+3);
	}
	

}

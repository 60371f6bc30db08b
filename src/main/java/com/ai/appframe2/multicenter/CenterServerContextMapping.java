/*
 * Translates a service context name into a region-specific one, using the region of the center on
 * top of the current thread's stack. With no center or no mapping, the name comes back unchanged.
 * Entries are registered through addContext.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.common.ServiceManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 解决多数据中心环境下，数据源的上下问不一样的问题，该类用于保存对应不同数据中心的
 * 上下文配置
 */
public class CenterServerContextMapping {
	private static transient Log log = LogFactory.getLog(CenterServerContextMapping.class);
	
	private static final Map SERVER_CONTEXT = ServiceManager.getCacheManager().getMap("CenterFactory_SERVER_CONTEXT");
	
	/**
	 * 添加上下文的映射关系。在同一业务系统，不同地域或者数据中心提供的服务上下文可能不一样，需要
	 * 进行转换。
	 * @param baseContext
	 * @param regionId
	 * @param realContext
	 */
	public synchronized static void addContext(String baseContext,String regionId,String realContext){
		SERVER_CONTEXT.put(getContextKey(baseContext,regionId), realContext);
	}
	
	public static String getContextName(String context){
		String realName = context;
		ICenterInfo centerInfo = CenterFactory.peekCenterInfo();
		if(centerInfo!=null){
		  String regionId = centerInfo.getRegion();
		  // String.valueOf turns a null region into "null", so the lookup key becomes
		  // "ctx_$_null", which is also the key addContext builds for a null region id.
		  String key = getContextKey(context,String.valueOf(regionId));
		  Object obj = SERVER_CONTEXT.get(key);
		  if(obj!=null){
			  realName = (String)obj;
		  }
		}
		if(log.isDebugEnabled()) log.debug("Server Conversion:"+context+" -->"+realName);
		return realName;
	}
	
	private static String getContextKey(String context,String regionId){
		return context+"_$_"+regionId;
	}
	
	
}

/*
 * Keeps a per-thread map from names to JNDI Context objects; setContext creates the map lazily,
 * getContext returns null without a map or an entry, and clear drops the whole map.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.common.AIThreadLocal;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

class ThreadConextCache{
	private static ThreadLocal s_context = new AIThreadLocal();
	
	public static void clear(){
		s_context.set(null);
	}
	
	public static Context getContext(String contextName){
		Map map = (Map)s_context.get();
		if(map==null) return null;
		return (Context)map.get(contextName);
	}
	
	public static void setContext(String contextName,Context context){
		Map map = (Map)s_context.get();
		if(map==null){
			map = new HashMap();
			s_context.set(map);
		}
		map.put(contextName, context);
	}
	
}

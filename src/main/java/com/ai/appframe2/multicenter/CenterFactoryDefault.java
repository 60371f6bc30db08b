/*
 * Default ICenterFactory that keeps a registry from center type to an ICenter instance and, per
 * thread, a stack of ICenterInfo values. Registration puts a new instance into a shared cache map.
 * pushCenterInfo asks the registered ICenter to resolve a value and pushes the result, while the
 * direct variants push the given info. Pushes and pops only log a warning when CenterFactory
 * reports a single-center system, so peekCenterInfo then returns null.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.common.AIThreadLocal;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AII18NException;

import java.util.Map;
import java.util.Stack;

/**
 * 多中心接口的缺省实现
 */
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final public class CenterFactoryDefault implements ICenterFactory {

	private static transient Log log = LogFactory
			.getLog(CenterFactoryDefault.class);

	/**
	 * Values are stored as Object and cast to ICenter only on lookup, so a registered class that
	 * is not an ICenter fails there with a ClassCastException.
	 */
	private final Map INSTANCE = ServiceManager.getCacheManager().getMap("CenterFactory_INSTANCE"); // 中心类型到中心类的映射
	
	/**
	 * Holds one Stack per thread; it is created on the first push, and setCenterInfoEmpty drops it
	 * entirely.
	 */
	private final ThreadLocal STK_CENTER_INFO = new AIThreadLocal();

	
	public String[] getCenterIds() {
		return CenterDataSourceMapping.getCenterIds();
	}

	/**
	 * 根据中心类型注册中心实现实例，如果已经存在则进行替换
	 * 
	 * @param type
	 *            中心类型
	 * @param implClass
	 *            中心实现类,必须是ICenter的实现
	 */
	public void addImplInstance(String type, String implClass) throws Exception {
		// The type is the key, so registering a type again replaces its instance.
		INSTANCE.put(type, ClassLoaderUtil.loadClass(implClass).newInstance());
	}
	
	/**
	 * 是Center插入信息置空
	 */
	public void setCenterInfoEmpty() {
		STK_CENTER_INFO.set(null);
	}

	/**
	 * 通过type指定的中心类型的实现，查询type类型的中心指定value的
	 * 中心信息。
	 * 
	 * @param type
	 *            中心类型
	 * @param value
	 *            中心查询值
	 * @return
	 */
	public ICenterInfo getCenterInfoByValue(String type, String value) throws Exception {
		if(!CenterFactory.isMultCenter()){
			log.warn("It set no multiCenter,Please check AIConfig.xml for IS_MULTI_CENTER.");
			return null;
		}
		ICenter centerImpl = (ICenter)INSTANCE.get(type);
		if(centerImpl==null){
			throw new AII18NException("com.ai.appframe2.multicenter.CenterFactoryDefault.no_center_config",new Object[]{type});
		}
		// A null result from the ICenter is returned as is.
		return centerImpl.getCenterByValue(value);
	}

	/**
	 * 通过type指定的中心类型的实现，查询type类型的中心指定value的
	 * 中心信息,并将该值压栈
	 * 
	 * @param type
	 *            中心类型
	 * @param value
	 *            中心查询值
	 */
	public void pushCenterInfo(String type, String value) throws Exception {
		if(!CenterFactory.isMultCenter()){
			log.warn("It set no multiCenter,Please check AIConfig.xml for IS_MULTI_CENTER.");
			return;
		}
		ICenter centerImpl = (ICenter)INSTANCE.get(type);
		if(centerImpl==null){
			throw new AII18NException("com.ai.appframe2.multicenter.CenterFactoryDefault.no_center_config",new Object[]{type});
		}
		// The result goes straight onto the stack; a null from the ICenter is pushed too and later
		// makes peekCenterInfo return null.
		ICenterInfo center = getCenterInfoByValue(type,value);

		pushCenterInfoDirect(center);
	}

	/**
	 * 将指定的中心信息压栈，不经过中心实现，有时候直接用上
	 * 
	 * @param objCenterInfo
	 */
	public void pushCenterInfoDirect(ICenterInfo objCenterInfo) {
		if(!CenterFactory.isMultCenter()){
			log.warn("It set no multiCenter,Please check AIConfig.xml for IS_MULTI_CENTER.");
			return;
		}
		Stack stkCenter = getCenterStack();
		stkCenter.push(objCenterInfo);
	}
	
	/**
	 * 将指定的中心信息压栈，不经过中心实现，有时候直接用上
	 * @param centerId 数据中心标识
	 * @param regionId 地域标识
	 */
	public void pushCenterInfoDirect(String centerId,String regionId){
		if(!CenterFactory.isMultCenter()){
			log.warn("It set no multiCenter,Please check AIConfig.xml for IS_MULTI_CENTER.");
			return;
		}
		ICenterInfo objCenterInfo = new CenterInfo(centerId, regionId);
		pushCenterInfoDirect(objCenterInfo);
	}

	/**
	 * 查看当前最顶层的中心信息，如果没有则返回NULL
	 * 
	 * @return 返回当前最顶层的中心信息，如果没有则返回NULL
	 */
	public ICenterInfo peekCenterInfo() {
		// A thread with no stack yet and one with an emptied stack both get null rather than an
		// exception.
		if(STK_CENTER_INFO.get()==null) return null;
		Stack stkCenter = (Stack) STK_CENTER_INFO.get();
		if (stkCenter.empty())
			return null;
		return (ICenterInfo) stkCenter.peek();
	}

	/**
	 * 弹出顶层的中心信息
	 */
	public void popCenterInfo() {
		if(!CenterFactory.isMultCenter()){
			log.warn("It set no multiCenter,Please check AIConfig.xml for IS_MULTI_CENTER.");
			return;
		}
		if(STK_CENTER_INFO.get()!=null){
			Stack stkCenter = (Stack) STK_CENTER_INFO.get();
			// Popping an empty stack does nothing instead of throwing EmptyStackException.
			if (stkCenter.empty())
				return;
			stkCenter.pop();
		}
	}

	/**
	 * 获得系统中专门记录中心信息的stack
	 * 
	 * @return Stack
	 */
	private Stack getCenterStack() {
		// Every caller runs the same check first, so they never reach this null return.
		if(!CenterFactory.isMultCenter()){
			log.warn("It set no multiCenter,Please check AIConfig.xml for IS_MULTI_CENTER.");
			return null;
		}
		Stack stkCenter = (Stack) STK_CENTER_INFO.get();
		if (stkCenter == null) {
			stkCenter = new Stack();
			STK_CENTER_INFO.set(stkCenter);
		}
		return stkCenter;
	}
}

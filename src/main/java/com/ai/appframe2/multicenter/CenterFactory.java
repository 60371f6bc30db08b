/*
 * Static facade over one ICenterFactory, to which every call is forwarded. That factory is chosen
 * once when the class loads. The static block reads the implementation class name from
 * configuration and falls back to CenterFactoryDefault when the name is blank, unreadable or
 * cannot be instantiated; it then reads the multi-center flag. Callers bracket work by pushing
 * center info, reading it with peekCenterInfo as the mapping classes do, and popping it
 * afterwards.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.module.ModuleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 多数据中心工厂类
 */
public class CenterFactory {
	private static final Log logger = LogFactory.getLog(CenterFactory.class);
	public static final String CENTER_TYPE = "CenterType";
	public static final String CENTER_VALUE = "CenterValue";
	private static ICenterFactory instance = null;
	/**
	 * False unless the IS_MULTI_CENTER item equals "Y" ignoring case; the default factory ignores
	 * pushes and pops while it is false.
	 */
	private static boolean isMultiCenter = false;
	static {
		String instanceClass = "";
		try {
			String tmp = AIConfigManager.getConfigItem("CenterFactoryClass");
			// A blank value leaves instanceClass empty, which selects the default factory below.
			if (tmp == null || tmp.trim().equals("")) {
			} else {
				instanceClass = tmp.trim();
			}
		} catch (Throwable e) {
			// 取默认值
			instanceClass = CenterFactoryDefault.class.getName();
			logger
					.error(
							"Get multi-center manager implementation class from AIConfig.xml fails, use the default implementation class",
							e);
		}
		try {
			if (instanceClass == null || instanceClass.equals("")) {
				instance = new CenterFactoryDefault();
				logger.info("Use the default center manager");
			} else {
				// The named class needs a public no-argument constructor and must implement
				// ICenterFactory; any failure here, including the cast, drops to the default.
				instance = (ICenterFactory) Class.forName(
						instanceClass).newInstance();
			}
		} catch (Throwable e) {
			// 做为默认
			instance = new CenterFactoryDefault();
			logger.error("Get multi-center manager fails, will use the default implementation class");
		}
		try {
			String tmp = AIConfigManager.getConfigItem("IS_MULTI_CENTER");
			if (tmp != null && tmp.equalsIgnoreCase("Y")) {
				isMultiCenter = true;
			}
		} catch (Throwable e) {
			logger.error("Get if multi-center from AIConfig.xml fails");
		}

		// Runs last, after instance and isMultiCenter have been assigned.
		ModuleFactory.initail();
	}

	/**
	 * 返回当前多中心系统里，所有数据中心的标识
	 * 
	 * @return
	 */
	public String[] getCenterIds() {
		// An instance method unlike the rest, so it needs a CenterFactory object even though it
		// only reads static state.
		return instance.getCenterIds();
	}

	/**
	 * 判断当前系统是否多中心
	 * 
	 * @return
	 */
	public static boolean isMultCenter() {
		return isMultiCenter;
	}

	/**
	 * 根据中心类型注册中心实现实例，如果已经存在则进行替换
	 * 
	 * @param type
	 *            中心类型
	 * @param implClass
	 *            中心实现类,必须是ICenter的实现
	 */
	public static void addImplInstance(String type, String implClass)
			throws Exception {
		instance.addImplInstance(type, implClass);
	}

	/**
	 * 是Center插入信息置空
	 */
	public static void setCenterInfoEmpty() {
		instance.setCenterInfoEmpty();
	}

	/**
	 * 通过type指定的中心类型的实现，查询type类型的中心指定value的 中心信息。
	 * 
	 * @param type
	 *            中心类型
	 * @param value
	 *            中心查询值
	 * @return
	 */
	public static ICenterInfo getCenterInfoByValue(String type, String value)
			throws Exception {
		return instance.getCenterInfoByValue(type, value);
	}

	/**
	 * 通过type指定的中心类型的实现，查询type类型的中心指定value的 中心信息,并将该值压栈
	 * 
	 * @param type
	 *            中心类型
	 * @param value
	 *            中心查询值
	 */
	public static void pushCenterInfo(String type, String value)
			throws Exception {
		instance.pushCenterInfo(type, value);
	}

	/**
	 * 将指定的中心信息压栈，不经过中心实现，有时候直接用上。
	 * 
	 * @param objCenterInfo
	 */
	public static void pushCenterInfoDirect(ICenterInfo objCenterInfo) {
		instance.pushCenterInfoDirect(objCenterInfo);
	}

	/**
	 * 将指定的中心信息压栈，不经过中心实现，有时候直接用上
	 * 
	 * @param centerId
	 *            数据中心标识
	 * @param regionId
	 *            地域标识
	 */
	public static void pushCenterInfoDirect(String centerId, String regionId) {
		instance.pushCenterInfoDirect(centerId, regionId);
	}

	/**
	 * 查看当前最顶层的中心信息，如果没有则返回NULL
	 * 
	 * @return 返回当前最顶层的中心信息，如果没有则返回NULL
	 */
	public static ICenterInfo peekCenterInfo() {
		return instance.peekCenterInfo();
	}

	/**
	 * 弹出顶层的中心信息
	 */
	public static void popCenterInfo() {
		// With the default factory the stack is kept per thread, so each push should be matched by
		// a pop on the same thread.
		instance.popCenterInfo();
	}
}

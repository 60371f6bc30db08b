/*
 * Identifies one application server process by ip and application name, parsed from an
 * "ip:application" server name, with a cached instance for the running process.
 */
package com.ai.appframe2.common;

import java.io.Serializable;

/**
 * 一个应用服务器进程（JVM）的标识：ip、应用名以及JMX地址。
 * 字符串形式为 "ip:application"，由converStr2JVM解析。
 */
public class JVM implements Serializable {

	/**
	 * Built lazily under the class lock by getJVMInstance.
	 */
	private static JVM s_instance = null;

	public String ip;
	public String application;
	/** "ip:application" */
	public String serverName;
	/** 全局唯一的服务器标识 */
	public String uuid;
	public String jmxRmiUrl;
	public String jmxHttpUrl;

	/**
	 * 当前进程的JVM信息
	 */
	public static synchronized JVM getJVMInstance() {
		if (s_instance == null) {
			AIRootConfig root = AIRootConfig.getInstance();
			JVM jvm = converStr2JVM(Util.getLocalIP() + ":" + root.getApplication());
			// Replaces the uuid that converStr2JVM set to the server name with the configured
			// unique id.
			jvm.uuid = root.getUniqueServerId();
			s_instance = jvm;
		}
		return s_instance;
	}

	/**
	 * 由 "ip:application" 形式的服务器名得到JVM，如 "10.1.1.2:crm:node1" 的ip为10.1.1.2、应用为crm:node1
	 */
	public static JVM converStr2JVM(String serverName) {
		JVM jvm = new JVM();
		// Only the first colon splits; with none, the whole name is the ip and the application is
		// empty.
		int i = serverName.indexOf(':');
		jvm.ip = i < 0 ? serverName : serverName.substring(0, i);
		jvm.application = i < 0 ? "" : serverName.substring(i + 1);
		jvm.serverName = serverName;
		jvm.uuid = serverName;
		return jvm;
	}

	public String toString() {
		return serverName;
	}
}

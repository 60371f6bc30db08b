package com.ai.appframe2.web.sso;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用来获取服务器信息的接口
 */
public interface ServerInfoHelper {
	/**
	 * 服务器端口号
	 */
	public final static String SERVER_PORT = "ServerPort";
	/**
	 * 获取服务器信息
	 * @param request a value of type 'HttpServletRequest'
	 * @param response a value of type 'HttpServletResponse'
	 * @returns a java.util.Properties value
	 * 
	 */
	public Properties getServerInfo(HttpServletRequest request,HttpServletResponse response);
}

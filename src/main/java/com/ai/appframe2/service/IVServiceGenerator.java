package com.ai.appframe2.service;

/**
 * 核心框架V层接口
 */
public interface IVServiceGenerator
{
	/**
	 * 获取 服务类型
	 */
	public String getServiceType(String service_);

	/**
	 * 获取事务处理模式
	 */
	public String getTransactionType(String service_);

	/**
	 * 获取 远程调用和本地调用的VInterface类
	 */
	public String getVInterfaceName(String service_);

	/**
	 * ejb 远程 调用接口实现
	 * @return VImpl
	 */
	public String getVImplClassName(String service_);

	/**
	 * ejb远程调用桩的的远程接口类
	 * @return remote interface class name
	 */
	public String getVEjbRemoteHome(String service_);

	/**
	 * 获取 vejb 的 jndi 名
	 * @return String vejb jndi
	 */
	public String getVEjbJndi(String service_);

}

package com.ai.appframe2.service;

import javax.naming.Context;

/**
 * 服务工厂基接口
 * <p>
 * title: ServiceFactory
 * </p>
 */

public interface ServiceFactoryInterface
{
  /**
   * getService
   *
   * @param serviceId String
   * @param interfaceClass Class
   *
   * @return Object
   */
  public Object getService(String serviceId,Class interfaceClass);
  /**
   * getService
   *
   * @param serviceId String
   *
   * @return Object
   */
  public Object getService(String serviceId);

  /**
   * 根据服务ID ,获得服务实例，但服务定义中不包括虚拟服务的定义
   * @param serviceId String
   * @return Object
   */
  public Object getServiceNoVModule(String serviceId);

  /**
   * getSeviceOfLocal
   *
   * @param interfaceClassName String
   *
   * @return Object
   */
  public Object getSeviceOfLocal(String interfaceClassName);
  /**
   * 根据interface类，获得相应的实现类
   *
   * @param serviceInterface Class
   *
   * @return Class
   */
  public Class getValueInterfaceImplClass(Class serviceInterface) throws
      Exception;
  /**
   * getImplClassName
   *
   * @param interfaceClassName String
   *
   * @return String
   */
  public String getImplClassName(String interfaceClassName);
  /**
   * getServletServiceObject
   *
   * @param interfaceName String
   * @param servletName String
   *
   * @return Object
   */
  public Object getServletServiceObject(String interfaceName, String servletName);
  /**
   * getSeviceInterface
   *
   * @param serviceId String
   *
   * @return Class
   */
  public Class getSeviceInterface(String serviceId);
  /**
   * getSeviceIds
   *
   * @param likeName String
   *
   * @return String[]
   */
  public String[] getSeviceIds(String likeName);
  /**
   * getWebContext
   *
   * @param contextName String
   * @return String
   */
  public String getWebContext(String contextName);
  /**
   * getWebContexts
   *
   * @param contextName String
   *
   * @return String[]
   */
  public String[] getWebContexts(String contextName);
  /**
   * getEjbContext
   *
   * @param contextName String
   *
   * @return Context
   */
  public Context getEjbContext(String contextName);

  /**
   * getEjbContexts
   *
   * @param contextName String
   *
   * @return Context[]
   */
  public Context[] getEjbContexts(String contextName);


  /**
   * 获取相同名字的服务
   * @param serviceId String
   * @return Object[]
   */
  public Object[] getServiceOnAllService(String serviceId);
  /**
   * addModule
   *
   * @param fileName String
   *
   * @throws Exception
   */
  public void addModule(String fileName) throws Exception;
  /**
   * 清除所有的module，同时清除所有的service
   */
  public void removeAllModule();
  /**
   * reload
   *
   * @throws Exception
   */
  public void reload() throws Exception;

  /**
   * getServiceDefine
   *
   * @param serviceId String
   *
   * @return ServicItemDefine
   */
  public ServiceModuleDefine.ServicItemDefine getServiceDefine(String serviceId);

}

package com.ai.appframe2.service.proxy;

/**
 * <p>Description: 所有动态生成的服务，都应该实现该接口
 * 即 所有动态生成的服务的父类必须是该接口</p>
 */
public interface BaseProxy {

  /**
   * 获取服务管理者Handle
   * @return
   */
  public ServiceManagerHandle getServiceManagerHandle();

  /**
   * 设置服务管理者Handle
   * @param smh
   */
  public void setServiceManagerHandle(ServiceManagerHandle smh);

  /**
   * 获取服务名 如com.ai.xxx.service.XXXService
   * @return
   */
  public String getServiceName();

  /**
   * 设置服务名
   * @param serviceName
   */
  public void setServiceName(String serviceName);

  /**
   * 获得事务名,是以库名的配置文件名作为事务名
   * @return  事务名
   */
  public String getTransactionName();

  /**
   * 设置事务名
   * @param transactionName
   */
  public void setTransactionName(String transactionName);

  /**
   *  返回服务的事务类型
   *  join 全局事务，必须有事务管理器
   *  or
   *  single 该服务只能处理本库的事务 (对应NoTransaction模式)
   *  newly  该服务处理本库的事务时，会开辟新事务，完成事务后还返回原事务链接状态
   *  noTransaction  该服务处理的事务是不被TransactionContext所管理的
   */
  public String getTransactionType();


  /**
   * 设置事务类型 join or single or newly
   * join 全局事务，必须有事务管理器
   * single 本库事务
   * newly  本库事务，完成事务后还返回原事务链接状态
   * noTransaction  不受TransactionContext所管理的事务链接
   * @param transactionType
   */
  public void setTransactionType(String transactionType);


  /**
   * 获取服务对应的库名
   * @return
   */
  public String getDataSourceName();

  /**
   * 设置服务对应的库名
   * @param dataSourceName
   */
  public void setDataSourceName(String dataSourceName);


  /**
   * 返回动态服务的名字，包括包名
   * @return
   */
  public String getClassName();







}

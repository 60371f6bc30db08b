/*
 * Turns a dotted service id into the class names a service needs, by string rewriting: the
 * interface name, the implementation class, the EJB remote home and a JNDI name. It also picks a
 * service type from the id's suffix and always reports the "join" transaction type. The methods
 * keep no state, so they can be called in any order. In each method the package segments
 * ".interfaces.", ".service." and ".dao." are tested in that order, and the first one found
 * decides the rewrite.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.util.StringUtils;

public class VServiceDefaultImpl implements IVServiceGenerator {

  public VServiceDefaultImpl() {
  }

  /** 返回服务类型 */
  public String getServiceType(String serviceId) {
    // Ids ending in "DAO" get the SELF type and every other id gets SINGLETON; a null id throws
    // NullPointerException here.
    if (serviceId.endsWith("DAO")){
      return ServiceConfigDefine.S_SERVICE_TYPE_SELF;
    }
    return ServiceConfigDefine.S_SERVICE_TYPE_SINGLETON;
  }

  /** 返回服务的事务类型 */
  public String getTransactionType(String serviceId) {
    return "join";
  }

  /** 获取服务的接口名 */
  public String getVInterfaceName(String serviceId) {
    // An id that already lies in an interfaces package is returned unchanged. Otherwise, for
    // example, "a.service.Order" becomes "a.service.interfaces.IOrder", and "Order" with no dot
    // becomes "IOrder".
    if (serviceId.indexOf(".interfaces.") > 0)
      return serviceId;
    if (serviceId.indexOf(".service.") > 0) {
      serviceId = StringUtils.replace(serviceId, ".service.",
          ".service.interfaces.");
    }
    else if (serviceId.indexOf(".dao.") > 0) {
      serviceId = StringUtils.replace(serviceId, ".dao.", ".dao.interfaces.");
    }
    int index = serviceId.lastIndexOf(".");
    if (index > 0) {
      return serviceId.substring(0, index) + ".I"
          + serviceId.substring(index + 1);
    }
    else {
      return "I" + serviceId;
    }
  }

  /** 获取实现类名称*/
  public String getVImplClassName(String serviceId){
    // "a.service.interfaces.IOrder" becomes "a.service.impl.OrderImpl". Because tmp keeps the last
    // dot, only the ".I" at the start of the simple name is removed.
    if (serviceId.indexOf(".interfaces.") > 0){
      serviceId = StringUtils.replace(serviceId, ".interfaces.", ".impl.");
      int index = serviceId.lastIndexOf(".");
      String tmp = serviceId.substring(index);
      tmp =StringUtils.replace(tmp,".I",".");
      return  serviceId.substring(0, index ) + tmp +"Impl";
    }
    else {
      if (serviceId.indexOf(".service.") > 0) {
        serviceId = StringUtils.replace(serviceId, ".service.",
            ".service.impl.");
      }
      else if (serviceId.indexOf(".dao.") > 0) {
        serviceId = StringUtils.replace(serviceId, ".dao.", ".dao.impl.");
      }
      return serviceId + "Impl";
    }

  }

  /** RemoteHome类名称 */
  public String getVEjbRemoteHome(String serviceId){
    // The index is taken before any rewrite and is used only in the last branch, where the id is
    // still unchanged; "a.Order" becomes "a.ejb.OrderRemoteHome".
    int index = serviceId.lastIndexOf(".");
    if (serviceId.indexOf(".interfaces.") > 0){
      serviceId = StringUtils.replace(serviceId, ".interfaces.", ".ejb.");
    }else if (serviceId.indexOf(".service.") > 0) {
      serviceId = StringUtils.replace(serviceId, ".service.",".service.ejb.");
    }
    else if (serviceId.indexOf(".dao.") > 0) {
      serviceId = StringUtils.replace(serviceId, ".dao.", ".dao.ejb.");
    }else if (index > 0){
      serviceId = serviceId.substring(0, index) +".ejb." +serviceId.substring(index+1);
    }

    return serviceId +"RemoteHome";
  }

  /** ejb的JNDI */
  public String getVEjbJndi(String serviceId){
    int index = serviceId.lastIndexOf(".");
    if (serviceId.indexOf(".interfaces.") > 0){
      serviceId = StringUtils.replace(serviceId, ".interfaces.", ".ejb.");
    }else if (serviceId.indexOf(".service.") > 0) {
      serviceId = StringUtils.replace(serviceId, ".service.", ".service.ejb.");
    }
    else if (serviceId.indexOf(".dao.") > 0) {
      serviceId = StringUtils.replace(serviceId, ".dao.", ".dao.ejb.");
    }else if (index > 0){
      serviceId = serviceId.substring(0, index) +".ejb." +serviceId.substring(index+1);
    }

    // The index is recomputed because the rewrite above moved the last dot. Removing it gives
    // "a.service.ejb.Order" -> "a.service.ejbOrder", and an id with no dot gives "ejbOrder".
    index = serviceId.lastIndexOf(".");
    if (index > 0) {
      return serviceId.substring(0, index) + serviceId.substring(index + 1);
    }
    else {
      return "ejb"+serviceId ;
    }


  }


}

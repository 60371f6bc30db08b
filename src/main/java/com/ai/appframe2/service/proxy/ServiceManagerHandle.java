/*
 * Adds a registration step, taking the service interface and its definition, on top of the call
 * callbacks.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.service.ServiceModuleDefine;

/**
 * 服务管理者Handle：在AOP回调之外，按服务定义登记方法的监听者
 */
public interface ServiceManagerHandle extends AOPHandle {
    public void addListeners(Class interfaceClass,
                             ServiceModuleDefine.ServicItemDefine define);
}

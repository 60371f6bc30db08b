/*
 * Builds a web-service client proxy for an interface purely through reflection, so the XFire
 * library is needed only at run time. First a service model is created from the interface, then a
 * proxy bound to the URL is built from that model.
 */
package com.ai.appframe2.service;

import java.lang.reflect.Method;

/**
 * XFire 客户端：按服务接口在给定地址创建远程代理。
 * XFire 运行库（org.codehaus.xfire）需在类路径上，运行时经反射调用。
 */
public class XFireRemoteService {
    public static Object getXFireRemoteObject(Class interfaceClass, String url) throws Exception {
        ClassLoader loader = XFireRemoteService.class.getClassLoader();
        Class serviceFactoryClass = loader.loadClass("org.codehaus.xfire.service.binding.ObjectServiceFactory");
        // A new ObjectServiceFactory is created on every call, and its create(Class) builds the
        // service model.
        Object serviceModel = serviceFactoryClass.getMethod("create", new Class[]{Class.class})
                .invoke(serviceFactoryClass.newInstance(), new Object[]{interfaceClass});
        Class proxyFactoryClass = loader.loadClass("org.codehaus.xfire.client.XFireProxyFactory");
        Class serviceClass = loader.loadClass("org.codehaus.xfire.service.Service");
        // Service is loaded by name so that getMethod can match create(Service, String) exactly.
        // Failures inside the invoked methods surface as InvocationTargetException.
        Method create = proxyFactoryClass.getMethod("create", new Class[]{serviceClass, String.class});
        return create.invoke(proxyFactoryClass.newInstance(), new Object[]{serviceModel, url});
    }
}

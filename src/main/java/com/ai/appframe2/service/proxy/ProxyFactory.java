/*
 * Single entry point for generated service proxies. Each typed getter fixes one proxy type,
 * derives a class name from the service id, and asks one shared ProxyClassLoader to load or
 * generate that class, then creates an instance through its no-arg constructor. The loader's
 * parentDir is set once in the static block to the precompile directory. createProxyJavaFile uses
 * the same name derivation, so precompiled and runtime-generated classes get identical names.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.service.ServiceModuleDefine;

import java.io.File;

/**
 * 服务代理工厂：按代理类型生成（或加载预编译的）代理类并创建代理实例。
 * 代理类名由服务标识和代理类型得出，运行时生成与预生成（ServiceInitial）使用同一类名。
 */
public final class ProxyFactory {
    /**
     * Proxy type strings. getProxyClassName capitalises the first letter to form the class-name
     * suffix, e.g. "srvejbstub" becomes "$$SrvejbstubProxy".
     */
    public static final String PROXY_TYPE_AOP = "aop";
    public static final String PROXY_TYPE_SINGLETON = "singleton";
    public static final String PROXY_TYPE_SERVLET = "servlet";
    public static final String PROXY_TYPE_SRVEJBSTUB = "srvejbstub";
    public static final String PROXY_TYPE_SRV_INTERFACE = "srvinterface";
    public static final String PROXY_TYPE_JBOSS = "jboss";

    /**
     * One loader is shared by every call, so all proxy classes it defines live together. It is
     * initialised before the static block, which depends on it.
     */
    private static ProxyClassLoader m_loader = new ProxyClassLoader();

    static {
        // user.dir is read once at class initialisation; changing that property later does not
        // move the directory.
        m_loader.parentDir = new File(getTmpDir());
    }

    /**
     * Not instantiable; every member is static.
     */
    private ProxyFactory() {
    }

    /**
     * 预编译代理的存放目录（当前工作目录下的 ClassLoaderUtil.tmpDir）
     */
    public static String getTmpDir() {
        // Resolved against the user.dir system property, so the result depends on the working
        // directory the JVM started in.
        return new File(System.getProperty("user.dir"), ClassLoaderUtil.tmpDir).getAbsolutePath();
    }

    /**
     * 代理类名：服务标识加代理类型后缀，如 a.b.FooSV 的 singleton 代理为 a.b.FooSV$$SingletonProxy
     */
    static String getProxyClassName(String id, String proxyType) {
        // The capacity is only a sizing hint: the id length plus room for the suffix.
        StringBuilder sb = new StringBuilder(id.length() + 20);
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            // Dots and Java identifier characters are kept, and any other character becomes '_',
            // e.g. "a-b.Foo" becomes "a_b.Foo".
            sb.append(c == '.' || Character.isJavaIdentifierPart(c) ? c : '_');
        }
        // proxyType must be non-empty, because charAt(0) throws on "". For example, "jboss" yields
        // the suffix "$$JbossProxy".
        return sb.append("$$").append(Character.toUpperCase(proxyType.charAt(0)))
                .append(proxyType.substring(1)).append("Proxy").toString();
    }

    private static Object newInstance(String id, ServiceModuleDefine.ServicItemDefine define,
                                      Class interfaceClass, String proxyType, Class proxyInterfaceClass) throws Exception {
        // The generated class needs an accessible no-arg constructor. Callers cast the result, so
        // a class of the wrong kind shows up as a ClassCastException there.
        return m_loader.loadProxyClass(getProxyClassName(id, proxyType), define, interfaceClass,
                proxyType, proxyInterfaceClass).newInstance();
    }

    public static AOPProxy getSingletonProxyInstance(String id, ServiceModuleDefine.ServicItemDefine define,
                                                     Class interfaceClass) throws Exception {
        // Singleton and AOP proxies differ only in proxyType, which selects a different class name
        // and generated code.
        return (AOPProxy) newInstance(id, define, interfaceClass, PROXY_TYPE_SINGLETON, null);
    }

    public static AOPProxy getAOPProxyInstance(String id, ServiceModuleDefine.ServicItemDefine define,
                                               Class interfaceClass) throws Exception {
        return (AOPProxy) newInstance(id, define, interfaceClass, PROXY_TYPE_AOP, null);
    }

    public static ServletProxy getServletProxyInstance(String id, ServiceModuleDefine.ServicItemDefine define,
                                                       Class interfaceClass) throws Exception {
        return (ServletProxy) newInstance(id, define, interfaceClass, PROXY_TYPE_SERVLET, null);
    }

    public static JBossProxy getJBossProxyInstance(String id, ServiceModuleDefine.ServicItemDefine define,
                                                   Class interfaceClass) throws Exception {
        return (JBossProxy) newInstance(id, define, interfaceClass, PROXY_TYPE_JBOSS, null);
    }

    public static AOPProxy getSRVEJBStubProxyInstance(String id, ServiceModuleDefine.ServicItemDefine define,
                                                      Class interfaceClass, Class proxyInterfaceClass) throws Exception {
        // This is the only instance getter that passes a non-null proxyInterfaceClass to the
        // loader.
        return (AOPProxy) newInstance(id, define, interfaceClass, PROXY_TYPE_SRVEJBSTUB, proxyInterfaceClass);
    }

    /**
     * SRV接口（每个方法首参为SrvEjbObject）以给定名字生成，父加载器已有时直接使用
     */
    public static Class getSRVInterfaceClass(String name, ServiceModuleDefine.ServicItemDefine define,
                                             Class interfaceClass) throws Exception {
        // Returns the Class itself rather than an instance, and uses the given name unchanged
        // instead of a derived proxy name.
        return m_loader.loadProxyClass(name, define, interfaceClass, PROXY_TYPE_SRV_INTERFACE, null);
    }

    /**
     * 生成代理类的java源文件到临时目录，供预编译
     */
    public static void createProxyJavaFile(String id, ServiceModuleDefine.ServicItemDefine define,
                                           Class interfaceClass, Class proxyInterfaceClass,
                                           String proxyType) throws Exception {
        // Only writes source; nothing is loaded or instantiated here.
        m_loader.createProxy(getProxyClassName(id, proxyType), define, interfaceClass, proxyType,
                proxyInterfaceClass);
    }
}

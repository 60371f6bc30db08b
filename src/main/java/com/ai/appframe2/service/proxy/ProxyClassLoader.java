/*
 * Loads or generates proxy classes for service definitions and defines them through the shared
 * AIClassLoader. loadProxyClass first returns a class already defined there, then tries
 * precompiled bytes read from parentDir, and only then asks the creator matching proxyType to
 * produce bytecode. createProxy uses the same creators to write Java source instead.
 * getActionProxyClass either enhances a class with the loader's class pool or falls back to the
 * parent loader. The public methods that define classes are synchronized on the instance, so one
 * thread at a time checks and defines a name.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.service.ServiceModuleDefine;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ProxyClassLoader用来加载各类动态代理类：
 * 1）持有各代理类型的代理创建对象
 * 2）loadProxyClass加载代理class，优先使用parentDir中已编译好的class文件，否则由代理创建对象生成并定义类
 * 3）createProxy生成各类代理对象所需的java文件
 */
class ProxyClassLoader {
	private static transient Log log = LogFactory.getLog(ProxyClassLoader.class);
	//AOP代理创建
    AOPProxyCreate aopProxy = new AOPProxyCreate();
    //直接调用java类代理创建
    ServletProxyCreate servletProxy = new ServletProxyCreate();
    //SRV远程ejb访问接口代理创建
    SRVEJBStubProxyCreate srvEjbStubProxy = new SRVEJBStubProxyCreate();
    //SRV接口定义代理创建
    SRVInterfaceCreate srvInterfaceProxy = new SRVInterfaceCreate();
    //SINGLETON单例服务模式
    SingletonProxyCreate singletonProxy = new SingletonProxyCreate();
    /**
     * Created on first use by getJBossProxyCreate, unlike the other creators, which are built with
     * the instance.
     */
    JBossProxyCreate jbossProxy;
    //已编译代理class文件的存放目录
    File parentDir;

    public ProxyClassLoader() {

    }

    /**
     * Passes null for the proxy interface, so an SRVEJBSTUB proxy loaded through this overload
     * gets no extra interface class.
     */
    public Class loadProxyClass(String clsName,
                                ServiceModuleDefine.ServicItemDefine define,
                                Class specialInterface, String proxyType) throws Exception {
        return this.loadProxyClass(clsName, define, specialInterface,
                                   proxyType, null);
    }
    /**
     * This method is not synchronized itself, but both of its callers are, which keeps the lazy
     * creation to one instance.
     */
    private JBossProxyCreate getJBossProxyCreate(){
        if(this.jbossProxy == null){
            jbossProxy = new JBossProxyCreate();
        }
        return jbossProxy;
    }

    /**
     * 加载代理类，如果无法加载代理类，则创建代理类
     * @param clsName 类名
     * @param define 类文件定义
     * @param specialInterface 代理所对应的服务接口
     * @param proxyType 代理类型
     * @param proxyInterfaceClass 代理实现的接口(EJBSTUB类型需要)
     * @throws Exception
     */
    public synchronized Class loadProxyClass(String clsName,
                                             ServiceModuleDefine.
                                             ServicItemDefine define,
                                             Class specialInterface,
                                             String proxyType ,Class proxyInterfaceClass) throws
        Exception {
    	//首先查看该类是否已经被加载到虚拟机中，如果已经被加载则直接返回
    	AIClassLoader loader = AIClassLoader.getInstance();
        // Checking the loader first matters because defining the same name twice in one loader
        // fails with a LinkageError.
        Class clasz = ClassLoaderUtil.findLoadedClass(loader, clsName);
        if (clasz != null) {
            return clasz;
        }
        //需要用到的proxy文件字节数组
        byte[] classData = null;
        // The loader only confirms that the class resource exists; the bytes are read from the
        // same relative path under parentDir, so com.a.FooProxy becomes com/a/FooProxy.class. Any
        // read failure leaves classData null and falls through to generation.
        try {
            //类加载器能找到该class资源时，从parentDir读取已编译好的代理文件
            String classPath = clsName.replace('.', '/') + ".class";
            URL tmpURL = loader.findResource(classPath);
            if (tmpURL != null) {
            	// If parentDir is null, new File(null, path) resolves the path against the working
            	// directory.
            	File file = new File(parentDir,classPath);
            	classData = FileUtils.readFileToByteArray(file);
            }
        } catch (Exception e) {
            //读取失败时忽略，改为生成代理
        }
        //如果找到编译好的代理文件
        if(classData!=null && classData.length >0){
            clasz = loader.defineClassSelf(clsName, classData, 0, classData.length);
            return clasz;
        }
        //如果没有编译好的代理文件，那么找到相应代理类型的代理创建对象，创建代理二进制文件，同时定义类
        if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_AOP)) {
            classData = aopProxy.createProxyClass(clsName,
                                                     specialInterface, define);
        } else if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SINGLETON)) {
            classData = singletonProxy.createProxyClass(clsName,specialInterface, define);
        }else if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SERVLET)) {
            classData = servletProxy.createProxyClass(clsName,specialInterface, define);
        }else if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SRVEJBSTUB)) {
            classData = srvEjbStubProxy.createProxyClass(clsName,specialInterface,proxyInterfaceClass,define);
        }else if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SRV_INTERFACE)) {
        	// Interface proxies are looked up in the parent loader first and generated only when
        	// it does not have them.
        	clasz = ClassLoaderUtil.parentLoadClass(loader,clsName);
        	if(clasz!=null) {
        		return clasz;
        	}else {
        		classData = srvInterfaceProxy.createInterface(clsName, specialInterface);
        	}
        }else if(proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_JBOSS)){
            classData = this.getJBossProxyCreate().createProxyClass(clsName,specialInterface, define);
        }else {
            // An unknown proxyType is rejected with a localized message followed by the type. All
            // types here are compared case-insensitively.
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.service.proxy.none_proxy_type");
            throw new Exception(msg+"："+proxyType);
        }
        // A creator that returns null leads to a ClassNotFoundException carrying the localized
        // message and the class name.
        if (classData != null) {
            clasz = loader.defineClassSelf(clsName, classData, 0, classData.length);
        } else {
        	String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.service.proxy.load_proxy_error");
            throw new ClassNotFoundException(msg + "："+clsName);
            
        }
        return clasz;
    }    

    /**
     * This uses the same already-loaded check as loadProxyClass. With needEnhance, the class is
     * rebuilt from the loader's class pool; if that yields nothing or enhancement is off, the
     * parent loader is tried.
     */
    public synchronized Class getActionProxyClass(String clsName,boolean needEnhance) throws
        ClassNotFoundException {
    	AIClassLoader loader = AIClassLoader.getInstance();
    	Class clasz = ClassLoaderUtil.findLoadedClass(loader, clsName);
        if (clasz != null) {
            return clasz;
        }
        if(needEnhance){
            byte[] classData = ClassLoaderUtil.enhanceClass(loader.getAIClassPool(), clsName);
            if (classData != null) {
                clasz = loader.defineClassSelf(clsName, classData, 0,
                                               classData.length);

            }
        }
        if (clasz == null) {
            clasz = ClassLoaderUtil.parentLoadClass(loader, clsName);
            log.debug("parent  load class named " + clsName +
                     " successfully.");
        }
        // Neither enhancement nor the parent loader produced a class, and the exception thrown
        // here has no message.
        if (clasz == null) {
            throw new ClassNotFoundException();
        }
        return clasz;
    }
    
    /**
     * 创建代理，生成代理类的java文件
     * @param clsName
     * @param define
     * @param specialInterface
     * @param proxyType  
     * @param proxyInterfaceClass EJBStub生成时的必要参数，但其他生成方式不需要用到
     * @throws Exception
     */
    public synchronized void createProxy(String clsName, ServiceModuleDefine.ServicItemDefine define,
    		Class specialInterface, String proxyType,Class proxyInterfaceClass) throws Exception {
    	
    	// Writes a Java source file for the proxy. Only SRVEJBSTUB passes proxyInterfaceClass; the
    	// other creators get null.
    	if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_AOP)) {
            aopProxy.createJavaFile(clsName, specialInterface,null, define);
        } else if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SINGLETON)) {
            singletonProxy.createJavaFile(clsName, specialInterface,null, define);
        }else if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SERVLET)) {
            servletProxy.createJavaFile(clsName, specialInterface,null, define);
        }else if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SRVEJBSTUB)) {
            srvEjbStubProxy.createJavaFile(clsName,specialInterface,proxyInterfaceClass,define);
        }else if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_JBOSS)) {
            this.getJBossProxyCreate().createJavaFile(clsName,specialInterface,null,define);
        }else if (proxyType.equalsIgnoreCase(ProxyFactory.PROXY_TYPE_SRV_INTERFACE)){
        	// SRV_INTERFACE has no source generation: the call logs an error and returns normally
        	// instead of throwing.
        	log.error(proxyType+" doesn't implement the method of creating java class.");
        }else {
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.service.proxy.none_proxy_type");
            throw new Exception(msg+"："+proxyType);
        }
    	
    }

}

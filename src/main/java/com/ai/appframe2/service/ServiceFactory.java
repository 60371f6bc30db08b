package com.ai.appframe2.service;

import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import javax.naming.Context;

/**
 * 服务工厂基类
 * <p>
 * title: ServiceFactory
 * </p>
 */

public final class ServiceFactory {
    /** 实际的工厂类 */
    private static ServiceFactoryInterface m_factory = null;

    static {
        m_factory = new ServiceFactoryNewImpl();
        //加入模块的相关信息
        ModuleFactory.initail();
    }

    public static Object getService(String serviceId, Class interfaceClass) {
        return m_factory.getService(serviceId, interfaceClass);
    }

    public static Object getSeviceOfLocal(String serviceId) {
        return m_factory.getSeviceOfLocal(serviceId);
    }

    /**
     * 根据服务ID ,获得服务实例，但服务定义中不包括虚拟服务的定义
     *
     * @param serviceId String
     * @return Object
     */
    public static Object getServiceNoVModule(String serviceId) {
        return m_factory.getServiceNoVModule(serviceId);
    }


    /**
     * getService
     *
     * @param serviceId String
     * @return Object
     */
    public static Object getService(String serviceId) {
        return m_factory.getService(serviceId);
    }

    /**
     * getService
     *
     * @param interfaceClassName Class
     * @return Object
     */
    public static Object getService(Class interfaceClassName) {
        String interfaceName = interfaceClassName.getName();

        //dao
        String serviceId = StringUtils.replace(interfaceName, ".dao.interfaces.", ".dao.");
        //service
        serviceId = StringUtils.replace(serviceId, ".service.interfaces.", ".service.");

        int index = serviceId.lastIndexOf(".");
        if (serviceId.length() < interfaceName.length()) {
            if (serviceId.charAt(index + 1) == 'I') { //如果以I开头，如: xxx.IService
                serviceId = serviceId.substring(0, index + 1) + serviceId.substring(index + 2); //xxx.Service
            }
        }

        return m_factory.getService(serviceId);

    }    

    /**
     * 获取中心服务
     *
     * @param serviceId
     *            服务ID
     */
    public static Object getCrossCenterService(String serviceId) {
    	// This call delegates unchanged to the ordinary lookup and adds no handling specific to a
    	// center.
    	return ServiceFactory.getService(serviceId);
    }
    
    /**
     * 获取中心服务
     *
     * @param interfaceClass
     *            服务接口
     */
    public static Object getCrossCenterService(Class interfaceClass) {
    	return ServiceFactory.getService(interfaceClass);
    }    

    /**
     * getSeviceOfLocal
     *
     * @param interClass Class
     * @return Object
     */
    public static Object getSeviceOfLocal(Class interClass) {
        return getSeviceOfLocal(interClass.getName());
    }

    /**
     * getValueInterfaceImplClass
     *
     * @param clazz Class
     * @return Class
     * @throws Exception
     */
    public static Class getValueInterfaceImplClass(Class clazz) throws Exception {
        return m_factory.getValueInterfaceImplClass(clazz);
    }

    /**
     * getSeviceInterface
     *
     * @param serviceId String
     * @return Class
     */
    public static Class getSeviceInterface(String serviceId) {
        return m_factory.getSeviceInterface(serviceId);
    }

    /**
     * getSeviceIds
     *
     * @param likeName String
     * @return String[]
     */
    public static String[] getSeviceIds(String likeName) {
        return m_factory.getSeviceIds(likeName);
    }

    /**
     * 获取实际的ServiceFactory类
     */
    public static ServiceFactoryInterface getServiceFactoryInterface() {
        return m_factory;
    }

    /**
     * 获得所有相同名字的服务
     *
     * @param serviceId String
     * @return Object[]
     */
    public static Object[] getServiceOnAllService(String serviceId) {
        return m_factory.getServiceOnAllService(serviceId);
    }

    /**
     * addModule
     *
     * @param fileName String
     */
    public static void addModule(String fileName) {
        try {
            m_factory.addModule(fileName);
        }
        catch (Exception ex) {
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactory.add_service_err", new Object[]{fileName});
            // The cause message is appended to the localized text, and the original exception is
            // kept as the cause.
            throw new RuntimeException(msg + ex.getMessage(), ex);
        }
    }

    /**
     * 删除所有的配置文件，同时要清除所有的服务
     */
    public static void removeAllModule() {
        m_factory.removeAllModule();
    }

    /**
     * reload
     *
     * @throws Exception
     */
    public static void reload() throws Exception {
        m_factory.reload();
    }

    /**
     * getEjbContext
     *
     * @param contextName String
     * @return Context
     */
    public static Context getEjbContext(String contextName) {
        return m_factory.getEjbContext(contextName);
    }


    /**
     * getEjbContexts
     *
     * @param contextName String
     * @return Context[]
     */
    public static Context[] getEjbContexts(String contextName) {
        return m_factory.getEjbContexts(contextName);
    }

}

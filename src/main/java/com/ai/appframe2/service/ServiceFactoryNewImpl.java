/*
 * Builds callable service objects from a service configuration that is loaded from a fixed file
 * name, picking the build path by each service's implementation type. The types are plain
 * instances, proxies around local implementation objects, EJB beans created through JNDI homes,
 * action/servlet and JBoss proxies bound to a context name, and web service stubs from an
 * Axis-style locator or from XFire. Most proxy paths run in the same order: resolve the interface
 * from config, create the proxy through ProxyFactory, attach a listening or null
 * ServiceManagerHandle according to isListen, bind the target or context, then call
 * setServiceInfo. Singleton and action proxies, and JBoss proxies when asked, are kept per service
 * id in a map obtained from the cache manager. getServiceOnAllService builds one object per
 * configured context, and failures are logged and rethrown unchecked.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.RemoteDataStore;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.service.proxy.AOPProxy;
import com.ai.appframe2.service.proxy.BaseProxy;
import com.ai.appframe2.service.proxy.JBossProxy;
import com.ai.appframe2.service.proxy.NullServiceManagerHandleImpl;
import com.ai.appframe2.service.proxy.ProxyFactory;
import com.ai.appframe2.service.proxy.ServiceManagerHandleImpl;
import com.ai.appframe2.service.proxy.ServletProxy;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceFactoryNewImpl implements ServiceFactoryInterface
{
    private static transient Log log = LogFactory.getLog(ServiceFactoryNewImpl.class);
    /**
     * Configuration file read by the constructor and again by reload; it is static, so every
     * instance reads the same file.
     */
    private static String       m_configName = "ai-service-config.xml";
    /**
     * Every lookup of definitions, interfaces and contexts goes through this object; reload
     * replaces it, and methods read it afresh on each call.
     */
    private ServiceConfigRuntime m_serviceConfig = null;
    /**
     * Cache of built proxies keyed only by service id, so the first proxy stored for an id is the
     * one later calls get back; it is fetched from the cache manager under a fixed name rather
     * than created here.
     */
    private Map m_singletonServices = null;
    /**
     * Manual check that passes an empty filter to getSeviceIds, prints each id returned, then
     * fetches the RemoteDataStore bean directly and calls getSysDate on it.
     */
    public static void main(String[] args) throws Exception
    {
        ServiceFactoryNewImpl factory = new ServiceFactoryNewImpl();
        String[] ids = factory.getSeviceIds("");
        for(int i=0;i<ids.length;i++)
        {
            System.out.println(ids[i]);
        }
        RemoteDataStore obj = (RemoteDataStore)factory.getEJBObject("com.ai.appframe.service.RemoteDataStore");
        System.out.print(obj);
        System.out.println(obj.getSysDate());
    }
    /**
     * A failure to load the configuration is wrapped in a RuntimeException, so construction fails
     * without a checked exception and no half-built factory is returned.
     */
    public ServiceFactoryNewImpl()
    {
        m_singletonServices = (Map)ServiceManager.getCacheManager().getMap(
                "com.ai.appframe2.service.ServiceList");
        try
        {
            m_serviceConfig = ServiceConfigRuntime.createInstance(m_configName);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Action-type services: the proxy targets the module's action deploy server and is cached per
     * service id, so only the first call pays for the build.
     */
    private BaseProxy getServletServiceObject(ServiceModuleDefine.ServicItemDefine define)
    {
        try
        {

            // A hit in the cache returns at once; none of the setup below runs again for that id.
            BaseProxy result = (ServletProxy) m_singletonServices.get(
                    define.getServiceId());
            if (result == null)
            {
                Class interfaceClass = m_serviceConfig.getServiceInterface(define.
                        getServiceId());
                ServletProxy tmpProxy = ProxyFactory.getServletProxyInstance(define.
                        getServiceId(),define, interfaceClass);
                // A listening handle is used when the definition asks for it; otherwise a null
                // handle. setServiceInfo later registers listeners on whichever handle is set
                // here, so this must come first.
                if(define.isListen())
                	tmpProxy.setServiceManagerHandle(new ServiceManagerHandleImpl());
                else
                	tmpProxy.setServiceManagerHandle(new NullServiceManagerHandleImpl());
                tmpProxy.setServiceName(define.getServiceId());
                tmpProxy.setContextName(
                        define.getModule().getActionDeployServer());
                result = tmpProxy;
                setServiceInfo(result, define);
                 // The proxy is cached only after setServiceInfo returns, so a proxy whose
                 // property injection failed is never stored.
                 m_singletonServices.put(define.getServiceId(), result);
            }
            return result;
        } catch (Exception ex) {
            log.error("Failed to obtain remote object:" + define.toString(), ex);
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Uncached action proxy bound to an explicit context name; getServiceOnAllService calls it
     * once per web context so each copy reaches a different server.
     */
    private Object getServletServiceObject(ServiceModuleDefine.ServicItemDefine define,
            String contextName)
    {
    	try
        {

            Class interfaceClass = m_serviceConfig.getServiceInterface(define.
                        getServiceId());
            ServletProxy result = ProxyFactory.getServletProxyInstance(define.
                        getServiceId(),define, interfaceClass);
            if(define.isListen())
            	result.setServiceManagerHandle(new ServiceManagerHandleImpl());
            else
            	result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
            result.setServiceName(define.getServiceId());
            result.setContextName(contextName);
            setServiceInfo(result, define);
			return result;
        }
        catch (Throwable ex)
        {
            log.error("Failed to obtain remote object:" + define.toString(), ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }

    }


    /**
     * Axis-style web service client: builds the endpoint from the context's base URL and the
     * implementation class name, then asks a generated locator for a stub bound to it.
     */
    protected BaseProxy getWebServiceObject(ServiceModuleDefine.ServicItemDefine define,
            String contextName)
    {
        try
        {
        	 String url =  getWebContext(contextName);
             // A trailing slash is added when missing, so a base URL "ctx" and impl class "UserSV"
             // give "ctx/UserSV" rather than "ctxUserSV".
             if(!url.endsWith("/"))
             	url = url+"/";
             ServiceModuleDefine.ServicImplPojoDefine pojoDefine = (
                     ServiceModuleDefine.ServicImplPojoDefine) define.getUseServicImplDefine();
			 String serviceName =   pojoDefine.getImplClass();
			 AOPProxy result = null;
			 Class interfaceClass = m_serviceConfig.getServiceInterface(define.
					 getServiceId());
			 result = ProxyFactory.getAOPProxyInstance(define.
					 getServiceId(),define,interfaceClass);

			 if(define.isListen())
          	result.setServiceManagerHandle(new ServiceManagerHandleImpl());
	       else
	       	result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
			 serviceName = url+serviceName;
			 URL endPoint = new URL(serviceName);
			
			 // The locator class name is the service interface name plus "ServiceLocator"; it is
			 // loaded and instantiated through getObjectByClassName, so it needs a public
			 // no-argument constructor.
			 Object localService = getObjectByClassName(define.getInterfaceName()+"ServiceLocator");
			
			 Method[] methods = localService.getClass().getMethods();
			 Method stubGetMethod = null;
			 // The stub getter is found by shape alone: the first public method taking exactly one
			 // URL argument. If several match, which one wins depends on the order getMethods
			 // returns.
			 for(int i=0;i<methods.length;i++)
			 {
				 if(methods[i].getParameterTypes()!=null && methods[i].getParameterTypes().length==1 && methods[i].getParameterTypes()[0].equals(URL.class))
				 {
					 stubGetMethod = methods[i];
					 break;
				 }
			 }
			 // Without such a method no stub can be built; the checked exception thrown here is
			 // wrapped by the catch below.
			 if(stubGetMethod==null)
			 {
				 String msg = "Maybe webservice axis sub generates error?";
				 log.error(msg);
				 throw new Exception(msg);
			 }
			
			 // The stub returned for the endpoint becomes the proxy's target, so calls on the
			 // proxy go to that remote endpoint.
			 Object obj = stubGetMethod.invoke(localService, new Object[]{endPoint});
			 ((AOPProxy) result).setTargetObject(obj);
			 setServiceInfo(result, define);
            return result;
        }
        catch (Throwable ex)
        {
            log.error("Failed to obtain remote object:" + define.toString(), ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }
    }
    /**
     * XFire client: same endpoint rule as getWebServiceObject (base URL, a slash, impl class
     * name), but the remote object comes from XFireRemoteService using the configured service
     * interface.
     */
    protected BaseProxy getXfireObject(ServiceModuleDefine.ServicItemDefine define,
            String contextName)
    {
        try
        {
             String url =  getWebContext(contextName);
             if(!url.endsWith("/"))
             	url = url+"/";
             ServiceModuleDefine.ServicImplPojoDefine pojoDefine = (
                     ServiceModuleDefine.ServicImplPojoDefine) define.getUseServicImplDefine();
			 String serviceName =   pojoDefine.getImplClass();
			 AOPProxy result = null;
			 Class interfaceClass = m_serviceConfig.getServiceInterface(define.
					 getServiceId());
			 result = ProxyFactory.getAOPProxyInstance(define.
					 getServiceId(),define,interfaceClass);
			 
			 if(define.isListen())
			 result.setServiceManagerHandle(new ServiceManagerHandleImpl());
			 else
			 result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
		 
			
				
			serviceName = url+serviceName;
			Object obj = XFireRemoteService.getXFireRemoteObject(interfaceClass, serviceName);
			((AOPProxy) result).setTargetObject(obj);
			setServiceInfo(result, define);
            return result;
        }
        catch (Throwable ex)
        {
            log.error("Failed to obtain remote object:" + define.toString(), ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }
    }    
    /**
     * Resolves the EJB context of the module's EJB deploy server and delegates to the two-argument
     * form; getService uses this single-context path.
     */
    protected BaseProxy getEJBServiceObject(ServiceModuleDefine.ServicItemDefine define)
    {

        try
        {
        	Context context = m_serviceConfig.
			getEJBContext(define.getModule().getEjbDeployServer());
            BaseProxy result = getEJBServiceObject(define, context);
            return result;
        }
        catch (Exception ex)
        {
            log.error("Failed to obtain remote object:" + define.toString(), ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }
    }

    /**
     * Single-context entry for SRV stub services; getServiceOnAllService calls the two-argument
     * form directly with each context.
     */
    protected AOPProxy getSRVEJBStubServiceObject(ServiceModuleDefine.ServicItemDefine define)
    {
        try
        {
            
            // The SRV bean is looked up in the EJB context of the module's deploy server.
            Context context = m_serviceConfig.
			getEJBContext(define.getModule().getEjbDeployServer());
            AOPProxy result = getSRVEJBStubServiceObject(define, context); 
            return result;
        }
        catch (Exception ex)
        {
            log.error("Failed to obtain remote object:" + define.toString(), ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }

    }

    /**
     * Builds a proxy whose proxy-side interface is a generated type named after the service
     * interface with "SRV" appended, then binds it to a bean created from the configured home.
     */
    protected AOPProxy getSRVEJBStubServiceObject(ServiceModuleDefine.ServicItemDefine define, Context context)
    {
        try
        {
            Class serviceInterface = m_serviceConfig.getServiceInterface(define.getServiceId());
            // The SRV interface class is obtained from ProxyFactory from that name plus the
            // definition and the service interface, and is passed on when the stub proxy is
            // created.
            Class proxyInterfaceClass = ProxyFactory.getSRVInterfaceClass(define.getInterfaceName()+"SRV",define,serviceInterface);
            AOPProxy result = ProxyFactory.getSRVEJBStubProxyInstance(define.getServiceId(),define, serviceInterface, proxyInterfaceClass); 
            if(define.isListen())
            	result.setServiceManagerHandle(new ServiceManagerHandleImpl());
	       else
	       	result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
            // The stub's target is the SRV bean that the home at the service's jndi creates in
            // this context.
            ServiceModuleDefine.ServicImplEjbDefine ejbDefine = (
                    ServiceModuleDefine.ServicImplEjbDefine)
                    define.getUseServicImplDefine();
            // JNDI lookup, narrow to the configured home class, then a reflective call of the
            // home's no-argument create; the bean created becomes the target.
            Object obj = context.lookup(ejbDefine.getJndi());
            Class homeClass = Class.forName(ejbDefine.getHomeInterface());
            EJBHome home = (EJBHome) PortableRemoteObject.narrow(obj, homeClass);
            result.setTargetObject(homeClass.getMethod("create", null).invoke(home, null));
            setServiceInfo(result, define);
            return result;
        }
        catch (NamingException e)
        {
        	// Only naming failures call clearThreadEJBContext before rethrowing; other failures
        	// leave the thread's EJB context as it is.
        	m_serviceConfig.clearThreadEJBContext();
            log.error("Failed to obtain remote object:" + define.toString(), e);
            throw new RuntimeException(e);
        }
        catch (Exception ex)
        {
        	log.error("Failure to obtain the object:"+define.getServiceId(),ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }
    
    }

    /**
     * The bean is created before the proxy, so a failed lookup or create builds no proxy at all;
     * each call creates a new bean and a new proxy.
     */
    protected BaseProxy getEJBServiceObject(ServiceModuleDefine.ServicItemDefine define, Context context)
    {

        try
        {

            ServiceModuleDefine.ServicImplEjbDefine ejbDefine = (
                    ServiceModuleDefine.ServicImplEjbDefine)
                    define.getUseServicImplDefine();

            Object obj = context.lookup(ejbDefine.getJndi());
            Class homeClass = Class.forName(ejbDefine.getHomeInterface());
            EJBHome home = (EJBHome) PortableRemoteObject.narrow(obj, homeClass);
            Object srv = homeClass.getMethod("create", null).invoke(home, null);

            AOPProxy result = ProxyFactory.getAOPProxyInstance(define.
                              getServiceId(),define, 
                              m_serviceConfig.getServiceInterface(define.
                getServiceId()));
            if(define.isListen())
            	result.setServiceManagerHandle(new ServiceManagerHandleImpl());
	       else
	       	result.setServiceManagerHandle(new NullServiceManagerHandleImpl());

            result.setTargetObject(srv);
            setServiceInfo(result, define);

            return result;
        }

        catch (NamingException e)
        {
        	// As in the SRV path, a NamingException calls clearThreadEJBContext first and is then
        	// wrapped.
        	m_serviceConfig.clearThreadEJBContext();
            log.error("Failed to obtain remote object:" + define.toString(), e);
            throw new RuntimeException(e);
        }
        catch (Exception ex)
        {
            log.error("Failed to obtain remote object:" + define.toString(), ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }

    }

    /**
     * Returns the raw bean created by the home, with no proxy, handle, listeners or property
     * injection; the definition is read without a null check.
     */
    public Object getEJBObject(String serviceId)
    {

        ServiceModuleDefine.ServicItemDefine define = m_serviceConfig.
                getServiceDefine(serviceId);
        try
        {
        	Context context = m_serviceConfig.
			getEJBContext(define.getModule().getEjbDeployServer());

            ServiceModuleDefine.ServicImplEjbDefine ejbDefine = (
                    ServiceModuleDefine.ServicImplEjbDefine)
                    define.getUseServicImplDefine();

               Object obj = context.lookup(ejbDefine.getJndi());
           
               Class homeClass = Class.forName(ejbDefine.getHomeInterface());
               EJBHome home = (EJBHome) PortableRemoteObject.narrow(obj, homeClass);
               
               Object srv = homeClass.getMethod("create", null).invoke(home, null);
            
               return srv;
        }
        catch (Exception ex)
        {
            log.error("Failed to obtain remote object:" + define.toString(), ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }
    }

    /**
     * The JNDI name and home class are fixed, not taken from the service's own definition;
     * serviceId only picks the EJB deploy server whose context is used.
     */
    public Object getProxyEjbObject(String serviceId)
    {

        ServiceModuleDefine.ServicItemDefine define = m_serviceConfig.getServiceDefine(serviceId);
  			
        try
        {
        	Context context = m_serviceConfig.
			getEJBContext(define.getModule().getEjbDeployServer());
            Object obj = context.lookup("com.ai.appframe2.ejb.proxy.ProxyEjbService");
            Class homeClass = Class.forName("com.ai.appframe2.ejb.proxy.ProxyEjbRemoteHome");
            EJBHome home = (EJBHome) PortableRemoteObject.narrow(obj, homeClass);
            Object proxyEjb = homeClass.getMethod("create",null).invoke(home,null);
        
            return proxyEjb;

        }
        catch (NamingException e) 
        {
            // Same rule as the other EJB paths: a naming failure calls clearThreadEJBContext
            // before the error is rethrown.
            m_serviceConfig.clearThreadEJBContext();
            log.error("Get ProxyEJB ERROR:" + define.toString(), e);
            throw new RuntimeException(e);        
        }
        catch (Exception ex)
        {
            log.error("Get ProxyEJB ERROR:"+ define.toString(), ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }
    }

    /**
     * Singleton services: one proxy and one implementation instance per service id, built on the
     * first call and then served from the cache.
     */
    protected BaseProxy getSingletonServiceObject(ServiceModuleDefine.ServicItemDefine define)
    {
        AOPProxy result = (AOPProxy) m_singletonServices.get(define.
                getServiceId());
        if (result == null)
        {
                    ServiceModuleDefine.ServicImplPojoDefine pojoDefine = (
                            ServiceModuleDefine.ServicImplPojoDefine)
                            define.getUseServicImplDefine();
                    try
                    {
                        Class interfaceClass = getSeviceInterface(define.getServiceId());
                        AOPProxy tmpProxy = ProxyFactory.getSingletonProxyInstance(define.
                                getServiceId(),define, interfaceClass);
                        if(define.isListen())
                        tmpProxy.setServiceManagerHandle(new ServiceManagerHandleImpl());
                        else
                        tmpProxy.setServiceManagerHandle(new NullServiceManagerHandleImpl());
                        // The target is a new instance of the configured implementation class,
                        // created once here and shared by every later caller of this id.
                        tmpProxy.setTargetObject(getObjectByClassName(
                                pojoDefine.getImplClass()));
                        result = tmpProxy;
                        setServiceInfo(result, define);
                    }
                    catch (Exception ex)
                    {
                        log.error("Get service " + define.getServiceId() + " error:" + ex.getMessage(), ex);
                        if (ex instanceof RuntimeException)
                        {
                            throw (RuntimeException) ex;
                        }
                        throw new RuntimeException(ex);
                    }

                    // Stored only after a successful build, since any failure above throws before
                    // this point; a failed build leaves no entry and the next call tries again.
                    m_singletonServices.put(define.getServiceId(), result);
                }
        return result;
    }

    /**
     * Same construction as the singleton path, but nothing is cached: each call returns a new
     * proxy around a new implementation instance.
     */
    protected BaseProxy getSimpleServiceObject(ServiceModuleDefine.ServicItemDefine define)
    {
        ServiceModuleDefine.ServicImplPojoDefine pojoDefine = (
                ServiceModuleDefine.ServicImplPojoDefine)
                define.getUseServicImplDefine();
            AOPProxy result = null;
            try
            {
                Class interfaceClass = m_serviceConfig.getServiceInterface(define.
                        getServiceId());
                result = ProxyFactory.getSingletonProxyInstance(define.
                    getServiceId(),define, interfaceClass);
                if(define.isListen())
                result.setServiceManagerHandle(new ServiceManagerHandleImpl());
                else
                result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
                result.
                        setTargetObject(getObjectByClassName(pojoDefine.
                        getImplClass()));
                setServiceInfo(result, define);
			return result;
            }
            catch (Exception ex)
            {
                log.error("Get service " + define.getServiceId() + " error:" + ex.getMessage(), ex);
                if (ex instanceof RuntimeException)
                {
                    throw (RuntimeException) ex;
                }
                throw new RuntimeException(ex);
            }
    }

    /**
     * Returns a bare implementation instance with no proxy, so no transaction settings, listeners
     * or configured properties are applied.
     */
    protected Object getSelfServiceObject(ServiceModuleDefine.ServicItemDefine define)
    {
        ServiceModuleDefine.ServicImplPojoDefine pojoDefine = (
                ServiceModuleDefine.ServicImplPojoDefine)
                define.getUseServicImplDefine();
        try
        {
            return getObjectByClassName(pojoDefine.getImplClass());
        }
        catch (Exception ex)
        {
            log.error("Get service " + define.getServiceId() + " error:" + ex.getMessage(), ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }

    }
    
    /**
     * JBoss proxy bound to the given context name; isCache decides whether the per-id cache is
     * read and written. getService passes true, and the per-context loop in getServiceOnAllService
     * passes false.
     */
    private BaseProxy getJBossServiceObject(ServiceModuleDefine.ServicItemDefine define,
            String contextName, boolean isCache)
    {


        try
        {

            BaseProxy result = isCache ? (JBossProxy) m_singletonServices.get(
                    define.getServiceId()) : null;
            if (result == null)
            {
                Class interfaceClass = m_serviceConfig.getServiceInterface(define.
                        getServiceId());
                JBossProxy tmpProxy = ProxyFactory.getJBossProxyInstance(define.
                        getServiceId(),define, interfaceClass);
                if(define.isListen())
                	tmpProxy.setServiceManagerHandle(new ServiceManagerHandleImpl());
                else
                	tmpProxy.setServiceManagerHandle(new NullServiceManagerHandleImpl());
                tmpProxy.setServiceName(define.getServiceId());
                tmpProxy.setContextName(contextName);
                result = tmpProxy;
                setServiceInfo(result, define);
                // Uncached builds are not stored, so the per-context copies never replace the
                // cached single proxy for that id.
                if (isCache)
                 m_singletonServices.put(define.getServiceId(), result);
            }
            return result;
        } catch (Exception ex) {
            log.error("Failed to obtain remote object:" + define.toString(), ex);
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }    


    /**
     * Loads through AIClassLoader and calls the public no-argument constructor. Throwable is
     * caught, so class-loading errors also surface as RuntimeException after logging.
     */
    protected Object getObjectByClassName(String className)
    {
        try
        {
            Class tmpClass = AIClassLoader.getInstance().loadClass(className);
            return tmpClass.newInstance();
        }
        catch (Throwable ex)
        {
            log.error("Get service " + className + " error:" + ex.getMessage(), ex);
             if(ex instanceof RuntimeException)
             {
                 throw (RuntimeException)ex;
             }
             throw new RuntimeException(ex);
        }
    }

    /**
     * Main lookup entry: resolves the definition, reads its implementation type and dispatches to
     * the matching builder.
     */
    public Object getService(String serviceId,Class interfaceClass)
    {
        ServiceModuleDefine.ServicItemDefine define = m_serviceConfig.
                getServiceDefine(serviceId);
        // An unknown id fails here with a localized message instead of a NullPointerException
        // further down.
        if(define==null)
        {
            throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_serivce", new String[]{serviceId}));
        }
        Object result = null;

        String implType = define.getUseServicImplDefine().getType();

        if (define == null)
        {
            throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_define", new String[]{serviceId}));
        }

        // Types are compared ignoring case. Self, EJB, SRV stub, simple and proxy-EJB results are
        // built afresh per call, while singleton, action and JBoss results come from the cache
        // after the first build.
        if (ServiceConfigRuntime.S_SERVICE_TYPE_SELF.equalsIgnoreCase(implType))
        {
            //获得POJO的实现类
            result = getSelfServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_EJB.equalsIgnoreCase(implType))
        {
            result = getEJBServiceObject(define);
        }
         else if (ServiceConfigRuntime.S_SERVICE_TYPE_SRVEJBSTUB.equalsIgnoreCase(implType))
        {
            result = getSRVEJBStubServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_SIMPLE.equalsIgnoreCase(implType))
        {
            result = getSimpleServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_SINGLETON.equalsIgnoreCase(implType))
        {
            result = getSingletonServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_ACTION.equalsIgnoreCase(implType))
        {
            result = getServletServiceObject(define);
        }
        else if(ServiceConfigRuntime.S_SERVICE_TYPE_WEBSERVICE.equalsIgnoreCase(implType))
        {
        	// Web service and XFire services both take their base URL from the module's webservice
        	// deploy server.
        	result = getWebServiceObject(define,define.getModule().getWebserviceDeployServer());
        }
        else if(ServiceConfigRuntime.S_SERVICE_TYPE_XFIRE.equalsIgnoreCase(implType))
        {
        	result = getXfireObject(define,define.getModule().getWebserviceDeployServer());
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_JBOSS.equalsIgnoreCase(implType))
        {
            // The JBoss context name is resolved by the config from the module's JBoss deploy
            // server, and the proxy is cached.
            result = getJBossServiceObject(define,m_serviceConfig.getJBossContext(define.getModule().getJBossDeployServer()),true);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_PROXYEJB.equalsIgnoreCase(implType))
        {
            result = getProxyEjbObject(serviceId);
        }
        	
        else
        {
            // Any type not matched above is rejected, naming both the type and the definition.
            throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_impltype", new String[]{implType,define.toString()}));
        }

    
        return result;
    }     
    /**
     * Copies transaction name, transaction type and data source from the chosen implementation
     * definition, then registers listeners and injects properties. The proxy's handle must already
     * be set; each caller in this class sets it first.
     */
    protected void setServiceInfo(BaseProxy proxy,
                                  ServiceModuleDefine.ServicItemDefine define)
    {
        proxy.setServiceName(define.getServiceId());
        proxy.setTransactionName(define.getUseServicImplDefine().
                getTransactionName());
        proxy.setTransactionType(define.getUseServicImplDefine().
                                 getTransactionType());
        proxy.setDataSourceName(define.getUseServicImplDefine().
                                getDataSourceName());
        proxy.getServiceManagerHandle().addListeners(m_serviceConfig.getServiceInterface(define.getServiceId()), define);
        // Runs last because setProperties writes into the proxy's target, which callers bind
        // before calling this method.
        setProperties(proxy,define);

    }

    
    /**
     * Virtual definitions yield null instead of a service object; the definition is read without a
     * null check.
     */
    public Object getServiceNoVModule(String serviceId)
    {
    	ServiceModuleDefine.ServicItemDefine serviceDefine = m_serviceConfig.getServiceDefine(serviceId);
    	if(serviceDefine.isVirtual())
    	{
    		return null;
    	}
    	return getService(serviceId);
    }
    /**
     * Passes a null interface class, since getService resolves the service from its definition.
     */
    public Object getService(String serviceId)
    {
    	Class tmpClass=null;
    	return getService(serviceId,tmpClass);
    }
    /**
     * The remaining public lookups below hand the call straight to the current configuration
     * object.
     */
    public ServiceModuleDefine.ServicItemDefine getServiceDefine(String serviceId)
    {
        return m_serviceConfig.getServiceDefine(serviceId);
    }
    public String getWebContext(String name)
    {
    	return m_serviceConfig.getWebContext(name);
    }
    public String[] getWebContexts(String name)
    {
    	return m_serviceConfig.getWebContexts(name);
    }
    public Context getEjbContext(String contextName) {
        return m_serviceConfig.getEJBContext(contextName);
    }
    public Context[] getEjbContexts(String contextName)
    {
    	return m_serviceConfig.getEjbContexts(contextName);
    }
    /**
	 * 得到服务的所有集群点都需要执行操作的对象集合，如果是POJO方式，则返回一个长度为1的数据，
	 * 如果是ejb方式，会把配置文件中所有配置的JNDI环境都建立一个对象
	 * @param serviceId
	 */
	public Object[] getServiceOnAllService(String serviceId)
	{
        // Returns an array whose runtime component type is the service interface, so it can be
        // cast to that interface array; each element must be assignable to it or the store fails
        // with ArrayStoreException.
        ServiceModuleDefine.ServicItemDefine define = m_serviceConfig.
            getServiceDefine(serviceId);

    if(define==null)
    {
        throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_service", new String[]{serviceId}));
    }

        Object[] result = null;
        
        String implType = define.getUseServicImplDefine().getType();

        if (define == null)
        {
            throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_define", new String[]{serviceId}));
        }

        // Self, singleton and simple types yield one element, since a local object has no
        // per-server copies; for singleton that element is the shared cached proxy.
        if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_SELF))
        {

            //获得POJO的实现类
            result = (Object[])Array.newInstance(getSeviceInterface(serviceId),1);
            result[0]=getSelfServiceObject(define);
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_EJB))
           {
               // One element per EJB context; for example, two configured contexts give a length-2
               // array, each proxy wrapping a bean created in its own context.
               Context[] cs= m_serviceConfig.getEjbContexts(define.getModule().getEjbDeployServer());
               result = (Object[])Array.newInstance(getSeviceInterface(serviceId),cs.length);
               
               for(int i=0;i<cs.length;i++)
               {
                   result[i] = getEJBServiceObject(define,cs[i]);
               }
               return result;
           }

         else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_SRVEJBSTUB))
        {
            Context[] cs= m_serviceConfig.getEjbContexts(define.getModule().getEjbDeployServer());
            result = (Object[])Array.newInstance(getSeviceInterface(serviceId),cs.length);
            
            for(int i=0;i<cs.length;i++)
            {
                result[i] = getSRVEJBStubServiceObject(define,cs[i]);
            }
            return result;
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_ACTION))
        {

            // One uncached action proxy per web context of the module's action deploy server.
            String[] cs= m_serviceConfig.getWebContexts(define.getModule().getActionDeployServer());
            result = (Object[])Array.newInstance(getSeviceInterface(serviceId),cs.length);
            
            for(int i=0;i<cs.length;i++)
            {
                result[i] = getServletServiceObject(define,cs[i]);
            }
            return result;
        }
        else if(implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_WEBSERVICE))
        {
        	// Web service and XFire types build one stub per web context, each endpoint using that
        	// context's base URL.
        	String[] cs= m_serviceConfig.getWebContexts(define.getModule().getWebserviceDeployServer());
			result = (Object[])Array.newInstance(getSeviceInterface(serviceId),cs.length);
            
            for(int i=0;i<cs.length;i++)
            {
            	result[i] = getWebServiceObject(define,cs[i]);
            }
            return result;
        }
		else if(implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_XFIRE))
		{
			String[] cs= m_serviceConfig.getWebContexts(define.getModule().getWebserviceDeployServer());
			result = (Object[])Array.newInstance(getSeviceInterface(serviceId),cs.length);
         
			for(int i=0;i<cs.length;i++)
			{
				result[i] = getXfireObject(define,cs[i]);
			}
		}
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_SINGLETON))
        {
            result = (Object[])Array.newInstance(getSeviceInterface(serviceId),1);
            result[0] = getSingletonServiceObject(define);
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_SIMPLE))
        {
            result = (Object[])Array.newInstance(getSeviceInterface(serviceId),1);
            result[0] = getSimpleServiceObject(define);
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_JBOSS))
        {
            // One uncached JBoss proxy is built per configured context.
            String[] cs= m_serviceConfig.getJBossContexts(define.getModule().getJBossDeployServer());
            result = (Object[])Array.newInstance(getSeviceInterface(serviceId),cs.length);
            
            for(int i=0;i<cs.length;i++)
            {
                result[i] = getJBossServiceObject(define,cs[i],false);
            }
            return result;
        }
        else
        {
            // The proxy-EJB type has no branch here, so it ends in this exception just like an
            // unknown type.
            throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_impltype", new String[]{implType,define.toString()}));
        }
		return result;
	}	    

    public Class getSeviceInterface(String serviceId)
    {
    	return m_serviceConfig.getServiceInterface(serviceId);
    }
    /**
     * The argument is used as a class name and loaded with Class.forName, so it goes through the
     * calling class's loader rather than AIClassLoader, and a public no-argument constructor is
     * required.
     */
    public Object getSeviceOfLocal(String serviceId)
    {
        Object obj = null;
        try
        {
            obj = Class.forName(serviceId).newInstance();
        }
        catch (Exception ex)
        {
            log.error("Fail to construct class:" + serviceId, ex);
            if (ex instanceof RuntimeException)
            {
                throw (RuntimeException) ex;
            }
            throw new RuntimeException(ex);
        }

        return obj;
    }    
    /**
	 * 获取全部的服务ID
	 * @return 所有的服务ID
	 */
	public String[] getSeviceIds(String likeName)
	{
		// The matching rule for likeName is applied by the configuration object.
		return m_serviceConfig.getSeviceIds(likeName);
	}	
	/**
	 * 根据服务ID得到相应的实现类名
	 * @param serviceId
	 */
	public String getImplClassName(String serviceId)
	{
		ServiceModuleDefine.ServicItemDefine define = m_serviceConfig.getServiceDefine(serviceId);
		if(define==null)
		{
		    throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_serivce", new String[]{serviceId}));
		}

		    // The cast assumes a POJO-style implementation definition; for a definition of another
		    // kind the cast fails with ClassCastException.
		    return  ((ServiceModuleDefine.ServicImplPojoDefine)define.getUseServicImplDefine()).getImplClass();
	}	
	
	/**
	 * Public action proxy for an explicit context: it always gets a listening handle, is not
	 * cached and skips setServiceInfo, so no transaction settings or properties are applied.
	 */
	public Object getServletServiceObject(String serviceId,String contextName)
	{
		try
		{
		
			Class interfaceClass = m_serviceConfig.getServiceInterface(serviceId);
			ServletProxy result = ProxyFactory.getServletProxyInstance(serviceId,m_serviceConfig.getServiceDefine(serviceId),interfaceClass);
			result.setServiceManagerHandle(new ServiceManagerHandleImpl());
			result.setServiceName(serviceId);
			result.setContextName(contextName);
			return result;
		}
		catch(Throwable ex)
        {
	           log.error("Failed to obtain remote object:" + serviceId, ex);
	            if (ex instanceof RuntimeException)
	            {
	                throw (RuntimeException) ex;
	            }
	            throw new RuntimeException(ex);
        }
	}
	/**
	 * 得到相应VALUE接口的实现类型
	 */
	public Class getValueInterfaceImplClass(Class clazz) throws Exception
	{
		// Derives the bean class from the value interface name; for example,
		// com.x.ivalues.IUserValue gives "IUserValue", then "UserValue" with the first character
		// dropped, then "User" when cut at the last "Value".
		String shortName = clazz.getName().substring(clazz.getName().lastIndexOf(".")+1);
		shortName = shortName.substring(1);
		shortName = shortName.substring(0,shortName.lastIndexOf("Value"));
		// The package swaps "ivalues" for "bo" (replaceAll treats it as a regex, replacing every
		// match), so the example gives com.x.bo.UserBean. A short name without "Value" makes
		// substring throw StringIndexOutOfBoundsException.
		String name = clazz.getPackage().getName().replaceAll("ivalues","bo")+"."+shortName+"Bean";
		// Loaded with the current thread's context class loader, not AIClassLoader.
		return Thread.currentThread().getContextClassLoader().loadClass(name);
	}	
	public void addModule(String fileName) throws Exception
	{
        m_serviceConfig.addModule(fileName);
	}
	public void removeAllModule()
	{
        m_serviceConfig.removeAllModule();		
	}
	/**
	 * The field is assigned only after createInstance returns, so a failed reload keeps the old
	 * configuration. The proxy cache is left untouched, so cached proxies built before the reload
	 * are still returned.
	 */
	public void reload() throws Exception
	{
	    m_serviceConfig = ServiceConfigRuntime.createInstance(m_configName);
	}  
	/**
	 * Injects configured properties through setters: into the target object when the proxy is an
	 * AOPProxy, otherwise into the object passed in.
	 */
	private void setProperties(Object proxy,ServiceModuleDefine.ServicItemDefine define)
	{
		ServiceModuleDefine.PropertyDefine[] properties = define.getPropertiesArray();
		Object obj = proxy;
		if(proxy instanceof AOPProxy)
			obj = ((AOPProxy)proxy).getTargetObject();
		for(int i=0;i<properties.length;i++)
		{
			try
			{
				String methodName = properties[i].getName();
				// The setter name comes from the property name with its first letter upper-cased,
				// so "timeout" gives "setTimeout"; an empty name makes substring throw.
				methodName = "set"+methodName.substring(0,1).toUpperCase()+methodName.substring(1);
				Class[] parameterTypes = new Class[1];
				Object[] parameterData = new Object[1];
				// With no ref, the literal value is converted by DataType.transfer to the first
				// parameter type of the first public method with that setter name.
				if(StringUtils.isBlank(properties[i].getRef()))
				{
					Method[] methods = obj.getClass().getMethods();
					for(int k=0;k<methods.length;k++)
					{
						if(methodName.equals(methods[k].getName()))
						{
							try
							{
								parameterTypes[0] = methods[k].getParameterTypes()[0];
								parameterData[0] = DataType.transfer(properties[i].getValue(),parameterTypes[0].getName());
							}
							catch(Exception e)
							{
								log.error(e.getMessage(),e);
								throw new Exception("Failed to set property:"+methodName+" "+e.getMessage());
							}
							break;
						}
					}
				}
				else
				{
					// With a ref, the referenced service is built through getService and typed by
					// its configured interface. This happens before the current service is cached,
					// so references must not lead back to the service being built.
					parameterTypes[0] = m_serviceConfig.getServiceInterface(properties[i].getRef());
					parameterData[0] = getService(properties[i].getRef());
				}
				
				// getMethod needs an exact parameter-type match, so for a ref the setter must
				// declare exactly the referenced service's configured interface.
				Method setMethod = obj.getClass().getMethod(methodName, parameterTypes);
				try
				{
					setMethod.invoke(obj, parameterData);
				}
				catch(Exception ex)
				{
					log.error(ex.getMessage(),ex);
					throw new Exception("Failed to call method:"+methodName+" "+ex.getMessage());
				}
			}
			catch(Exception ex)
			{
				// A failure on any property stops the loop, so later properties are not set and
				// the service build fails with it.
				log.error(ex.getMessage(),ex);
				if(ex instanceof RuntimeException)
					throw (RuntimeException)ex;
				throw new RuntimeException(ex);
			}
		}
	}
}

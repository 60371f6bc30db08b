/*
 * Pre-generates proxy source files for configured services, then compiles them all in one javac
 * run. setConfigData must be called before initial. initial reads the serviceid elements from that
 * config and calls createProxy once per element, or once with an empty filter if there are none.
 * createProxy matches the filter against every service id from ServiceFactory and passes each
 * match to create. create maps the service's implementation type to a proxy type and writes the
 * Java file through ProxyFactory. initial then compiles every java file found under the
 * ProxyFactory temp directory.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.service.proxy.ProxyFactory;
import com.ai.appframe2.util.FileUtils;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.sun.tools.javac.Main;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class ServiceInitial implements ModuleInitial
{
    private static transient Log log = LogFactory.getLog(ServiceInitial.class);
    /**
     * Module configuration element; it stays null until setConfigData runs, and initial
     * dereferences it.
     */
    Element configData;
	
    public void setConfigData(Element configData){
    	this.configData = configData;
    }
    
    /** 初始化模块  */
    public void initial()
    {
    	// The text of each serviceid element is used as a substring filter on service ids, not as
    	// an exact id.
    	List list = configData.elements("serviceid");
    	if (list == null || list.size() == 0){
    		// An empty filter matches every id, because indexOf("") is 0 for any string, so all
    		// services are pre-generated.
    		createProxy("");
     	}else{
     		for(int i=0;i<list.size();i++){
     			Element e = (Element)list.get(i);
    			String serviceId = e.getText();
    			createProxy(serviceId);
     		}
     	}
		
    	try{
    		// 将所有java源文件编译成class
    		log.info("waintting to compile...");
    		String dir = ProxyFactory.getTmpDir();
    		// Collects the java files under the temp directory; this list is then reused as the
    		// compiler argument array.
    		List tmp = FileUtils.getSubFileList(dir,new String[]{"java"},true);
    		if(tmp.size() == 0){
    			log.error("Does not generate the proxy class");
    			return;
    		}
 
			// Options may follow the file names; -d writes the compiled classes back into the temp
			// directory beside their sources.
			tmp.add("-classpath");
			tmp.add(ClassLoaderUtil.getClassPath());
			tmp.add("-d");
			tmp.add(dir);
 
			long l = System.currentTimeMillis();
			
			StringWriter writer = new StringWriter();   
			PrintWriter print = new PrintWriter(writer);   
			// The compiler's messages go into the StringWriter so they can be logged; a nonzero
			// status means compilation failed.
			int status = Main.compile((String[])tmp.toArray(new String[0]),print);
			if(status != 0){
				log.error("Pre-generated proxy class compilation fails:" + writer.toString());  
			}else{
				log.info("Compile complete, time-consuming:"+(System.currentTimeMillis() - l));
			}
    	}catch(Exception e){
    		log.info(e.getMessage(),e);
    	}

    }
    public void createProxy(String serviceId){
     	long l = System.currentTimeMillis();
    	int total = 0;
    	int success = 0;
    	String[] ids = ServiceFactory.getSeviceIds(null);
    	for(int i=0;i<ids.length;i++){
    		try{
    			//如果此服务标识不包含指定的标识则不预先生成java文件
    			if(ids[i].indexOf(serviceId)>=0){
        			total++;
        			// success is counted only when create returns normally; any Throwable is
        			// logged at debug level and counted as a failure through total minus success.
        			this.create(ids[i]);    				
    				success++;
    				log.debug(ids[i]+" pre-load generation");
        		}
    		}catch(Throwable e){
    			log.debug("Pre-generated service proxy class failed :" + ids[i],e);
    		}
    	}

    	if (log.isInfoEnabled()){
	    	long t = System.currentTimeMillis() - l;
	    	String msg="Finished Pre-generated service "+serviceId+"，total:"+total+", success:"+(success)+",failure:"+(total-success)+",time-consuming:"+t;
	    	log.info(msg);
    	}    	
    }
    /**
     * Throws when the service has no definition or its implementation type is not recognised;
     * returns without writing a file for the self and proxy-ejb types.
     */
    private void create(String serviceId) throws Exception{
	   
	   //按需生成java代码
	   ServiceFactoryInterface _serviceFactoryInterface = ServiceFactory.getServiceFactoryInterface();
	   ServiceModuleDefine.ServicItemDefine define = _serviceFactoryInterface.getServiceDefine(serviceId);
	   if (define == null){
	      throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_serivce",new Object[]{serviceId}));
	   }
       String implType = define.getUseServicImplDefine().getType();
	   if (define == null){
	      throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_define",new Object[]{serviceId}));	     
	   }
       //实现类型为self、proxy-ejb时无需生成Java代码
       if (ServiceConfigRuntime.S_SERVICE_TYPE_SELF.equalsIgnoreCase(implType)
         ||ServiceConfigRuntime.S_SERVICE_TYPE_PROXYEJB.equalsIgnoreCase(implType)){
    	    return;
       }

	   String type = "";
	   // 生成代理的服务标识,跟传入的服务标识一致
	   String proxyName = serviceId;
	   //接口类型
	   Class interfaceClass = _serviceFactoryInterface.getSeviceInterface(serviceId);
	   //实现类型为SrvEJBStub时使用的代理接口
	   Class proxyInterfaceClass = null;
	   if (ServiceConfigRuntime.S_SERVICE_TYPE_SIMPLE.equalsIgnoreCase(implType)
	    || ServiceConfigRuntime.S_SERVICE_TYPE_SINGLETON.equalsIgnoreCase(implType)){
	       type = ProxyFactory.PROXY_TYPE_SINGLETON;
	   }else if (ServiceConfigRuntime.S_SERVICE_TYPE_EJB.equalsIgnoreCase(implType) 
	    || ServiceConfigRuntime.S_SERVICE_TYPE_WEBSERVICE.equalsIgnoreCase(implType)
        || ServiceConfigRuntime.S_SERVICE_TYPE_XFIRE.equalsIgnoreCase(implType)){
           //AOP都需要生成代理类
	       type = ProxyFactory.PROXY_TYPE_AOP;
       }else if (ServiceConfigRuntime.S_SERVICE_TYPE_SRVEJBSTUB.equalsIgnoreCase(implType)){
	       type = ProxyFactory.PROXY_TYPE_SRVEJBSTUB;
           // The SRV interface name is the service's interface name with "SRV" appended, so IFooSV
           // becomes IFooSVSRV.
           proxyInterfaceClass = ProxyFactory.getSRVInterfaceClass(define.getInterfaceName() + "SRV",define, interfaceClass);
       }else if (ServiceConfigRuntime.S_SERVICE_TYPE_ACTION.equalsIgnoreCase(implType)){
	       type = ProxyFactory.PROXY_TYPE_SERVLET;
       }else if (ServiceConfigRuntime.S_SERVICE_TYPE_JBOSS.equalsIgnoreCase(implType)){
	       type = ProxyFactory.PROXY_TYPE_JBOSS;
       }else{
	      throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceFactoryNewImpl.no_impltype",new Object[]{implType,define.toString()}));
       }
	   // proxyInterfaceClass stays null for every type except SrvEJBStub.
	   ProxyFactory.createProxyJavaFile(proxyName, define, interfaceClass,proxyInterfaceClass, type);		
    	
	   
    }

}

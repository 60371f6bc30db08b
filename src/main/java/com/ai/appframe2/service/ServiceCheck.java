/*
 * Checks, when the module is initialised, that every method configured for each service exists on
 * that service's interface class. For each service id it reads the ServicItemDefine and skips
 * services with no methods. It then turns each method's parameter description into classes with
 * ServiceModuleDefine.getParameterList and looks the method up with getMethod. A failed lookup is
 * logged, not thrown, and all failures are gathered into one summary error.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.module.ModuleInitial;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* 检查服务配置的方法是否存在于服务接口中
*/

public class ServiceCheck implements ModuleInitial {
	
	private static transient Log log = LogFactory.getLog(ServiceCheck.class);
	
	public void initial() {
		String[] services = ServiceFactory.getSeviceIds("");
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<services.length;i++){
			ServiceModuleDefine.ServicItemDefine sid = (ServiceModuleDefine.ServicItemDefine)ServiceFactory.getServiceFactoryInterface().getServiceDefine(services[i]);
			List methodList = sid.getMethods();
			// A service with no configured methods is skipped without its debug line.
			if(methodList==null||methodList.size()==0){
				continue;
			}
			Class interfaceClass = ServiceFactory.getServiceFactoryInterface().getSeviceInterface(services[i]);	
			for(int j=0;j<methodList.size();j++){
				ServiceModuleDefine.ServiceMethod method = (ServiceModuleDefine.ServiceMethod)(methodList.get(j));
				try{
					Class[] parameters = ServiceModuleDefine.getParameterList(method.getParameters());
					interfaceClass.getMethod(method.getName(), parameters);
				}catch(Exception e){
					log.error(e);
					sb.append(services[i]).append(".").append(method.getName()).append("(").append(method.getParameters()).append(");\n");
				}
			}
			// This is logged even when some of the service's methods failed above.
			log.debug("Service "+services[i]+" is OK.");
		}
		// The summary is logged only when at least one method failed.
		if(sb.length()>0){
			sb.insert(0, "The following services methods have something wrong:");
			log.error(sb.toString());
		}
	}
}

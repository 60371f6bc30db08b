/*
 * Builds cache data by calling a method on the object ServiceFactory.getService returns for the
 * "id" attribute of the first "impl" child element having both id and method. Parenthesised
 * parameter types after the method name are paired with values from the comma-separated "param"
 * attribute and converted through DataType. Every configuration error throws a message from the
 * sv_ resource keys.
 */
package com.ai.appframe2.cache.impl;

import com.ai.appframe2.cache.ICache;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class ServiceCacheImpl extends AbstractCacheImpl implements ICache {
   private static transient Log log = LogFactory
   .getLog(ServiceCacheImpl.class);

   @Override
   public Map _loadData() throws Exception {
	   
	  // With no child elements the service cannot be named, so loading throws. loadData then
	  // leaves the cache unloaded, and the next access tries again.
	  if (eProperties == null || eProperties.size() == 0) {
		  String msg = AppframeLocaleFactory
			.getResource("com.ai.appframe2.cache.miss_service",
					new String[] { this.cacheKey });
		  throw new Exception(msg);
	   }
	  
	  String serviceId = null;
	  String methodName = null;
	  
	  //以下主要处理参数列表
	  Class[] paramType = null;
	  Object[] paramValue = null;
	  
	  // Scanning stops at the first impl element that has both id and method; any element before
	  // it, of any name, is skipped.
	  for (int j = 0; j < eProperties.size(); j++) {
		 Element eProp = (Element) eProperties.get(j);
		 if (eProp != null && eProp.getName().equals("impl")) {
			 serviceId = eProp.attributeValue("id");
			 methodName = eProp.attributeValue("method");
		
			if (StringUtils.isBlank(serviceId) || StringUtils.isBlank(methodName)) {
				continue;
			}

			  //--------需要进行参数列表的处理----start--------
			  if(methodName.indexOf("(")>0 && methodName.indexOf(")")>methodName.indexOf("(")) {
				  
				  //获取方法参数。如果没有定义参数类型，则本列表配置为无效
				  String args = methodName.substring(methodName.indexOf("(")+1, methodName.indexOf(")")).trim();
				  if (StringUtils.isBlank(args))
					  break;
				  String[] arrayArgs = StringUtils.split(args, ",");
				  
				  //如果没有定义参数值，则抛出异常
				  String params = eProp.attributeValue("param");
					if (StringUtils.isBlank(params)) {
						String msg = AppframeLocaleFactory
								.getResource(
										"com.ai.appframe2.cache.sv_miss_real_argument",
										new String[] { this.cacheKey });
						throw new Exception(msg);
					}
					String[] arrayParam = StringUtils.split(params,",");
				  
					//如果定义为空或者参数个数不同，都会抛出不匹配异常
					if (arrayArgs.length != arrayParam.length) {
						String msg = AppframeLocaleFactory
								.getResource(
										"com.ai.appframe2.cache.sv_argument_not_match",
										new String[] { this.cacheKey });
						throw new Exception(msg);
					}
				  paramType = new Class[arrayArgs.length];
				  paramValue = new Object[arrayParam.length];
				  
				  for (int k=0;k<arrayParam.length;k++) {
					  paramType[k] = DataType.getJavaClass(arrayArgs[k]);
					  paramValue[k] = DataType.transfer(arrayParam[k], paramType[k]);
				  }
				  //重置methodName
				  methodName = methodName.substring(0, methodName.indexOf("("));
			  }
			  break;
			}
	  }
	  
	  if (StringUtils.isBlank(serviceId) || StringUtils.isBlank(methodName)) {
		String msg = AppframeLocaleFactory
			.getResource(
					"com.ai.appframe2.cache.sv_argument_incomplete",
					new String[] { this.cacheKey });
		 throw new Exception(msg);
	  }

	  //取出服务对象调用方法；
	  Object service = ServiceFactory.getService(serviceId);

  	  // Lookup uses the runtime class of the returned service object. With no parentheses
  	  // paramType is null, so only a public no-argument method matches.
  	  Method queryMethod = service.getClass().getMethod(methodName, paramType);
      // Only a method declared to return exactly Map is accepted; the invoked result goes back to
      // loadData, which copies and then clears it.
      if (!queryMethod.getReturnType().equals(Map.class)) {
    	  String msg = AppframeLocaleFactory
          .getResource(
        		  "com.ai.appframe2.cache.sv_return_type_wrong",
        		  new String[] { this.cacheKey });
         throw new Exception(msg);
      }
      
      long s = System.currentTimeMillis();
      Object value = null;
      if (log.isInfoEnabled()) {
          log.info("Starting to load data with a key valued " + this.cacheKey);
      }

      value = (Object) queryMethod.invoke(service, paramValue);
      if (log.isInfoEnabled()) {
          log.info("The data loading with a key valued " + this.cacheKey
                  + " has finished,the time-cost is "
                  + (System.currentTimeMillis() - s));
      }
      return (Map) value;
   }
}

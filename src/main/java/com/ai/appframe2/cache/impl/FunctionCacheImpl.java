/*
 * Builds cache data by creating an instance of a configured class through its no-argument
 * constructor and invoking a method that must be declared to return Map. The class and method come
 * from the first "impl" child element that has both attributes. A method written with
 * parenthesised types takes its values from the comma-separated "param" attribute, each converted
 * through DataType.
 */
package com.ai.appframe2.cache.impl;

import com.ai.appframe2.cache.ICache;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class FunctionCacheImpl extends AbstractCacheImpl implements ICache {
   private static transient Log log = LogFactory
   .getLog(FunctionCacheImpl.class);

   @Override
   public Map _loadData() throws Exception {
	   
	  if (eProperties == null || eProperties.size() == 0) {
		  String msg = AppframeLocaleFactory
			.getResource("com.ai.appframe2.cache.miss_function",
					new String[] { this.cacheKey });
		  throw new Exception(msg);
	   }
	  
	  String className = null;
	  String methodName = null;
	  
	  //以下主要处理参数列表
	  Class[] paramType = null;
	  Object[] paramValue = null;
	  
	  // Elements with another name, and impl elements lacking className or method, are skipped;
	  // the first complete impl element ends the scan.
	  for (int j = 0; j < eProperties.size(); j++) {
		 Element eProp = (Element) eProperties.get(j);
		 if (eProp != null && eProp.getName().equals("impl")) {
			 className = eProp.attributeValue("className");
			 methodName = eProp.attributeValue("method");
		
			if (StringUtils.isBlank(className) || StringUtils.isBlank(methodName)) {
				continue;
			}
			  
			  //--------需要进行参数列表的处理----start--------
			  if(methodName.indexOf("(")>0 && methodName.indexOf(")")>methodName.indexOf("(")) {
				  
				  //获取方法参数。如果没有定义参数类型，则本列表配置为无效
				  String args = methodName.substring(methodName.indexOf("(")+1, methodName.indexOf(")")).trim();
				  if (StringUtils.isBlank(args))
					  break;
				  // For method="find(String,Long)" with param="A,7", two type names go to
				  // DataType.getJavaClass and two values through DataType.transfer, and the method
				  // name becomes "find".
				  String[] arrayArgs = StringUtils.split(args, ",");
				  
				  //如果没有定义参数值，则抛出异常
				  String params = eProp.attributeValue("param");
					if (StringUtils.isBlank(params)) {
						String msg = AppframeLocaleFactory
								.getResource(
										"com.ai.appframe2.cache.miss_real_argument",
										new String[] { this.cacheKey });
						throw new Exception(msg);
					}
					// StringUtils.split drops empty tokens, so param="A,,7" counts as two values;
					// the counts must match exactly or loading fails.
					String[] arrayParam = StringUtils.split(params,",");
				  
					//如果定义为空或者参数个数不同，都会抛出不匹配异常
					if (arrayArgs.length != arrayParam.length) {
						String msg = AppframeLocaleFactory
								.getResource(
										"com.ai.appframe2.cache.argument_not_match",
										new String[] { this.cacheKey });
						throw new Exception(msg);
					}
				  paramType = new Class[arrayArgs.length];
				  paramValue = new Object[arrayParam.length];
				  
				  for (int k=0;k<arrayParam.length;k++) {
					  paramType[k] = DataType.getJavaClass(arrayArgs[k].trim());
					  paramValue[k] = DataType.transfer(arrayParam[k], paramType[k]);
				  }
				  //重置methodName
				  methodName = methodName.substring(0, methodName.indexOf("("));
			  }
			  break;
			}
	  }
	  
	  if (StringUtils.isBlank(className) || StringUtils.isBlank(methodName)) {
		String msg = AppframeLocaleFactory
			.getResource(
					"com.ai.appframe2.cache.argument_incomplete",
					new String[] { this.cacheKey });
		 throw new Exception(msg);
	  }

	  //取出服务对象调用方法；
	  Object service = Class.forName(className).newInstance();

  	  // Without parentheses, paramType and paramValue stay null, so getMethod looks for a public
  	  // method with no parameters and invoke passes no arguments.
  	  Method queryMethod = service.getClass().getMethod(methodName, paramType);
      // The declared return type must be exactly Map; a method declared to return HashMap is
      // rejected even though its result is a Map.
      if (!queryMethod.getReturnType().equals(Map.class)) {
    	  String msg = AppframeLocaleFactory
          .getResource(
        		  "com.ai.appframe2.cache.return_type_wrong",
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

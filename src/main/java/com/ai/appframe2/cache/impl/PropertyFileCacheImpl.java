/*
 * Loads a properties resource named by the cache key, as returned by AIRootConfig.getConfigInfo,
 * into a new HashMap of String keys and values.
 */
package com.ai.appframe2.cache.impl;

import com.ai.appframe2.cache.ICache;
import com.ai.appframe2.common.AIRootConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能：实现Properties文件的数据缓存
 */
public class PropertyFileCacheImpl extends AbstractCacheImpl implements ICache {
   private static transient Log log = LogFactory
   .getLog(PropertyFileCacheImpl.class);

   @Override
   public Map _loadData() throws Exception {
	  HashMap map = new HashMap();
	  String fileName = this.cacheKey;
	  InputStream in = AIRootConfig.getConfigInfo(fileName);
      Properties p = new Properties();
      p.load(in);

      // Timing starts after the file is read, so the logged cost covers only the copy into the
      // map.
      long s = System.currentTimeMillis();
      if (log.isInfoEnabled()) {
          log.info("Starting to load data with a property file name valued " + fileName + " as key.");
      }
      
      Iterator iter = p.keySet().iterator();
      while (iter.hasNext()) {
    	  String key = (String) iter.next(); 
    	  // Properties.load reads bytes as ISO-8859-1. Taking the value's bytes back in that
    	  // charset and decoding them as GBK recovers text stored in GBK; keys are used as read.
    	  String value = new String(p.getProperty(key).getBytes("ISO-8859-1"),"GBK");
    	  map.put(key, value);
      }      
      
      if (log.isInfoEnabled()) {
          log.info("The data loading with a property file name as key valued " + fileName
                  + " has finished,the time-cost is "
                  + (System.currentTimeMillis() - s));
      }
      return map;
   }
}

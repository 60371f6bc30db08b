/*
 * Shared loading logic for caches whose data lives in a map owned by ServiceManager's cache
 * manager under cacheKey. Subclasses only build a fresh Map in _loadData; loadData copies it into
 * the manager's map in place and bumps COUNT. Every read first runs checkLoadData, which loads on
 * the first access and again whenever the manager no longer has the key. isFirstLoaded, reported
 * by isCacheLoaded, tells CacheFactory whether a refresh task may still be created.
 */
package com.ai.appframe2.cache.impl;

import com.ai.appframe2.cache.ICache;
import com.ai.appframe2.common.ServiceManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCacheImpl implements ICache {

   // log
   private static transient Log log =  LogFactory.getLog(AbstractCacheImpl.class);

   // 待载入的cacheKey
   protected String cacheKey = null;

   // xml配置集合
   protected List eProperties = null;

   // 标识是否已加载过
   protected boolean isFirstLoaded = false;

   // 同步锁定
   private Boolean LOCK = Boolean.FALSE;
   /**
    * Number of completed loads. loadData reads it before and after entering the synchronized
    * block, and skips its own load when another thread finished one in between.
    */
   private Long COUNT = new Long(0);

   /* (non-Javadoc)
    * @see com.ai.appframe2.cache.ICache#init(java.lang.String, java.util.List)
    */
   @Override
public void init(String cacheKey, List eProperties) {
      this.cacheKey = cacheKey;
      this.eProperties = eProperties;
   }

   /* (non-Javadoc)
    * @see com.ai.appframe2.cache.ICache#getCacheKey()
    */
   @Override
public String getCacheKey() {
      return cacheKey;
   }

   /* (non-Javadoc)
    * @see com.ai.appframe2.cache.ICache#loadData()
    */
   @Override
	public void loadData() throws Exception {
		long tmp = COUNT;
		synchronized (COUNT) {
			//如果两次count值不同，说明在getObj与synchronized期间已经有别的进程启动过firstLoad，那么本进程就不需要再次加载
			if (tmp != COUNT)
				return;
			long s = System.currentTimeMillis();
			Map data = _loadData();
			// A null result still marks the cache loaded and leaves the manager's map as it was.
			// Reads then go on without retrying until the manager loses the key.
			if (data == null) {
				isFirstLoaded = true;
				log.error("Load cache data with the key of " + this.cacheKey
						+ " return null");
				return;
			}
			// LOCK stays TRUE while the manager's map is cleared and refilled, so getData and
			// containsKey wait instead of reading it half filled.
			LOCK = Boolean.TRUE;
			Map dataMap = (Map) ServiceManager.getCacheManager().getMap(cacheKey);

			log.error("Load cache data with the key of " + this.cacheKey
					+ ",the data size is : " + data.size()
					+ ",the old data size is : " + dataMap.size()
					+ ", time cost : " + (System.currentTimeMillis() - s));

			dataMap.clear();
			dataMap.putAll(data);
			COUNT++;
			LOCK = Boolean.FALSE;
			isFirstLoaded = true;
			// The map returned by _loadData is emptied after the copy, so an implementation must
			// not hand back a map it keeps using.
			data.clear();
			data = null;
		}
	}

   protected void checkLoadData() throws Exception {
	  //先检查一下本地有没数据，如果没有，就去加载
	  if(!isFirstLoaded) {
		  loadData();
		  return;
	  }
	  //再检查cacheManager里有没存在自己的Map，如果没有，也要加载
	  if (ServiceManager.getCacheManager().isHasType(cacheKey))
   		  return;
	  loadData();
	  
	}
   
   /* (non-Javadoc)
    * @see com.ai.appframe2.cache.ICache#getData(java.lang.Object)
    */
   @Override
   public Object getData(Object dataKey) throws Exception {
      checkLoadData();
      if (LOCK.equals(Boolean.TRUE)) {
    	  int i=0;
    	  // Waits at most 50 × 100 ms, about five seconds, for a reload to finish, then returns
    	  // null, which callers cannot tell apart from a missing key.
    	  while(LOCK.equals(Boolean.TRUE)) {
    		  //最多尝试50次,如果这时候还没有更新成果就返回null
    		  if (i>=50) {
    			  return null;
    		  }
    		  Thread.currentThread().sleep(100);
    		  i++;
    	  }
      }
      
      Map dataMap = (Map)ServiceManager.getCacheManager().getMap(this.cacheKey);
      return dataMap.get(dataKey);
   }

   /* (non-Javadoc)
    * @see com.ai.appframe2.cache.ICache#containsKey(java.lang.Object)
    */
   @Override
public boolean containsKey(Object key) throws Exception {
	  checkLoadData();
	  
      if (LOCK.equals(Boolean.TRUE)) {
    	  int i=0;
		  while(LOCK.equals(Boolean.TRUE)) {
			  if (i>=50) {
				  return false;
			  }
			  Thread.currentThread().sleep(100);
			  i++;
		  }
	  }
	  Map dataMap = (Map)ServiceManager.getCacheManager().getMap(this.cacheKey);
	  return dataMap.containsKey(key);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ai.appframe2.cache.ICache#getDataMap()
    */
   @Override
public Map getDataMap() throws Exception {
	  checkLoadData();
	  
      Map dataMap = (Map)ServiceManager.getCacheManager().getMap(this.cacheKey);
      return dataMap;
   }
   
   /* (non-Javadoc)
    * @see com.ai.appframe2.cache.ICache#reloadData()
    */
   @Override
public void reloadData() throws Exception {
      loadData();
   }

   /** 载入cacheKey对应数据集合
    * @throws Exception
    * @return
    */
   protected abstract Map _loadData() throws Exception;

   /**
    * @param key
    * @return
    * @throws Exception
    */
   protected Map _loadData(Object key) throws Exception {
	  return _loadData();
   }

	/* (non-Javadoc)
	 * @see com.ai.appframe2.cache.ICache#isCacheLoaded()
	 */
	@Override
	public boolean isCacheLoaded() throws Exception {
		return isFirstLoaded;
	}
}

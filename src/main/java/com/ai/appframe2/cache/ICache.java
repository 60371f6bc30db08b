package com.ai.appframe2.cache;

import java.util.List;
import java.util.Map;

/**
 * Each implementation is looked up and refreshed by CacheFactory using the key passed to init.
 */
public interface ICache {
   /**
    * 初始化
    * @param cacheKey
    * @param eProperties
    */
   public void init(String cacheKey, List eProperties);
   
   /**
    * 加载数据
    * @throws Exception
    */
   public void loadData() throws Exception;

   /**
    * 重新加载数据
    * @throws Exception
    */
   public void reloadData() throws Exception;
   
   /**
    * 查找数据
    * @param key
    * @return
    */
   public Object getData(Object key) throws Exception;
   
   /**
    * 返回cacheKey
    * @return
    */
   public String getCacheKey();
   
   /**
    * 判断指定的key是否在cache中存在；
    * @param key
    * @return
    * @throws Exception
    */
   public boolean containsKey(Object key) throws Exception;
   
   /**
    * 返回全部的map集合
    * @return
    * @throws Exception
    */
   public Map getDataMap() throws Exception;
   
   /**
    * 返回是否被cache服务管理；
    * 用于确定此对象是否启动定时任务；
    * @return
    * @throws Exception
    */
   public boolean isCacheLoaded() throws Exception;
}

/*
 * Keeps one registry of named caches built from an XML configuration and hands out their data.
 * init turns each child element into an ICache, chosen by its type attribute or taken from the key
 * as a class name, and stores it by key, loading it at once when init is "true". The lookup
 * methods fail on an unknown key and call creatTimer before delegating, so a cache not yet loaded
 * gets its refresh task on first use. All refresh tasks share one static Timer, and the static
 * timerMap lets each cache key be scheduled at most once.
 */
package com.ai.appframe2.cache;

import com.ai.appframe2.cache.impl.FunctionCacheImpl;
import com.ai.appframe2.cache.impl.PropertyFileCacheImpl;
import com.ai.appframe2.cache.impl.ServiceCacheImpl;
import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.util.locale.AII18NException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 功能： Cache管理类
 */
public class CacheFactory {

    /**
     * 日志对象
     */
    private static transient Log log = LogFactory
            .getLog(CacheFactory.class);

    /**
     * cacheFactory对象
     */
    private static CacheFactory factory = null;

    private static final String CACHE_TYPE_FILE = "file";

    private static final String CACHE_TYPE_SERVICE = "service";

    private static final String CACHE_TYPE_CLASS = "class";

    private static final String CACHE_TYPE_FILE_XML = ".xml";
    
    // function 类型，用于返回一个map对象
    private static final String CACHE_TYPE_FUNCTION = "function";

    // 记载创建Timer对象
    private static Timer reloadTimer = null;

    /**
     * Static set of cache keys that already have a refresh task; the value is always an empty
     * string and only presence matters. It is also the lock used while creating tasks.
     */
    private static Map timerMap = new HashMap();

   /**
    * 缓存中cache对象列表 key - cache标示 value - cache对象
    */
   private Map cacheMap = new HashMap();

   /**
    * 缓存中cache对象自动更新时间设置 key - cache标示 value - 更新时间设置
    */
   private Map cacheTimerMap = new HashMap();
   
   static {
		ModuleFactory.initail();
   }
   
   private CacheFactory(){}

   /**
    * 获得CacheFactory的实例。
    * @return
    */
   public static CacheFactory getInstance() {
      // Lazy creation under the class lock; the second null check stops two threads that both
      // passed the first from each making an instance.
      if (factory == null) {
         synchronized (CacheFactory.class) {
            if (factory == null) {
               factory = new CacheFactory();
            }
         }
      }
      return factory;
   }


   /**
    * 初始化工程中所有缓存数据
    * @param configData
    * @throws Exception
    */
   public void init(Element configData) throws Exception {
      // A null configuration aborts the whole init, while every per-entry problem below is only
      // logged.
      if (configData == null) {
         throw new AII18NException("com.ai.appframe2.cache.CacheFactory.no_config");
      }

      // 循环初始化缓存数据对象
      List list = configData.elements();
      for (int i=0; i<list.size(); i++) {

         // 获取单一Cache对象数据配置
         Element eCache = (Element)list.get(i);
         String type = eCache.attributeValue("type");
         String key = eCache.attributeValue("key");
         String init = eCache.attributeValue("init");
         String timer = eCache.attributeValue("timer");

         // Each entry has its own try, so one broken entry is logged and the loop moves on.
         // Examples are an unknown class name, or a file entry with no key, which fails at
         // endsWith.
         try {
            // 创建并且更新类型数据对象
            String className = null;
            if (type!=null && type.equalsIgnoreCase(CACHE_TYPE_FILE)) {
               // File caches only accept properties files; a key such as "codes.xml" is logged and
               // skipped without being registered, so later lookups for it throw no_type.
               if (key.endsWith(CACHE_TYPE_FILE_XML)) {
            	   log.error("Not support .xml file to load.");
            	   continue;
               }
               else
                  className = PropertyFileCacheImpl.class.getName();
            }
            else if(type!=null && type.equalsIgnoreCase(CACHE_TYPE_SERVICE)) {
               className = ServiceCacheImpl.class.getName();
            }
            else if(type!=null && type.equalsIgnoreCase(CACHE_TYPE_FUNCTION)) {
            	className = FunctionCacheImpl.class.getName();
            }
            else {
               // 考虑属性中可能只有实现类名；
               className = key;
            }
            // Any other or missing type treats the key itself as the implementation class, which
            // needs an accessible no-argument constructor and must implement ICache.
            ICache cacheClazz = (ICache)Class.forName(className).newInstance();

            // 加载缓存数据
            List eProperties = eCache.elements();
            cacheClazz.init(key, eProperties);
            // Registered before any data is read, so a cache whose loadData fails stays reachable
            // and loads lazily on its next access. A repeated key replaces the earlier entry.
            cacheMap.put(key, cacheClazz); //将缓存对象集合
            if (timer !=null && !timer.equals("")) {
               cacheTimerMap.put(key, timer);
            }

            // 刷新数据
            if (StringUtils.isNotBlank(init) && init.equalsIgnoreCase("true")) {
               creatTimer(cacheClazz);
               cacheClazz.loadData();
            }
         }
         catch(Throwable t) {
            log.error(key + " load error:" + t.getMessage(), t);
         }
      }
   }

   /**
    * 根据cache对象的标识key，判断cache中是否存在指定的key
    * @param cacheKey Cache对象的标识key
    * @param dataKey 指定的查找key
    * @return
    * @throws Exception
    */
   public boolean containsKey(String cacheKey, Object dataKey) throws Exception {
      ICache cacheClazz = (ICache)cacheMap.get(cacheKey);
      if (cacheClazz == null) {
         throw new AII18NException("com.ai.appframe2.cache.CacheFactory.no_type", new Object[]{cacheKey});
      }
      // Schedules the refresh task on the first access to a lazily loaded cache; after loading,
      // the loaded check makes this a no-op.
      creatTimer(cacheClazz);
      return cacheClazz.containsKey(dataKey);
   }

   /**
    * 根据cache中数据标识key，读取指定cache中的数据对象
    * @param cacheKey
    * @return
    * @throws Exception
    */
   public Map getDataMap(String cacheKey) throws Exception {
      ICache cacheClazz = (ICache)cacheMap.get(cacheKey);
      if (cacheClazz == null) {
         throw new AII18NException("com.ai.appframe2.cache.CacheFactory.no_type", new Object[]{cacheKey});
      }
      
      creatTimer(cacheClazz);
      return cacheClazz.getDataMap();
   }

   /**
    * 根据key获取缓存中的对应的数据对象
    * @param cacheKey
    * @param dataKey
    * @return
    * @throws Exception
    */
   public Object getData(String cacheKey, Object dataKey) throws Exception {
      ICache cacheClazz = (ICache)cacheMap.get(cacheKey);
      if (cacheClazz == null) {
         throw new AII18NException("com.ai.appframe2.cache.CacheFactory.no_type", new Object[]{cacheKey});
      }
      
      creatTimer(cacheClazz);
      return cacheClazz.getData(dataKey);
   }

   /**
    * 如果timer属性不为空，则以timer定义的时间启动缓存自动更新线程；
    * @param cacheClazz
    * @throws Exception
    */
   private void creatTimer(ICache cacheClazz) throws Exception {
	   // 缓存已加载过则不再创建定时任务
	   if (cacheClazz.isCacheLoaded())
		   return;

      // 判断定时初始化的关键字
      /*
       * 设置语法格式参加crontab语法 [0-59]:[0-23] [1-31;*] [1-12;*][0-6;*]
       * 只使用分钟和小时两项
       */
      String timer = (String) cacheTimerMap.get(cacheClazz.getCacheKey());
      if (timer == null || timer.trim().equals(""))
         return;

      // Fields must be separated by single spaces. "0 2 * * *" gives five fields, while a double
      // space adds an empty field and the count check rejects it.
      String[] timers = timer.split(" ");
      if (timers == null || timers.length != 5) {
          log.error("Timer configuration format error, it should be as follows: minutes hours date month weeks");
          return;
      }
      
      // 如果已经被创建，则不再重新创建
      if (timerMap.containsKey(cacheClazz.getCacheKey()))
    	  return;
      // 防止启动多次的线程；
      synchronized (timerMap) {
    	  if (timerMap.containsKey(cacheClazz.getCacheKey()))
              return;
    	  //第一次启动，建立timer
          if (reloadTimer==null)
             reloadTimer = new Timer();
             
          try {
             long period = 0;
             int minute = 0;
             int hour = 0;
             if (timers[0].indexOf("*/")==0) {
            	 //创建以分钟为单位的定时执行任务
            	 period = period + Long.parseLong(timers[0].substring(2));
             }
             else if (StringUtils.isNumeric(timers[0]))
            	 //指定执行的分钟
            	 minute = Integer.parseInt(timers[0]);

             if (timers[1].indexOf("*/")==0) {
            	 //创建以小时为单位的定时执行任务
            	 period = period + Long.parseLong(timers[1].substring(2)) * 60;
             }
             else if (StringUtils.isNumeric(timers[1]))
            	 //指定执行的小时
            	 hour = Integer.parseInt(timers[1]);
             
            //定时日期没有支持，默认是每天；
             if (period==0) {
            	//创建以天为单位的定时执行任务
                period = 1000 * 3600 * 24; 
                // With no interval the run is daily. For "30 2 * * *" the first run is tomorrow at
                // 02:30:00, then every 86,400,000 ms, and the first run is the next day even if
                // today's time is still ahead.
                Calendar calendar = Calendar.getInstance();  
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);  
                calendar.set(Calendar.SECOND, 0);
        		reloadTimer.schedule(new ReloadTimerTask(cacheClazz), calendar.getTime(), period);
             }
             else {
            	//将period转化为毫秒 
                period = period * 60 * 1000;
				reloadTimer.schedule(new ReloadTimerTask(cacheClazz), period, period);
             }
          }
          catch(Throwable t) {
             log.error("Setting the cache refresh ERROR:" + t.getMessage(), t);
          }
          // The key is recorded even when scheduling threw above, so the same timer string is not
          // parsed again for this cache.
          timerMap.put(cacheClazz.getCacheKey(), "");
      }
   }

   class ReloadTimerTask extends TimerTask {
      ICache cacheClazz = null;

      public ReloadTimerTask(ICache cacheClazz) {
         this.cacheClazz = cacheClazz;
      }

      /* (non-Javadoc)
       * @see java.util.TimerTask#run()
       */
      @Override
	public void run() {
         // Catching Throwable keeps the shared Timer alive. An exception escaping run would end
         // the timer thread and cancel every cache's refresh task.
         try {
        	log.info(cacheClazz.getCacheKey()+"Begin to reload...");
            cacheClazz.reloadData();
            log.info(cacheClazz.getCacheKey()+"Reload end...");
         }
		 catch (Throwable t) {
            log.error(cacheClazz.getCacheKey()+"Cache refresh failed:" + t.getMessage(), t);
         }
      }

   }
}

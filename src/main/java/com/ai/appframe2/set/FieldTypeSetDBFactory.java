/*
 * Loads field type sets and keeps them in the CacheManager cache named SET, keyed by set name plus
 * the current locale, so each locale gets its own entry. Callers go through a getFieldTypeSet
 * overload or getFieldTypeSetImpl; each looks up the key first and on a miss builds a
 * FieldTypeSetDBImpl and stores it. The refresh and clear methods rebuild or drop entries.
 * getTypeCollection loads the shared TypeCollection of .type files once into a static field.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.CacheManager;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.TypeCollection.TypeCollection;
import com.ai.appframe2.util.ResourceLoader;
import com.ai.appframe2.web.tag.AutoSet;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字段类型的集合帮助类，缓存字段的集合信息，单个字段属性信息，工厂类
 */
public class  FieldTypeSetDBFactory
{
    /**
     * 输出日志
     */
	 private static transient Log log = LogFactory.getLog(FieldTypeSetDBFactory.class);
	 
	 /**
	  * 锁对象
	  */
	 private static Object S_LOCK = new Object();
	 
	 /**
	  * 字段类型的配置文件存放的路径 
	  */
     public static String XML_CONFIG_PATH = "";    
     public final static String XML_FIELD_PATH = "SetXml\\";    //config SetXml
     public final static String BO_FIELD_MAPPINGS_FILE = "BOFieldMAPPINGS.xml";
     /**
      * Replaced by '.' in getFieldTypeSetByAlias, turning an alias into a set name.
      */
     public final static char FSETFACTORY_CONVERT_CHAR = '_';
     /**
      * 字段类型信息的集合文件
      */
     private static final String TYPE_COLLECTION_FILE = "com/ai/appframe2/set/TypeCollection";     
     /**
      * .type文件集合的对象
      */
     private static TypeCollection m_typeCollection;   
     /**
      * 缓存名
      */
    private static String CACHE_NAME = "SET";
		/**
    	缓存管理器
		*/
    private static CacheManager m_cacheManager = SessionManager.getCacheManager();
        
    private static FieldTypeSetDBFactory objFieldTypeSetDBFactory = new FieldTypeSetDBFactory();

    /**
      * 根据表名生成表的集合字符串
      * @param setName
      * @return <p>表的集合名称，如“表名_zh_CN”</p>
      */	   
   private static String getSetKey(String setName){
        String key = setName;
        Locale locale = ServiceManager.getLocale();
        // With set name "CUST" and locale zh_CN the key is "CUST_zh_CN"; a null name or locale
        // leaves the key as the name itself.
        if(key!=null && locale!=null){
            key =key +"_"+locale.toString();
        }
        return key;
    }
   
    /**
     * 向缓存中添加表的字段
     * @param fl 表的字段
     */
    public static  void addFieldTypeSet(FieldTypeSetDBImpl fl){
        // Keyed by the set's full name, so a later lookup by that name under the same locale
        // returns fl.
        m_cacheManager.put(CACHE_NAME,getSetKey(fl.getFullName()), fl);
    }     
    /**
     * 刷新指定的字段的集合类
     * @param aSetName
     * @return 始终为true
     * @throws AIException
     */
    public static boolean refreshFieldTypeSetImpl(String aSetName)throws AIException{
        // getFieldTypeSetImpl returns null on failure; then nothing is refreshed or cached.
        FieldTypeSetDBImpl tmpSetImpl =  getFieldTypeSetImpl(aSetName,"");
        // getFieldTypeSetImpl may hand back the cached set, so refresh acts on the object already
        // in the cache before it is removed and put back under the same key.
        if (tmpSetImpl != null) tmpSetImpl.refresh();
        String key=getSetKey(aSetName);
        m_cacheManager.remove(CACHE_NAME,key);
        if (tmpSetImpl != null) m_cacheManager.put(CACHE_NAME,key,tmpSetImpl);
        if(tmpSetImpl != null) {
	        System.out.println("FieldTypeDBFactory.java->refreshFieldTypeSetImpl fun->fieldSetCount:"
	        			+ tmpSetImpl.getFieldCount());
        }
        return true;
    } 

    /**
     * 清除字段集合缓存
     */
    public static void clearFieldTypeSetList() {
       // Drops every entry of the SET cache, for all locales.
       m_cacheManager.remove(CACHE_NAME);
    }    
    
    /**
     * 清除指定的字段集合的缓存
     * @param setName 字段的集合名称
     */
    public static void clearFieldTypeSet(String setName) { 
        // Only the entry for the current locale is removed; other locales keep theirs.
        m_cacheManager.remove(CACHE_NAME,getSetKey(setName)); 
    }    

    /**
     * 加载XML配置文件
     * @return .type文件集合
     */
    public static TypeCollection getTypeCollection() {
        return getTypeCollection(false);
    }  
    /**
     * 加载XML配置文件
     * @return .type文件集合
     */
    public static TypeCollection getTypeCollection(boolean isRunTime) {
        // Loaded once and kept for all later calls, whatever isRunTime they pass. Design-time
        // loading resolves the file through ResourceLoader with a "type" suffix; runtime loading
        // reads TypeCollection.type from the context class loader.
        if (m_typeCollection == null) {
            if (!isRunTime) {
                ResourceLoader rsLoader = null;
                try {
                    rsLoader = new ResourceLoader("","type");
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }
                // If the loader or file is missing, null is returned and nothing is stored, so the
                // next call tries again.
                if (rsLoader == null || rsLoader.getSource(TYPE_COLLECTION_FILE) == null)
                    return null;
                m_typeCollection = TypeCollection.unmarshal(rsLoader
                        .getSource(TYPE_COLLECTION_FILE).getFileObject().getPath());
            } else {
                m_typeCollection = TypeCollection.unmarshal(Thread.currentThread()
                        .getContextClassLoader().getResource(TYPE_COLLECTION_FILE + ".type"));
            }
        }
        return m_typeCollection;
    }
        
    public static FieldTypeSetDB  getFieldTypeSet(String aSetName,InputStream in)throws AIException {
        FieldTypeSetDB tmpFieldSet = null;
        String key = getSetKey(aSetName);
        tmpFieldSet=(FieldTypeSetDB)  m_cacheManager.get(CACHE_NAME,key);
         // On a hit the stream is not read.
         if (tmpFieldSet != null) {
            return tmpFieldSet;
        }
         tmpFieldSet = new FieldTypeSetDBImpl(aSetName,in);
         m_cacheManager.put(CACHE_NAME,key,tmpFieldSet);
        return tmpFieldSet;
    }
    public static FieldTypeSetDB  getFieldTypeSet(String pClassName,String pMethodName,Object[] paras) throws Exception{
        AutoSet autoSet = null;
        Class[] paraClass = null;
        // Every parameter type is Object, so the named method must declare Object parameters; with
        // null or empty paras the lookup is for a no-argument method.
        if (paras != null && paras.length > 0) {
            paraClass = new Class[paras.length];
            for (int i=0;i<paraClass.length;i++) {
                paraClass[i]=Object.class;
            }
        }
        Class cls = Class.forName(pClassName);
        Method method = cls.getMethod(pMethodName, paraClass);
        // The class needs a public no-argument constructor. The returned AutoSet's name and XML
        // stream go through the stream overload, so the result is cached under that name.
        autoSet = (AutoSet) method.invoke(cls.newInstance(), paras);
        return getFieldTypeSet(autoSet.getName(),autoSet.getXmlInputStream());
    }
    /**
     * 
     * 根据表名获取字段的集合类的对象
     * @param aSetName 表名
     * @param isRuntime
     * @return 字段的集合类
     * @throws AIException
     */
    public static FieldTypeSetDB  getFieldTypeSet(String aSetName,boolean isRuntime)throws AIException {
        FieldTypeSetDB tmpFieldSet = null;
        String key =getSetKey(aSetName);
        tmpFieldSet =(FieldTypeSetDB)  m_cacheManager.get(CACHE_NAME,key);
        if (tmpFieldSet != null) {
            return tmpFieldSet;
        }
        
        // Construction runs one thread at a time under S_LOCK; the cache is not read again inside
        // the lock.
        synchronized(S_LOCK){  
            tmpFieldSet = new FieldTypeSetDBImpl(aSetName,"",isRuntime);
            m_cacheManager.put(CACHE_NAME,key,tmpFieldSet);
            return   tmpFieldSet;
        }
    }
    /**
     * 根据表名获取字段的集合类的对象
     * @param aSetName 表名
     * @param aBOName
     * @return
     */
    public static FieldTypeSetDBImpl getFieldTypeSetImpl(String aSetName,String aBOName)  {
        try
        {
            FieldTypeSetDBImpl tmpFieldSet = null;
            
            String key = getSetKey(aSetName);
            tmpFieldSet = (FieldTypeSetDBImpl)  m_cacheManager.get(CACHE_NAME,key);
            if (tmpFieldSet != null) {
                return tmpFieldSet;
            }
            
            // An empty set name builds a new set for the BO on every call, and that set is never
            // cached.
            if(aSetName.equals("")){
                return new FieldTypeSetDBImpl("",aBOName,false);
            }
            else{
                tmpFieldSet = new FieldTypeSetDBImpl(aSetName,aBOName,false);
                
                m_cacheManager.put(CACHE_NAME,key,tmpFieldSet);
                return  tmpFieldSet;
            }
        }
        catch(Exception e)
        {
        	// Any exception, including a cached object that is not a FieldTypeSetDBImpl, is logged
        	// and turned into null.
        	log.error(e);
            return null;
        }
    }
    /**
     * 根据字段的别名获取字段的集合类的对象
     * @param aAlias 字段的别名
     * @return 字段的集合类的对象
     * @throws AIException
     */
    public static FieldTypeSetDB getFieldTypeSetByAlias(String aAlias) throws AIException{
        String setName;
        if(aAlias==null || aAlias.equals("")){
            return null;
        }else{
            // Example: alias "sys_user" becomes set name "sys.user", loaded in runtime mode.
            setName = aAlias.replace(FSETFACTORY_CONVERT_CHAR,'.');
            return FieldTypeSetDBFactory.getFieldTypeSet(setName,true);
        }
    }    
}

/*
 * Holds one statistics record as a typed wrapper over DataContainer, with every property stored
 * under its column-name key. The object type is looked up once by name in a static block, handed
 * to the superclass by the constructor, and cannot be replaced afterwards. Each property has init
 * methods that call initProperty and set methods that call set, including a separate null setter.
 * Its getters read the current value through get(), and its InitialValue getters read the old one
 * through getOldObj(). Long and Timestamp getters wrap any conversion exception in
 * RuntimeException, while String getters return DataType.getAsString directly.
 */
package com.ai.monitor.stat.db;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Timestamp;

/**
 * 
 * DO Bean实现。
 *
*/
public class AppframeStatBean extends DataContainer implements DataContainerInterface,IAppframeStatValue 
{
       /**
        * Name passed to the object type factory in the static block, so changing it changes the
        * type every instance is built with.
        */
       private static String m_boName = "com.ai.monitor.stat.db.AppframeStat";
    /**
     * The S_ constants hold the same strings that the accessors below pass as literals, so
     * renaming a column means editing both places.
     */
    public static final String S_StatName = "STAT_NAME";

    public static final String S_MinTime = "MIN_TIME";

    public static final String S_StatType = "STAT_TYPE";

    public static final String S_SpendTime = "SPEND_TIME";

    public static final String S_BeyondNum = "BEYOND_NUM";

    public static final String S_FetNum = "FET_NUM";

    public static final String S_SuccessNum = "SUCCESS_NUM";

    public static final String S_EndTime = "END_TIME";

    public static final String S_Parent = "PARENT";

    public static final String S_ServerId = "SERVER_ID";

    public static final String S_StartTime = "START_TIME";

    public static final String S_MaxTime = "MAX_TIME";

    public static final String S_FailNum = "FAIL_NUM";

    public static final String S_Id = "ID";

    public static final String S_NameHashCode = "NAME_HASH_CODE";

    public static final String S_ParentHashCode = "PARENT_HASH_CODE";

      /**
       * Set once during class initialization, then shared by every instance and returned by
       * getObjectTypeStatic.
       */
      public static ObjectType S_TYPE = null;
  /**
   * Any lookup failure is rethrown as RuntimeException, which aborts class initialization, so the
   * class cannot be used at all rather than building beans with a null type.
   */
  static
  {
    try
    {
      S_TYPE = ServiceManager.getObjectTypeFactory().getInstance(m_boName);
    }
    catch(Exception e)
    {
        throw new RuntimeException(e);
    }
  }
  /**
   * Relies on S_TYPE having been resolved by the static block, so every instance starts with the
   * same object type.
   */
  public AppframeStatBean() throws AIException
  {
     super(S_TYPE);
  }  
    /**
     * Static access to the shared type, so callers can get it without creating a bean.
     */
    public static ObjectType getObjectTypeStatic() throws AIException{
        return S_TYPE;
    }
    /**
     * Always throws, which keeps the type fixed from construction; the message comes from a locale
     * resource key, not a literal.
     */
    public void setObjectType(ObjectType type) throws AIException{
        throw new AIException(AppframeLocaleFactory.getResource("com.ai.appframe2.bo.unable_reset_busitype"));
    }
  public void initStatName(String value)
  {
        // Uses initProperty rather than set, so a caller can seed a value without going through
        // the set path used by setStatName.
        initProperty("STAT_NAME", value);
  }

  public void setStatName(String value)
  {
        set("STAT_NAME", value);
  }

  /**
   * Separate method because clearing a property means storing null under its key, as each
   * property's Null setter below does.
   */
  public void setStatNameNull()
  {
      set("STAT_NAME",null );
  }

  public String getStatName()
  {
    // Not wrapped in try/catch, unlike the long and Timestamp getters, because getAsString needs
    // no catch here.
    return  DataType.getAsString(get("STAT_NAME"));
  }

  public String getStatNameInitialValue()
  {
        // Reads getOldObj instead of get, so after setStatName this can still return the earlier
        // value while getStatName returns the new one.
        return  DataType.getAsString(getOldObj("STAT_NAME")); 
              }

  public void initMinTime(long value)
  {
        // The long is boxed into a Long before storing, so the container always holds an object
        // and the matching getter converts it back with getAsLong.
        initProperty("MIN_TIME", new Long(value));
  }

  public void setMinTime(long value)
  {
        set("MIN_TIME", new Long(value));
  }

  /**
   * A primitive long parameter cannot carry null, so this is the only way to clear MIN_TIME.
   */
  public void setMinTimeNull()
  {
      set("MIN_TIME",null );
  }

  /**
   * getAsLong converts the stored object to a long; any exception it throws is rethrown as an
   * unchecked RuntimeException, so callers need no catch but still see the failure.
   */
  public long getMinTime()
  {
        try {
            				return DataType.getAsLong(get("MIN_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  /**
   * Same conversion and wrapping as getMinTime, applied to the old value from getOldObj instead of
   * the current one.
   */
  public long getMinTimeInitialValue()
  {
        try {
            				return DataType.getAsLong(getOldObj("MIN_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  /**
   * String-valued like STAT_NAME, so it follows the same init/set/get pattern without boxing or
   * exception wrapping.
   */
  public void initStatType(String value)
  {
        initProperty("STAT_TYPE", value);
  }

  public void setStatType(String value)
  {
        set("STAT_TYPE", value);
  }

  public void setStatTypeNull()
  {
      set("STAT_TYPE",null );
  }

  public String getStatType()
  {
    return  DataType.getAsString(get("STAT_TYPE"));
  }

  public String getStatTypeInitialValue()
  {
        return  DataType.getAsString(getOldObj("STAT_TYPE")); 
              }

  public void initSpendTime(long value)
  {
        // Boxed into a Long like MIN_TIME; getSpendTime converts it back and wraps any failure.
        initProperty("SPEND_TIME", new Long(value));
  }

  public void setSpendTime(long value)
  {
        set("SPEND_TIME", new Long(value));
  }

  public void setSpendTimeNull()
  {
      set("SPEND_TIME",null );
  }

  public long getSpendTime()
  {
        try {
            				return DataType.getAsLong(get("SPEND_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public long getSpendTimeInitialValue()
  {
        try {
            				return DataType.getAsLong(getOldObj("SPEND_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initBeyondNum(long value)
  {
        // Stored as a boxed Long; read back through getAsLong in getBeyondNum.
        initProperty("BEYOND_NUM", new Long(value));
  }

  public void setBeyondNum(long value)
  {
        set("BEYOND_NUM", new Long(value));
  }

  public void setBeyondNumNull()
  {
      set("BEYOND_NUM",null );
  }

  public long getBeyondNum()
  {
        try {
            				return DataType.getAsLong(get("BEYOND_NUM"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public long getBeyondNumInitialValue()
  {
        try {
            				return DataType.getAsLong(getOldObj("BEYOND_NUM"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initFetNum(long value)
  {
        // Stored as a boxed Long; read back through getAsLong in getFetNum.
        initProperty("FET_NUM", new Long(value));
  }

  public void setFetNum(long value)
  {
        set("FET_NUM", new Long(value));
  }

  public void setFetNumNull()
  {
      set("FET_NUM",null );
  }

  public long getFetNum()
  {
        try {
            				return DataType.getAsLong(get("FET_NUM"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public long getFetNumInitialValue()
  {
        try {
            				return DataType.getAsLong(getOldObj("FET_NUM"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initSuccessNum(long value)
  {
        // Stored as a boxed Long; read back through getAsLong in getSuccessNum.
        initProperty("SUCCESS_NUM", new Long(value));
  }

  public void setSuccessNum(long value)
  {
        set("SUCCESS_NUM", new Long(value));
  }

  public void setSuccessNumNull()
  {
      set("SUCCESS_NUM",null );
  }

  public long getSuccessNum()
  {
        try {
            				return DataType.getAsLong(get("SUCCESS_NUM"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public long getSuccessNumInitialValue()
  {
        try {
            				return DataType.getAsLong(getOldObj("SUCCESS_NUM"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initEndTime(Timestamp value)
  {
        // The Timestamp is stored as given, with no boxing or conversion.
        initProperty("END_TIME", value);
  }

  public void setEndTime(Timestamp value)
  {
        set("END_TIME", value);
  }

  public void setEndTimeNull()
  {
      set("END_TIME",null );
  }

  public Timestamp getEndTime()
  {
        try {
            				// getAsDateTime turns the stored object into a Timestamp, and any
            				// exception it throws is wrapped in RuntimeException, as for the long
            				// getters.
            				return DataType.getAsDateTime(get("END_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public Timestamp getEndTimeInitialValue()
  {
        try {
            				// Old-value counterpart of getEndTime, read through getOldObj.
            				return DataType.getAsDateTime(getOldObj("END_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initParent(String value)
  {
        // Plain String property, so it gets no conversion or wrapping.
        initProperty("PARENT", value);
  }

  public void setParent(String value)
  {
        set("PARENT", value);
  }

  public void setParentNull()
  {
      set("PARENT",null );
  }

  public String getParent()
  {
    return  DataType.getAsString(get("PARENT"));
  }

  public String getParentInitialValue()
  {
        return  DataType.getAsString(getOldObj("PARENT")); 
              }

  public void initServerId(String value)
  {
        // Plain String property handled the same way as PARENT.
        initProperty("SERVER_ID", value);
  }

  public void setServerId(String value)
  {
        set("SERVER_ID", value);
  }

  public void setServerIdNull()
  {
      set("SERVER_ID",null );
  }

  public String getServerId()
  {
    return  DataType.getAsString(get("SERVER_ID"));
  }

  public String getServerIdInitialValue()
  {
        return  DataType.getAsString(getOldObj("SERVER_ID")); 
              }

  public void initStartTime(Timestamp value)
  {
        // Stored as given; getStartTime converts it with getAsDateTime.
        initProperty("START_TIME", value);
  }

  public void setStartTime(Timestamp value)
  {
        set("START_TIME", value);
  }

  public void setStartTimeNull()
  {
      set("START_TIME",null );
  }

  public Timestamp getStartTime()
  {
        try {
            				// Same Timestamp conversion and wrapping as getEndTime.
            				return DataType.getAsDateTime(get("START_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public Timestamp getStartTimeInitialValue()
  {
        try {
            				return DataType.getAsDateTime(getOldObj("START_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initMaxTime(long value)
  {
        // Boxed Long like MIN_TIME; getMaxTime reverses it with getAsLong.
        initProperty("MAX_TIME", new Long(value));
  }

  public void setMaxTime(long value)
  {
        set("MAX_TIME", new Long(value));
  }

  public void setMaxTimeNull()
  {
      set("MAX_TIME",null );
  }

  public long getMaxTime()
  {
        try {
            				return DataType.getAsLong(get("MAX_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public long getMaxTimeInitialValue()
  {
        try {
            				return DataType.getAsLong(getOldObj("MAX_TIME"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initFailNum(long value)
  {
        // Stored as a boxed Long; read back through getAsLong in getFailNum.
        initProperty("FAIL_NUM", new Long(value));
  }

  public void setFailNum(long value)
  {
        set("FAIL_NUM", new Long(value));
  }

  public void setFailNumNull()
  {
      set("FAIL_NUM",null );
  }

  public long getFailNum()
  {
        try {
            				return DataType.getAsLong(get("FAIL_NUM"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public long getFailNumInitialValue()
  {
        try {
            				return DataType.getAsLong(getOldObj("FAIL_NUM"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initId(long value)
  {
        // ID follows the same boxed-Long pattern as the other numeric columns, with nothing here
        // that makes it unique or generated.
        initProperty("ID", new Long(value));
  }

  public void setId(long value)
  {
        set("ID", new Long(value));
  }

  public void setIdNull()
  {
      set("ID",null );
  }

  public long getId()
  {
        try {
            				// Same getAsLong conversion and RuntimeException wrapping as the other
            				// long getters.
            				return DataType.getAsLong(get("ID"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public long getIdInitialValue()
  {
        try {
            				return DataType.getAsLong(getOldObj("ID"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initNameHashCode(long value)
  {
        // NAME_HASH_CODE is stored as a boxed Long and is set on its own, not computed from
        // STAT_NAME here.
        initProperty("NAME_HASH_CODE", new Long(value));
  }

  public void setNameHashCode(long value)
  {
        set("NAME_HASH_CODE", new Long(value));
  }

  public void setNameHashCodeNull()
  {
      set("NAME_HASH_CODE",null );
  }

  public long getNameHashCode()
  {
        try {
            				// Reads the value exactly as stored; nothing here checks it against
            				// STAT_NAME.
            				return DataType.getAsLong(get("NAME_HASH_CODE"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public long getNameHashCodeInitialValue()
  {
        try {
            				return DataType.getAsLong(getOldObj("NAME_HASH_CODE"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public void initParentHashCode(long value)
  {
        // PARENT_HASH_CODE is set on its own as a boxed Long, not derived from PARENT here.
        initProperty("PARENT_HASH_CODE", new Long(value));
  }

  public void setParentHashCode(long value)
  {
        set("PARENT_HASH_CODE", new Long(value));
  }

  public void setParentHashCodeNull()
  {
      set("PARENT_HASH_CODE",null );
  }

  public long getParentHashCode()
  {
        try {
            				// Same conversion and wrapping as the other long getters.
            				return DataType.getAsLong(get("PARENT_HASH_CODE"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }

  public long getParentHashCodeInitialValue()
  {
        try {
            				// Old-value counterpart of getParentHashCode, read through getOldObj.
            				return DataType.getAsLong(getOldObj("PARENT_HASH_CODE"));
    		    	} catch (Exception e) {
        				throw new RuntimeException(e);
    		    	}    
  }



 


 
}

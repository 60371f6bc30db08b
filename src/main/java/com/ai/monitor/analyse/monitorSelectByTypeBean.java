/*
 * Typed accessor bean for a per-type monitoring row with two string columns (STAT_NAME, STAT_TYPE)
 * and five long columns, all held in the inherited DataContainer under their column keys. It has
 * the same column accessors as StatChartByTypeBean but adds STAT_TYPE and has no PERIOD. Strings
 * pass through DataType.getAsString. Longs are boxed on write and read back through
 * DataType.getAsLong, with conversion errors wrapped in RuntimeException. The object type is fixed
 * by name at construction.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

public class monitorSelectByTypeBean extends DataContainer implements DataContainerInterface,ImonitorSelectByTypeValue  
{
  	/**
  	 * Name given to ServiceManager's object type factory by the constructor and by
  	 * getObjectTypeStatic.
  	 */
  	private static String m_boName = "com.ai.monitor.analyse.monitorSelectByType";
    
  	public static final String S_StatName = "STAT_NAME";
  	public static final String S_Successnumber = "SUCCESSNUMBER";
  	/**
  	 * STAT_TYPE is the column that StatChartByTypeBean does not have; the accessors use the
  	 * literal, not this constant.
  	 */
  	public static final String S_StatType = "STAT_TYPE";
  	public static final String S_NameHashCode = "NAME_HASH_CODE";
  	public static final String S_Allnumber = "ALLNUMBER";
  	public static final String S_Failnumber = "FAILNUMBER";
  	public static final String S_Spendtime = "SPENDTIME";

    public monitorSelectByTypeBean() throws AIException
    {
        // Construction fails with AIException if the factory lookup throws, because the bean has
        // no way to set its type afterward.
        super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
    }

    public static ObjectType getObjectTypeStatic() throws AIException
    {
        return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
    }

    /**
     * The business object type is fixed and cannot be reset.
     */
    @Override
    public void setObjectType(ObjectType value) throws AIException
    {
        throw new AIException(AppframeLocaleFactory.getResource("com.ai.appframe2.bo.unable_reset_busitype"));
    }

    public void initStatName(String value)
    {
        // Uses initProperty, a separate write path from the set call in setStatName.
        this.initProperty("STAT_NAME",value);
    }

    @Override
    public void setStatName(String value)
    {
        this.set("STAT_NAME",value);
    }

    public void setStatNameNull()
    {
        // Stores null under STAT_NAME; getStatName then returns whatever DataType.getAsString
        // yields for null.
        this.set("STAT_NAME",null);
    }

    @Override
    public String getStatName()
    {
        return DataType.getAsString(this.get("STAT_NAME"));
    }

    public String getStatNameInitialValue()
    {
        return DataType.getAsString(this.getOldObj("STAT_NAME"));
    }

    public void initSuccessnumber(long value)
    {
        // Boxed because the container stores objects rather than primitives.
        this.initProperty("SUCCESSNUMBER",new Long(value));
    }

    @Override
    public void setSuccessnumber(long value)
    {
        this.set("SUCCESSNUMBER",new Long(value));
    }

    public void setSuccessnumberNull()
    {
        this.set("SUCCESSNUMBER",null);
    }

    @Override
    public long getSuccessnumber()
    {
    	Long ret=null;
        try {
            // The result of getAsLong is cast to Long before unboxing; checked exceptions become
            // unchecked so the overridden getter keeps a plain signature.
            ret =  (Long)DataType.getAsLong(this.get("SUCCESSNUMBER"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public long getSuccessnumberInitialValue()
    {
    	Long ret=null;
        try {
            // Reads through getOldObj instead of get; the conversion and wrapping are the same.
            ret = (Long)DataType.getAsLong(this.getOldObj("SUCCESSNUMBER"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public void initStatType(String value)
    {
        // STAT_TYPE is a string column, so, like STAT_NAME, it is stored without boxing.
        this.initProperty("STAT_TYPE",value);
    }

    @Override
    public void setStatType(String value)
    {
        this.set("STAT_TYPE",value);
    }

    public void setStatTypeNull()
    {
        this.set("STAT_TYPE",null);
    }

    @Override
    public String getStatType()
    {
        return DataType.getAsString(this.get("STAT_TYPE"));
    }

    public String getStatTypeInitialValue()
    {
        // Counterpart of getStatType that reads getOldObj.
        return DataType.getAsString(this.getOldObj("STAT_TYPE"));
    }

    public void initNameHashCode(long value)
    {
        this.initProperty("NAME_HASH_CODE",new Long(value));
    }

    @Override
    public void setNameHashCode(long value)
    {
        this.set("NAME_HASH_CODE",new Long(value));
    }

    public void setNameHashCodeNull()
    {
        // Long columns need an explicit null setter because the primitive setter cannot express
        // null.
        this.set("NAME_HASH_CODE",null);
    }

    @Override
    public long getNameHashCode()
    {
    	Long ret=null;
        try {
            ret =  (Long)DataType.getAsLong(this.get("NAME_HASH_CODE"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public long getNameHashCodeInitialValue()
    {
    	Long ret=null;
        try {
            ret = (Long)DataType.getAsLong(this.getOldObj("NAME_HASH_CODE"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public void initAllnumber(long value)
    {
        this.initProperty("ALLNUMBER",new Long(value));
    }

    @Override
    public void setAllnumber(long value)
    {
        this.set("ALLNUMBER",new Long(value));
    }

    public void setAllnumberNull()
    {
        this.set("ALLNUMBER",null);
    }

    @Override
    public long getAllnumber()
    {
    	Long ret=null;
        try {
            // ALLNUMBER, FAILNUMBER and SPENDTIME repeat the same boxed-long pattern, differing
            // only in their key literals.
            ret =  (Long)DataType.getAsLong(this.get("ALLNUMBER"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public long getAllnumberInitialValue()
    {
    	Long ret=null;
        try {
            ret = (Long)DataType.getAsLong(this.getOldObj("ALLNUMBER"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public void initFailnumber(long value)
    {
        this.initProperty("FAILNUMBER",new Long(value));
    }

    @Override
    public void setFailnumber(long value)
    {
        this.set("FAILNUMBER",new Long(value));
    }

    public void setFailnumberNull()
    {
        this.set("FAILNUMBER",null);
    }

    @Override
    public long getFailnumber()
    {
    	Long ret=null;
        try {
            ret =  (Long)DataType.getAsLong(this.get("FAILNUMBER"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public long getFailnumberInitialValue()
    {
    	Long ret=null;
        try {
            ret = (Long)DataType.getAsLong(this.getOldObj("FAILNUMBER"));
        }catch(Exception e) {
            // A conversion failure here is wrapped in RuntimeException rather than returned as a
            // default.
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public void initSpendtime(long value)
    {
        this.initProperty("SPENDTIME",new Long(value));
    }

    @Override
    public void setSpendtime(long value)
    {
        this.set("SPENDTIME",new Long(value));
    }

    public void setSpendtimeNull()
    {
        this.set("SPENDTIME",null);
    }

    @Override
    public long getSpendtime()
    {
    	Long ret=null;
        try {
            ret =  (Long)DataType.getAsLong(this.get("SPENDTIME"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public long getSpendtimeInitialValue()
    {
    	Long ret=null;
        try {
            // SPENDTIME's initial value comes from getOldObj, the last column read that way in
            // this bean.
            ret = (Long)DataType.getAsLong(this.getOldObj("SPENDTIME"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

}

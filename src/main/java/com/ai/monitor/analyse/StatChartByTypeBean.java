/*
 * Typed accessor bean for a statistics row with one string column (STAT_NAME) and six long
 * columns, each stored under its column key in the inherited DataContainer. Each column has five
 * accessors: init, set, setNull, get and getInitialValue. Long values are boxed on write and
 * converted back through DataType.getAsLong on read. The business object type is looked up by name
 * when the bean is built, and setObjectType refuses any later change, so the constructor is the
 * only place the type is set.
 */
package com.ai.monitor.analyse;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

public class StatChartByTypeBean extends DataContainer implements DataContainerInterface,IStatChartByTypeValue  
{
  	/**
  	 * Object type name used by both the constructor and getObjectTypeStatic, so editing it changes
  	 * the type for both.
  	 */
  	private static String m_boName = "com.ai.monitor.analyse.StatChartByType";
    
  	/**
  	 * Column keys for callers; the accessors below repeat these strings as literals, so a renamed
  	 * constant must be matched by editing every literal that uses it.
  	 */
  	public static final String S_StatName = "STAT_NAME";
  	public static final String S_Successnumber = "SUCCESSNUMBER";
  	public static final String S_NameHashCode = "NAME_HASH_CODE";
  	public static final String S_Allnumber = "ALLNUMBER";
  	public static final String S_Failnumber = "FAILNUMBER";
  	public static final String S_Spendtime = "SPENDTIME";
  	public static final String S_Period = "PERIOD";

    public StatChartByTypeBean() throws AIException
    {
        // The type has to be resolved here because setObjectType below always throws and cannot be
        // used to supply it later.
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

    /**
     * init methods write through initProperty, while set and set*Null write through set; the paths
     * are separate and not interchangeable.
     */
    public void initStatName(String value)
    {
        this.initProperty("STAT_NAME",value);
    }

    @Override
    public void setStatName(String value)
    {
        this.set("STAT_NAME",value);
    }

    public void setStatNameNull()
    {
        this.set("STAT_NAME",null);
    }

    @Override
    public String getStatName()
    {
        // Reads the current value with get, whereas getStatNameInitialValue reads getOldObj; both
        // convert with DataType.getAsString.
        return DataType.getAsString(this.get("STAT_NAME"));
    }

    public String getStatNameInitialValue()
    {
        return DataType.getAsString(this.getOldObj("STAT_NAME"));
    }

    public void initSuccessnumber(long value)
    {
        // The primitive is boxed into a Long because the container holds objects; every long
        // column boxes the same way.
        this.initProperty("SUCCESSNUMBER",new Long(value));
    }

    @Override
    public void setSuccessnumber(long value)
    {
        this.set("SUCCESSNUMBER",new Long(value));
    }

    public void setSuccessnumberNull()
    {
        // A long parameter cannot carry null, so this separate method is the only way to clear the
        // column.
        this.set("SUCCESSNUMBER",null);
    }

    @Override
    public long getSuccessnumber()
    {
    	Long ret=null;
        try {
            // The converted value is cast to Long; any exception from the conversion is rethrown
            // as RuntimeException, so the getter needs no throws clause.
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
            // Same conversion as getSuccessnumber, but the source is getOldObj rather than get.
            ret = (Long)DataType.getAsLong(this.getOldObj("SUCCESSNUMBER"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public void initNameHashCode(long value)
    {
        // NAME_HASH_CODE follows the same long pattern: boxed on write, unboxed through getAsLong
        // on read.
        this.initProperty("NAME_HASH_CODE",new Long(value));
    }

    @Override
    public void setNameHashCode(long value)
    {
        this.set("NAME_HASH_CODE",new Long(value));
    }

    public void setNameHashCodeNull()
    {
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
        // Clearing ALLNUMBER stores null under the key rather than zero.
        this.set("ALLNUMBER",null);
    }

    @Override
    public long getAllnumber()
    {
    	Long ret=null;
        try {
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
            // A failure while converting FAILNUMBER surfaces to the caller only as an unchecked
            // RuntimeException wrapping the cause.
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
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public void initSpendtime(long value)
    {
        // SPENDTIME is written through initProperty here, not through set.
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
            ret = (Long)DataType.getAsLong(this.getOldObj("SPENDTIME"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public void initPeriod(long value)
    {
        this.initProperty("PERIOD",new Long(value));
    }

    @Override
    public void setPeriod(long value)
    {
        // PERIOD is the one long column that monitorSelectByTypeBean does not have.
        this.set("PERIOD",new Long(value));
    }

    public void setPeriodNull()
    {
        this.set("PERIOD",null);
    }

    @Override
    public long getPeriod()
    {
    	Long ret=null;
        try {
            ret =  (Long)DataType.getAsLong(this.get("PERIOD"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

    public long getPeriodInitialValue()
    {
    	Long ret=null;
        try {
            // Reads PERIOD from getOldObj, so it can be compared with getPeriod, which reads get.
            ret = (Long)DataType.getAsLong(this.getOldObj("PERIOD"));
        }catch(Exception e) {
            throw new RuntimeException(e);
        }
        return ret.longValue();
    }

}

/*
 * Holds one recent-function row as a typed view over the generic DataContainer, addressed by
 * column-name strings. Each column gets the same group of accessors. The init method writes
 * through initProperty. The setter and the setXNull method write through set. The getter converts
 * the result of get() with DataType, and the InitialValue getter converts getOldObj() the same
 * way. Long columns are boxed before storage, while dates and strings are stored as given. The
 * object type is bound once in the constructor and cannot be replaced, and save() writes the bean
 * through the data store on a session connection.
 */
package com.ai.frame.desktopui.bo;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.frame.desktopui.ivalues.ISysUserRecentFuncValue;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Instances come from this constructor or from the engine query used by the DAO, and each one is
 * written on its own by save().
 */
public class SysUserRecentFuncBean extends DataContainer implements DataContainerInterface, ISysUserRecentFuncValue
{
    /**
     * The constructor and getObjectTypeStatic both look up this same name in the object type
     * factory, so they resolve the same type.
     */
    private static String m_boName = "com.ai.frame.desktopui.bo.SysUserRecentFunc";

    /**
     * The S_ constants hold the column keys, but the accessors below pass the same literals
     * directly, so renaming a column means changing both places.
     */
    public static final String S_DomainId="DOMAIN_ID";

    public static final String S_State="STATE";

    public static final String S_DoneDate="DONE_DATE";

    public static final String S_Notes="NOTES";

    public static final String S_OrgId="ORG_ID";

    public static final String S_StateDate="STATE_DATE";

    public static final String S_CreateDate="CREATE_DATE";

    public static final String S_DoneCode="DONE_CODE";

    public static final String S_UrlAddr="URL_ADDR";

    public static final String S_ExpireDate="EXPIRE_DATE";

    public static final String S_MenuName="MENU_NAME";

    public static final String S_OpId="OP_ID";

    public static final String S_UserId="USER_ID";

    public static final String S_ValidDate="VALID_DATE";

    public static final String S_MenuId="MENU_ID";

    /**
     * Any AIException from the factory lookup or from the superclass constructor propagates, so no
     * bean is built without its object type.
     */
    public SysUserRecentFuncBean() throws AIException
    {
        super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
    }

    /**
     * Gives callers the same object type without building a bean.
     */
    public static ObjectType getObjectTypeStatic() throws AIException
    {
        return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
    }

    @Override
    public void setObjectType(ObjectType value) throws AIException
    {
        // Always throws with a localized message, so the type chosen in the constructor stays in
        // force for the bean's whole life.
        throw new AIException(AppframeLocaleFactory.getResource("com.ai.appframe2.bo.unable_reset_busitype"));
    }

    public void initDomainId(long value)
    {
        // Boxes the primitive because the container stores objects, and stores it through
        // initProperty, a different container call from the set used by setDomainId.
        this.initProperty("DOMAIN_ID", new Long(value));
    }

    @Override
    public void setDomainId(long value)
    {
        set("DOMAIN_ID", new Long(value));
    }

    /**
     * Storing null is the only way to clear a numeric column, because the long setter cannot carry
     * a null.
     */
    public void setDomainIdNull()
    {
        set("DOMAIN_ID", null);
    }

    @Override
    public long getDomainId()
    {
        // Any exception from the DataType conversion is rethrown unchecked with its cause kept,
        // since the getter's signature declares none.
        try
        {
            return DataType.getAsLong(get("DOMAIN_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts the value from getOldObj rather than get, and wraps failures the same way as
     * getDomainId.
     */
    public long getDomainIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj("DOMAIN_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initState(long value)
    {
        this.initProperty("STATE", new Long(value));
    }

    @Override
    public void setState(long value)
    {
        set("STATE", new Long(value));
    }

    public void setStateNull()
    {
        set("STATE", null);
    }

    @Override
    public long getState()
    {
        try
        {
            return DataType.getAsLong(get("STATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getStateInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj("STATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initDoneDate(Timestamp value)
    {
        // Timestamp columns are stored as given, with no boxing.
        this.initProperty("DONE_DATE", value);
    }

    @Override
    public void setDoneDate(Timestamp value)
    {
        set("DONE_DATE", value);
    }

    public void setDoneDateNull()
    {
        set("DONE_DATE", null);
    }

    @Override
    public Timestamp getDoneDate()
    {
        try
        {
            // getAsDateTime turns the stored object back into a Timestamp, and failures are
            // wrapped unchecked, as in the long getters.
            return DataType.getAsDateTime(get("DONE_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getDoneDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj("DONE_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initNotes(String value)
    {
        this.initProperty("NOTES", value);
    }

    @Override
    public void setNotes(String value)
    {
        set("NOTES", value);
    }

    public void setNotesNull()
    {
        set("NOTES", null);
    }

    @Override
    public String getNotes()
    {
        // String getters have no try block, so getAsString is called directly and nothing is
        // wrapped.
        return DataType.getAsString(get("NOTES"));
    }

    public String getNotesInitialValue()
    {
        // Reads through getOldObj, where getNotes reads through get.
        return DataType.getAsString(getOldObj("NOTES"));
    }

    public void initOrgId(long value)
    {
        // updateUserRecentFunc never sets ORG_ID on a new row, so the bean leaves it unset unless
        // another caller fills it.
        this.initProperty("ORG_ID", new Long(value));
    }

    @Override
    public void setOrgId(long value)
    {
        set("ORG_ID", new Long(value));
    }

    public void setOrgIdNull()
    {
        set("ORG_ID", null);
    }

    @Override
    public long getOrgId()
    {
        try
        {
            return DataType.getAsLong(get("ORG_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getOrgIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj("ORG_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initStateDate(Timestamp value)
    {
        this.initProperty("STATE_DATE", value);
    }

    /**
     * updateUserRecentFunc stamps this with the system date on every call, and
     * getUserRecentFuncValues sorts on it, so it marks when a menu was last recorded.
     */
    @Override
    public void setStateDate(Timestamp value)
    {
        set("STATE_DATE", value);
    }

    public void setStateDateNull()
    {
        set("STATE_DATE", null);
    }

    @Override
    public Timestamp getStateDate()
    {
        try
        {
            return DataType.getAsDateTime(get("STATE_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getStateDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj("STATE_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initCreateDate(Timestamp value)
    {
        this.initProperty("CREATE_DATE", value);
    }

    @Override
    public void setCreateDate(Timestamp value)
    {
        set("CREATE_DATE", value);
    }

    public void setCreateDateNull()
    {
        set("CREATE_DATE", null);
    }

    @Override
    public Timestamp getCreateDate()
    {
        try
        {
            return DataType.getAsDateTime(get("CREATE_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getCreateDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj("CREATE_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initDoneCode(long value)
    {
        this.initProperty("DONE_CODE", new Long(value));
    }

    @Override
    public void setDoneCode(long value)
    {
        set("DONE_CODE", new Long(value));
    }

    public void setDoneCodeNull()
    {
        set("DONE_CODE", null);
    }

    @Override
    public long getDoneCode()
    {
        try
        {
            return DataType.getAsLong(get("DONE_CODE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getDoneCodeInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj("DONE_CODE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initUrlAddr(String value)
    {
        this.initProperty("URL_ADDR", value);
    }

    /**
     * updateUserRecentFunc rewrites this on every call, so the stored URL is always the last one
     * passed for that menu.
     */
    @Override
    public void setUrlAddr(String value)
    {
        set("URL_ADDR", value);
    }

    public void setUrlAddrNull()
    {
        set("URL_ADDR", null);
    }

    @Override
    public String getUrlAddr()
    {
        return DataType.getAsString(get("URL_ADDR"));
    }

    public String getUrlAddrInitialValue()
    {
        return DataType.getAsString(getOldObj("URL_ADDR"));
    }

    public void initExpireDate(Timestamp value)
    {
        this.initProperty("EXPIRE_DATE", value);
    }

    @Override
    public void setExpireDate(Timestamp value)
    {
        set("EXPIRE_DATE", value);
    }

    public void setExpireDateNull()
    {
        set("EXPIRE_DATE", null);
    }

    @Override
    public Timestamp getExpireDate()
    {
        try
        {
            return DataType.getAsDateTime(get("EXPIRE_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getExpireDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj("EXPIRE_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initMenuName(String value)
    {
        this.initProperty("MENU_NAME", value);
    }

    /**
     * Like the URL, the menu name is overwritten on every call to updateUserRecentFunc, even when
     * a matching row already exists.
     */
    @Override
    public void setMenuName(String value)
    {
        set("MENU_NAME", value);
    }

    public void setMenuNameNull()
    {
        set("MENU_NAME", null);
    }

    @Override
    public String getMenuName()
    {
        return DataType.getAsString(get("MENU_NAME"));
    }

    public String getMenuNameInitialValue()
    {
        return DataType.getAsString(getOldObj("MENU_NAME"));
    }

    public void initOpId(long value)
    {
        this.initProperty("OP_ID", new Long(value));
    }

    @Override
    public void setOpId(long value)
    {
        set("OP_ID", new Long(value));
    }

    public void setOpIdNull()
    {
        set("OP_ID", null);
    }

    @Override
    public long getOpId()
    {
        try
        {
            return DataType.getAsLong(get("OP_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getOpIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj("OP_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initUserId(long value)
    {
        this.initProperty("USER_ID", new Long(value));
    }

    /**
     * USER_ID, DOMAIN_ID and MENU_ID together make up the lookup that updateUserRecentFunc uses to
     * find an existing row.
     */
    @Override
    public void setUserId(long value)
    {
        set("USER_ID", new Long(value));
    }

    public void setUserIdNull()
    {
        set("USER_ID", null);
    }

    @Override
    public long getUserId()
    {
        try
        {
            return DataType.getAsLong(get("USER_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getUserIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj("USER_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initValidDate(Timestamp value)
    {
        this.initProperty("VALID_DATE", value);
    }

    @Override
    public void setValidDate(Timestamp value)
    {
        set("VALID_DATE", value);
    }

    public void setValidDateNull()
    {
        set("VALID_DATE", null);
    }

    @Override
    public Timestamp getValidDate()
    {
        try
        {
            return DataType.getAsDateTime(get("VALID_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public Timestamp getValidDateInitialValue()
    {
        try
        {
            return DataType.getAsDateTime(getOldObj("VALID_DATE"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void initMenuId(long value)
    {
        this.initProperty("MENU_ID", new Long(value));
    }

    /**
     * New rows created in updateUserRecentFunc get this from the menu id passed in, and existing
     * rows keep their value.
     */
    @Override
    public void setMenuId(long value)
    {
        set("MENU_ID", new Long(value));
    }

    public void setMenuIdNull()
    {
        set("MENU_ID", null);
    }

    @Override
    public long getMenuId()
    {
        try
        {
            return DataType.getAsLong(get("MENU_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public long getMenuIdInitialValue()
    {
        try
        {
            return DataType.getAsLong(getOldObj("MENU_ID"));
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }


    /**
     * Writes only this bean, on a connection taken from the current session, and passes any
     * exception on unchanged.
     */
    public void save() throws Exception
    {
        Connection conn = null;
        try
        {
            conn = ServiceManager.getSession().getConnection();
            // The data store receives the open connection and this bean, so the write happens on
            // the session's connection.
            ServiceManager.getDataStore().save(conn, this);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
          // Runs after the data store call, whether it returned normally or threw.
          conn.close();
        }
    }
}

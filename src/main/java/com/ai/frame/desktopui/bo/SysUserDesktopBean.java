/*
 * Holds one record of a user's desktop entry, with columns for state, domain, organisation,
 * operator, user, function, picture id, X/Y position, display text, picture and target URLs, and
 * create, done, valid and expire dates. The superclass container stores each value under a
 * column-name key and records an initial value for each column. The key list and the type come
 * from the object type that is looked up by the business-object name. For each column the class
 * offers typed init, set, set-null, get and initial-value read methods. save() writes the record
 * through the data store, using a connection taken from the current session.
 */
package com.ai.frame.desktopui.bo;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.frame.desktopui.ivalues.ISysUserDesktopValue;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Keeps no column state of its own: every accessor reads or writes the inherited DataContainer by
 * key, so a value set through one method is what any other accessor using that key sees.
 */
public class SysUserDesktopBean extends DataContainer implements DataContainerInterface,ISysUserDesktopValue
{

        /**
         * Both the constructor and getObjectTypeStatic resolve their type from this name, so
         * instances and static callers share one type; it is not final, so reassigning it would
         * change the type of beans built afterwards.
         */
        private static String m_boName = "com.ai.frame.desktopui.bo.SysUserDesktop";

        /**
         * Column keys passed to initProperty, set, get and getOldObj; each must match a property
         * of the object type resolved from m_boName, or lookups by that key will not find a
         * column.
         */
        public static final String S_State = "STATE";
        public static final String S_DomainId = "DOMAIN_ID";
        public static final String S_DoneDate = "DONE_DATE";
        public static final String S_FuncId = "FUNC_ID";
        public static final String S_OrgId = "ORG_ID";
        public static final String S_CreateDate = "CREATE_DATE";
        public static final String S_DoneCode = "DONE_CODE";
        public static final String S_PosX = "POS_X";
        public static final String S_GotoUrl = "GOTO_URL";
        public static final String S_DeskPictId = "DESK_PICT_ID";
        public static final String S_ExpireDate = "EXPIRE_DATE";
        public static final String S_OpId = "OP_ID";
        public static final String S_PosY = "POS_Y";
        public static final String S_DispText = "DISP_TEXT";
        public static final String S_PictUrl = "PICT_URL";
        public static final String S_UserId = "USER_ID";
        public static final String S_ValidDate = "VALID_DATE";

    /**
     * The type is bound once here; if the factory cannot resolve m_boName, the AIException
     * propagates and no bean is created.
     */
    public SysUserDesktopBean() throws AIException{
        super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
    }

    /**
     * Gives the same type lookup as the constructor without building an instance, for callers that
     * need only the type.
     */
    public static ObjectType getObjectTypeStatic() throws AIException{
        return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
    }

    /**
     * Always throws, so the type bound in the constructor cannot be swapped later; the message
     * text is loaded through the locale resource factory.
     */
    public void setObjectType(ObjectType value) throws AIException{
       throw new AIException(AppframeLocaleFactory.getResource("com.ai.appframe2.bo.unable_reset_busitype"));
    }

            /* STATE */
        public void initState (long value)
        {
		        // The primitive is boxed into a Long because the container stores objects;
		        // initProperty is used here, while setState goes through set, so the two fill
		        // different paths of the container.
		        initProperty(S_State, new Long (value));
	    	}
        public void setState (long value)
        {
    			set(S_State, new Long (value));
    	}
        /**
         * The long setter cannot express null, so this is the only way to clear the STATE column;
         * the same split holds for every numeric column below.
         */
        public void setStateNull()
        {
                 set(S_State, null);
    	}
	 	public long getState ()
		{
			// Conversion failures, such as a stored value that cannot be read as a long, are
			// rethrown as an unchecked RuntimeException that wraps the cause, so callers need no
			// throws clause.
			try{
				return DataType.getAsLong(get(S_State));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getStateInitialValue ()
		{
			try{
				// Reads through getOldObj rather than get, so it returns the container's recorded
				// initial value instead of the current one; it converts and wraps failures in the
				// same way as getState.
				return DataType.getAsLong(getOldObj(S_State));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* DOMAIN_ID */
        public void initDomainId (long value)
        {
		        // DOMAIN_ID follows the same long pattern as STATE: boxed on init and set, cleared
		        // by the null setter, converted with getAsLong on read.
		        initProperty(S_DomainId, new Long (value));
	    	}
        public void setDomainId (long value)
        {
    			set(S_DomainId, new Long (value));
    	}
        public void setDomainIdNull()
        {
                 set(S_DomainId, null);
    	}
	 	public long getDomainId ()
		{
			try{
				return DataType.getAsLong(get(S_DomainId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getDomainIdInitialValue ()
		{
			try{
				return DataType.getAsLong(getOldObj(S_DomainId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* DONE_DATE */
        public void initDoneDate (Timestamp value)
        {
		        // Timestamps are stored as given, with no boxing, so passing null here has the
		        // same effect as the null setter.
		        initProperty(S_DoneDate, value);
	    	}
        public void setDoneDate (Timestamp value)
        {
    			set(S_DoneDate, value);
    	}
        public void setDoneDateNull()
        {
                 set(S_DoneDate, null);
    	}
	 	public Timestamp getDoneDate ()
		{
			try{
				// Read back through getAsDateTime, and any conversion exception is wrapped in
				// RuntimeException just as in the long getters.
				return DataType.getAsDateTime(get(S_DoneDate));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public Timestamp getDoneDateInitialValue ()
		{
			try{
				return DataType.getAsDateTime(getOldObj(S_DoneDate));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* FUNC_ID */
        public void initFuncId (long value)
        {
		        initProperty(S_FuncId, new Long (value));
	    	}
        public void setFuncId (long value)
        {
    			set(S_FuncId, new Long (value));
    	}
        public void setFuncIdNull()
        {
                 set(S_FuncId, null);
    	}
	 	public long getFuncId ()
		{
			try{
				return DataType.getAsLong(get(S_FuncId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getFuncIdInitialValue ()
		{
			try{
				return DataType.getAsLong(getOldObj(S_FuncId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* ORG_ID */
        public void initOrgId (long value)
        {
		        initProperty(S_OrgId, new Long (value));
	    	}
        public void setOrgId (long value)
        {
    			set(S_OrgId, new Long (value));
    	}
        public void setOrgIdNull()
        {
                 set(S_OrgId, null);
    	}
	 	public long getOrgId ()
		{
			try{
				return DataType.getAsLong(get(S_OrgId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getOrgIdInitialValue ()
		{
			try{
				return DataType.getAsLong(getOldObj(S_OrgId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* CREATE_DATE */
        public void initCreateDate (Timestamp value)
        {
		        initProperty(S_CreateDate, value);
	    	}
        public void setCreateDate (Timestamp value)
        {
    			set(S_CreateDate, value);
    	}
        public void setCreateDateNull()
        {
                 set(S_CreateDate, null);
    	}
	 	public Timestamp getCreateDate ()
		{
			try{
				return DataType.getAsDateTime(get(S_CreateDate));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public Timestamp getCreateDateInitialValue ()
		{
			try{
				return DataType.getAsDateTime(getOldObj(S_CreateDate));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* DONE_CODE */
        public void initDoneCode (long value)
        {
		        initProperty(S_DoneCode, new Long (value));
	    	}
        public void setDoneCode (long value)
        {
    			set(S_DoneCode, new Long (value));
    	}
        public void setDoneCodeNull()
        {
                 set(S_DoneCode, null);
    	}
	 	public long getDoneCode ()
		{
			try{
				return DataType.getAsLong(get(S_DoneCode));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getDoneCodeInitialValue ()
		{
			try{
				return DataType.getAsLong(getOldObj(S_DoneCode));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* POS_X */
        public void initPosX (long value)
        {
		        // POS_X and POS_Y are separate long columns, so moving an entry takes both setPosX
		        // and setPosY calls.
		        initProperty(S_PosX, new Long (value));
	    	}
        public void setPosX (long value)
        {
    			set(S_PosX, new Long (value));
    	}
        public void setPosXNull()
        {
                 set(S_PosX, null);
    	}
	 	public long getPosX ()
		{
			try{
				return DataType.getAsLong(get(S_PosX));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getPosXInitialValue ()
		{
			try{
				return DataType.getAsLong(getOldObj(S_PosX));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* GOTO_URL */
        public void initGotoUrl (String value)
        {
		        initProperty(S_GotoUrl, value);
	    	}
        public void setGotoUrl (String value)
        {
    			set(S_GotoUrl, value);
    	}
        public void setGotoUrlNull()
        {
                 set(S_GotoUrl, null);
    	}
	 	public String getGotoUrl ()
		{
			// The String getters have no try/catch around getAsString, unlike the long and
			// Timestamp getters, so any unchecked exception from the conversion reaches the caller
			// unwrapped.
			return DataType.getAsString(get(S_GotoUrl));
		}
	 	public String getGotoUrlInitialValue ()
		{
			// Returns the initial value from getOldObj, converted with getAsString.
			return DataType.getAsString(getOldObj(S_GotoUrl));
		}
        /* DESK_PICT_ID */
        public void initDeskPictId (long value)
        {
		        initProperty(S_DeskPictId, new Long (value));
	    	}
        public void setDeskPictId (long value)
        {
    			set(S_DeskPictId, new Long (value));
    	}
        public void setDeskPictIdNull()
        {
                 set(S_DeskPictId, null);
    	}
	 	public long getDeskPictId ()
		{
			try{
				return DataType.getAsLong(get(S_DeskPictId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getDeskPictIdInitialValue ()
		{
			try{
				return DataType.getAsLong(getOldObj(S_DeskPictId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* EXPIRE_DATE */
        public void initExpireDate (Timestamp value)
        {
		        // EXPIRE_DATE uses the same Timestamp pattern as DONE_DATE and CREATE_DATE, with
		        // no check against VALID_DATE here, so the order of the two dates is left to
		        // callers.
		        initProperty(S_ExpireDate, value);
	    	}
        public void setExpireDate (Timestamp value)
        {
    			set(S_ExpireDate, value);
    	}
        public void setExpireDateNull()
        {
                 set(S_ExpireDate, null);
    	}
	 	public Timestamp getExpireDate ()
		{
			try{
				return DataType.getAsDateTime(get(S_ExpireDate));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public Timestamp getExpireDateInitialValue ()
		{
			try{
				return DataType.getAsDateTime(getOldObj(S_ExpireDate));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* OP_ID */
        public void initOpId (long value)
        {
		        initProperty(S_OpId, new Long (value));
	    	}
        public void setOpId (long value)
        {
    			set(S_OpId, new Long (value));
    	}
        public void setOpIdNull()
        {
                 set(S_OpId, null);
    	}
	 	public long getOpId ()
		{
			try{
				return DataType.getAsLong(get(S_OpId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getOpIdInitialValue ()
		{
			try{
				return DataType.getAsLong(getOldObj(S_OpId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* POS_Y */
        public void initPosY (long value)
        {
		        initProperty(S_PosY, new Long (value));
	    	}
        public void setPosY (long value)
        {
    			set(S_PosY, new Long (value));
    	}
        public void setPosYNull()
        {
                 set(S_PosY, null);
    	}
	 	public long getPosY ()
		{
			try{
				return DataType.getAsLong(get(S_PosY));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getPosYInitialValue ()
		{
			try{
				return DataType.getAsLong(getOldObj(S_PosY));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* DISP_TEXT */
        public void initDispText (String value)
        {
		        // DISP_TEXT is stored as the raw String with no length or empty-string check in
		        // this class.
		        initProperty(S_DispText, value);
	    	}
        public void setDispText (String value)
        {
    			set(S_DispText, value);
    	}
        public void setDispTextNull()
        {
                 set(S_DispText, null);
    	}
	 	public String getDispText ()
		{
			return DataType.getAsString(get(S_DispText));
		}
	 	public String getDispTextInitialValue ()
		{
			return DataType.getAsString(getOldObj(S_DispText));
		}
        /* PICT_URL */
        public void initPictUrl (String value)
        {
		        initProperty(S_PictUrl, value);
	    	}
        public void setPictUrl (String value)
        {
    			set(S_PictUrl, value);
    	}
        public void setPictUrlNull()
        {
                 set(S_PictUrl, null);
    	}
	 	public String getPictUrl ()
		{
			return DataType.getAsString(get(S_PictUrl));
		}
	 	public String getPictUrlInitialValue ()
		{
			return DataType.getAsString(getOldObj(S_PictUrl));
		}
        /* USER_ID */
        public void initUserId (long value)
        {
		        // USER_ID is boxed like the other ids; setUserIdNull is needed to clear it,
		        // because setUserId takes a primitive.
		        initProperty(S_UserId, new Long (value));
	    	}
        public void setUserId (long value)
        {
    			set(S_UserId, new Long (value));
    	}
        public void setUserIdNull()
        {
                 set(S_UserId, null);
    	}
	 	public long getUserId ()
		{
			try{
				return DataType.getAsLong(get(S_UserId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public long getUserIdInitialValue ()
		{
			try{
				return DataType.getAsLong(getOldObj(S_UserId));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
        /* VALID_DATE */
        public void initValidDate (Timestamp value)
        {
		        // VALID_DATE is set independently of EXPIRE_DATE; setting one does not touch the
		        // other.
		        initProperty(S_ValidDate, value);
	    	}
        public void setValidDate (Timestamp value)
        {
    			set(S_ValidDate, value);
    	}
        public void setValidDateNull()
        {
                 set(S_ValidDate, null);
    	}
	 	public Timestamp getValidDate ()
		{
			try{
				return DataType.getAsDateTime(get(S_ValidDate));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	 	public Timestamp getValidDateInitialValue ()
		{
			try{
				return DataType.getAsDateTime(getOldObj(S_ValidDate));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
    /**
     * Writes this bean's current container state through the data store, on a connection taken
     * from the current session.
     */
    public void save() throws Exception{
    	// Starts as null so that the finally block can tell whether a connection was ever
    	// obtained.
    	Connection conn = null;
        try {
            conn = ServiceManager.getSession().getConnection();
            // The bean passes itself, so whatever values are in the container at call time are
            // what get saved.
            ServiceManager.getDataStore().save(conn, this);
        } catch (Exception e) {
            // Rethrows the same exception unchanged, so callers see the data store's or session's
            // original failure.
            throw e;
		}finally{
			// Stays null if getSession or getConnection threw, and then there is nothing to close.
			if (conn != null) {
				// The connection is closed after every save, whether or not it failed, so each
				// call uses its own connection and releases it; an exception from close itself
				// propagates from save.
				conn.close();
			}
		}
    }
}

/*
 * A data-container record for one MONITOR_DATA row, bound to a single business-object type that is
 * resolved by name. Each column has five accessors: initX writes through initProperty, setX writes
 * through set, and setXNull stores null through set. getX reads get, and getXInitialValue reads
 * the container's old value through getOldObj. DataType converts each value to String or long as
 * the column needs. save writes the bean through the framework data store on a session connection.
 */
package com.ai.monitor.trace.dbpersistence;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Connection;

/**
 * 持久类
 */
public class MonitorDataBean extends DataContainer implements DataContainerInterface, IMonitorDataValue
{
			/**
			 * The type name that both the constructor and getObjectTypeStatic resolve through the
			 * object type factory, so every instance shares one type.
			 */
			private static String m_boName = "com.ai.monitor.trace.dbpersistence.MonitorData";
						/**
						 * Column names of MONITOR_DATA, used as the property keys by all accessors
						 * below; they match the column list of the batch insert in
						 * MonitorDataSaveTask.
						 */
						public final static String S_UserIp = "USER_IP";
						public final static String S_ProcessType = "PROCESS_TYPE";
						public final static String S_Endtime = "ENDTIME";
						public final static String S_Opid = "OPID";
						public final static String S_ServerIp = "SERVER_IP";
						public final static String S_Orgid = "ORGID";
						public final static String S_Starttime = "STARTTIME";
						public final static String S_Logpk = "LOGPK";
						public final static String S_StatementString = "STATEMENT_STRING";
						public final static String S_Uiid = "UIID";
						public final static String S_Exectime = "EXECTIME";
						public final static String S_StatementPara = "STATEMENT_PARA";
						public final static String S_Callid = "CALLID";
						public final static String S_Id = "ID";
						public final static String S_ParentCallid = "PARENT_CALLID";
						/**
						 * The type is looked up on every construction, and a failed lookup
						 * surfaces as AIException from the constructor.
						 */
						public MonitorDataBean() throws AIException
						{
									super(ServiceManager.getObjectTypeFactory()
												.getInstance(m_boName));
									
						}

						/**
						 * Resolves the same type without needing an instance.
						 */
						public static ObjectType getObjectTypeStatic() throws AIException
						{
									return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
						}

						/**
						 * Always throws, so the type chosen by the constructor cannot be replaced
						 * afterwards.
						 */
						public void setObjectType(ObjectType ot) throws AIException
						{
									throw new AIException(AppframeLocaleFactory
												.getResource("com.ai.appframe2.bo.unable_reset_busitype"));

						}

	/**
	 * initProperty is the container's initializing path, as opposed to set, which the setUserIp
	 * below uses.
	 */
	public void initUserIp(String value)
	{
		initProperty(S_UserIp, value);
	}
	
	/**
	 * USER_IP
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setUserIp(String value)
	{
		set(S_UserIp, value);
	}
	
	public void setUserIpNull()
	{
		set(S_UserIp, null);
	}
	
	/**
	 * USER_IP <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getUserIp()
	{
		return DataType.getAsString(get(S_UserIp));
	}
	
	/**
	 * Reads getOldObj rather than get, giving the container's old value for the column instead of
	 * the current one.
	 */
	public String getUserIpInitialValue()
	{
		return DataType.getAsString(getOldObj(S_UserIp));
	}
	
	/**
	 * The batch insert fills this column from the record's data type.
	 */
	public void initProcessType(String value)
	{
		initProperty(S_ProcessType, value);
	}
	
	/**
	 * PROCESS_TYPE
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setProcessType(String value)
	{
		set(S_ProcessType, value);
	}
	
	public void setProcessTypeNull()
	{
		set(S_ProcessType, null);
	}
	
	/**
	 * PROCESS_TYPE <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getProcessType()
	{
		return DataType.getAsString(get(S_ProcessType));
	}
	
	public String getProcessTypeInitialValue()
	{
		return DataType.getAsString(getOldObj(S_ProcessType));
	}
	
	/**
	 * Kept as text; the batch insert writes the finish time formatted with the pattern yyyy-MM-dd
	 * HH:mm:ss SSS.
	 */
	public void initEndtime(String value)
	{
		initProperty(S_Endtime, value);
	}
	
	/**
	 * ENDTIME
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setEndtime(String value)
	{
		set(S_Endtime, value);
	}
	
	public void setEndtimeNull()
	{
		set(S_Endtime, null);
	}
	
	/**
	 * ENDTIME <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getEndtime()
	{
		return DataType.getAsString(get(S_Endtime));
	}
	
	public String getEndtimeInitialValue()
	{
		return DataType.getAsString(getOldObj(S_Endtime));
	}
	
	/**
	 * A numeric column: the long is boxed into a Long before it is stored. The insert binds it as
	 * a string and uses -1 when the operator id is null or empty.
	 */
	public void initOpid(long value)
	{
		initProperty(S_Opid, new Long(value));
	}
	
	/**
	 * OPID
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setOpid(long value)
	{
		set(S_Opid, new Long(value));
	}
	
	public void setOpidNull()
	{
		set(S_Opid, null);
	}
	
	/**
	 * OPID <p>
	 * 
	 * @return long <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public long getOpid()
	{
		// Any exception from the conversion is rethrown wrapped in an unchecked RuntimeException,
		// so the getter can return a plain long and declare nothing.
		try
		{
			return DataType.getAsLong(get(S_Opid));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Works like getOpid, but reads the old value.
	 */
	public long getOpidInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj(S_Opid));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Receives the server IP taken from the call info.
	 */
	public void initServerIp(String value)
	{
		initProperty(S_ServerIp, value);
	}
	
	/**
	 * SERVER_IP
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setServerIp(String value)
	{
		set(S_ServerIp, value);
	}
	
	public void setServerIpNull()
	{
		set(S_ServerIp, null);
	}
	
	/**
	 * SERVER_IP <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getServerIp()
	{
		return DataType.getAsString(get(S_ServerIp));
	}
	
	public String getServerIpInitialValue()
	{
		return DataType.getAsString(getOldObj(S_ServerIp));
	}
	
	/**
	 * A long column like OPID; the insert substitutes -1 for a null or empty org id.
	 */
	public void initOrgid(long value)
	{
		initProperty(S_Orgid, new Long(value));
	}
	
	/**
	 * ORGID
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setOrgid(long value)
	{
		set(S_Orgid, new Long(value));
	}
	
	public void setOrgidNull()
	{
		set(S_Orgid, null);
	}
	
	/**
	 * ORGID <p>
	 * 
	 * @return long <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public long getOrgid()
	{
		try
		{
			return DataType.getAsLong(get(S_Orgid));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public long getOrgidInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj(S_Orgid));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Text column holding the start time, formatted with the same pattern as ENDTIME.
	 */
	public void initStarttime(String value)
	{
		initProperty(S_Starttime, value);
	}
	
	/**
	 * STARTTIME
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setStarttime(String value)
	{
		set(S_Starttime, value);
	}
	
	public void setStarttimeNull()
	{
		set(S_Starttime, null);
	}
	
	/**
	 * STARTTIME <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getStarttime()
	{
		return DataType.getAsString(get(S_Starttime));
	}
	
	public String getStarttimeInitialValue()
	{
		return DataType.getAsString(getOldObj(S_Starttime));
	}
	
	/**
	 * The insert writes the client's call key here, and writes the same key followed by a sequence
	 * number into ID.
	 */
	public void initLogpk(String value)
	{
		initProperty(S_Logpk, value);
	}
	
	/**
	 * LOGPK
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setLogpk(String value)
	{
		set(S_Logpk, value);
	}
	
	public void setLogpkNull()
	{
		set(S_Logpk, null);
	}
	
	/**
	 * LOGPK <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getLogpk()
	{
		return DataType.getAsString(get(S_Logpk));
	}
	
	public String getLogpkInitialValue()
	{
		return DataType.getAsString(getOldObj(S_Logpk));
	}
	
	/**
	 * Receives the call's statement text.
	 */
	public void initStatementString(String value)
	{
		initProperty(S_StatementString, value);
	}
	
	/**
	 * STATEMENT_STRING
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setStatementString(String value)
	{
		set(S_StatementString, value);
	}
	
	public void setStatementStringNull()
	{
		set(S_StatementString, null);
	}
	
	/**
	 * STATEMENT_STRING <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getStatementString()
	{
		return DataType.getAsString(get(S_StatementString));
	}
	
	public String getStatementStringInitialValue()
	{
		return DataType.getAsString(getOldObj(S_StatementString));
	}
	
	/**
	 * Stays null when the raw record carried no client info, because the UIID is copied only from
	 * client info.
	 */
	public void initUiid(String value)
	{
		initProperty(S_Uiid, value);
	}
	
	/**
	 * UIID
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setUiid(String value)
	{
		set(S_Uiid, value);
	}
	
	public void setUiidNull()
	{
		set(S_Uiid, null);
	}
	
	/**
	 * UIID <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getUiid()
	{
		return DataType.getAsString(get(S_Uiid));
	}
	
	public String getUiidInitialValue()
	{
		return DataType.getAsString(getOldObj(S_Uiid));
	}
	
	/**
	 * Kept as text here, while the insert binds a long equal to end minus start; for example, a
	 * start of 1200 and an end of 1500 store 300.
	 */
	public void initExectime(String value)
	{
		initProperty(S_Exectime, value);
	}
	
	/**
	 * EXECTIME
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setExectime(String value)
	{
		set(S_Exectime, value);
	}
	
	public void setExectimeNull()
	{
		set(S_Exectime, null);
	}
	
	/**
	 * EXECTIME <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getExectime()
	{
		return DataType.getAsString(get(S_Exectime));
	}
	
	public String getExectimeInitialValue()
	{
		return DataType.getAsString(getOldObj(S_Exectime));
	}
	
	/**
	 * Receives the call arguments serialized to XML by XStream and cut to at most 3000 characters.
	 */
	public void initStatementPara(String value)
	{
		initProperty(S_StatementPara, value);
	}
	
	/**
	 * STATEMENT_PARA
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setStatementPara(String value)
	{
		set(S_StatementPara, value);
	}
	
	public void setStatementParaNull()
	{
		set(S_StatementPara, null);
	}
	
	/**
	 * STATEMENT_PARA <p>
	 * 
	 * @return String <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public String getStatementPara()
	{
		return DataType.getAsString(get(S_StatementPara));
	}
	
	public String getStatementParaInitialValue()
	{
		return DataType.getAsString(getOldObj(S_StatementPara));
	}
	
	/**
	 * The call's own id; PARENT_CALLID holds the id of the enclosing call.
	 */
	public void initCallid(long value)
	{
		initProperty(S_Callid, new Long(value));
	}
	
	/**
	 * CALLID
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setCallid(long value)
	{
		set(S_Callid, new Long(value));
	}
	
	public void setCallidNull()
	{
		set(S_Callid, null);
	}
	
	/**
	 * CALLID <p>
	 * 
	 * @return long <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public long getCallid()
	{
		try
		{
			return DataType.getAsLong(get(S_Callid));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public long getCallidInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj(S_Callid));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The row key. The batch insert builds it by appending a sequence number to the log key, so
	 * log key K with sequence 7 gives K7.
	 */
	public void initId(long value)
	{
		initProperty(S_Id, new Long(value));
	}
	
	/**
	 * ID
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setId(long value)
	{
		set(S_Id, new Long(value));
	}
	
	public void setIdNull()
	{
		set(S_Id, null);
	}
	
	/**
	 * ID <p>
	 * 
	 * @return long <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public long getId()
	{
		try
		{
			return DataType.getAsLong(get(S_Id));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public long getIdInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj(S_Id));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A value of -1 marks a root call with no parent.
	 */
	public void initParentCallid(long value)
	{
		initProperty(S_ParentCallid, new Long(value));
	}
	
	/**
	 * PARENT_CALLID
	 * 
	 * @param value
	 *            <p>
	 *            Table:MONITOR_DATA <p>
	 */
	public void setParentCallid(long value)
	{
		set(S_ParentCallid, new Long(value));
	}
	
	public void setParentCallidNull()
	{
		set(S_ParentCallid, null);
	}
	
	/**
	 * PARENT_CALLID <p>
	 * 
	 * @return long <p>
	 *         Table:MONITOR_DATA <p>
	 */
	
	public long getParentCallid()
	{
		try
		{
			return DataType.getAsLong(get(S_ParentCallid));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Works like getParentCallid, but reads the old value.
	 */
	public long getParentCallidInitialValue()
	{
		try
		{
			return DataType.getAsLong(getOldObj(S_ParentCallid));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
						/**
						 * Takes a connection from the current session, saves this bean through the
						 * data store, and closes the connection in finally whether or not the save
						 * threw. The catch only rethrows the exception unchanged.
						 */
						public void save() throws Exception{
									Connection conn = null;
												try{
															conn = ServiceManager.getSession().getConnection();
															ServiceManager.getDataStore().save(conn, this);
												}catch(Exception e){
															throw e;
												}finally{
															if (conn != null){
																		conn.close();
															}
												}
						}
}

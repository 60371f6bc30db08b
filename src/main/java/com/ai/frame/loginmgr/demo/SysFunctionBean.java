/*
 * Holds one row of the SYS_FUNCTION table as a DataContainer whose object type is looked up by the
 * name in m_boName, and exposes each column through typed accessors. For every column there is an
 * init method that calls initProperty, a setter and a Null setter that call set, a getter that
 * reads get, and an InitialValue getter that reads getOldObj, so callers can compare the current
 * value with the original one. String columns convert with DataType.getAsString and numeric
 * columns with DataType.getAsLong. save writes the bean through the ServiceManager data store on a
 * connection from the current session.
 */
package com.ai.frame.loginmgr.demo;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Connection;

/** 描述：SYS_FUNCTION表的操作类 */
public class SysFunctionBean extends DataContainer implements DataContainerInterface {

	/**
	 * Type name passed to the ServiceManager object type factory by both the constructor and
	 * getObjectTypeStatic, so the two always resolve the same type.
	 */
	private static String m_boName = "com.ai.frame.loginmgr.impl.SysFunction";

	/**
	 * Column name constants; the accessors below repeat these names as literal strings instead of
	 * using the constants, so renaming a column means changing both places.
	 */
	public final static String S_FuncType = "FUNC_TYPE";

	public final static String S_State = "STATE";

	public final static String S_DllPath = "DLL_PATH";

	public final static String S_FunSeq = "FUN_SEQ";

	public final static String S_FuncId = "FUNC_ID";

	public final static String S_Remarks = "REMARKS";

	public final static String S_ParentId = "PARENT_ID";

	public final static String S_FuncImg = "FUNC_IMG";

	public final static String S_Viewname = "VIEWNAME";

	public final static String S_Name = "NAME";

	public final static String S_FuncLevel = "FUNC_LEVEL";

	public final static String S_FuncArg = "FUNC_ARG";
	
	public final static String S_FuncCode = "FUNC_CODE";

	/** 构造含有DataStructInterface(数据表结构定义接口)的DataContainer */
	public SysFunctionBean() throws AIException {
		// The type is resolved on every construction; any AIException from the lookup goes to the
		// caller, and setObjectType below keeps the type from being replaced later.
		super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
	}

	/** 取得DataStructInterface(数据表结构定义接口) 对象 */
	public static ObjectType getObjectTypeStatic() throws AIException {
		return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
	}

	/** 不允许重设DataStructInterface(数据表结构定义接口),总是抛出异常 */
	public void setObjectType(ObjectType value) throws AIException {
		// Always throws, whatever value is passed, so the type chosen in the constructor stays
		// fixed for the life of the bean.
		throw new AIException(AppframeLocaleFactory
				.getResource("com.ai.appframe2.bo.unable_reset_busitype"));
	}

	/** 属性FUNC_TYPE的初始化值 */
	public void initFuncType(String value) {
		// Goes through initProperty rather than set; pair with getFuncTypeInitialValue, which
		// reads back through getOldObj, while setFuncType and getFuncType work on the current
		// value through set and get.
		initProperty("FUNC_TYPE", value);
	}

	/** 设置属性FUNC_TYPE的值 */
	public void setFuncType(String value) {
		set("FUNC_TYPE", value);
	}

	/** 设置属性FUNC_TYPE的值为空 */
	public void setFuncTypeNull() {
		set("FUNC_TYPE", null);
	}

	/** 取得属性FUNC_TYPE的值 */
	public String getFuncType() {
		// The stored object is converted with DataType.getAsString rather than cast directly.
		return DataType.getAsString(get("FUNC_TYPE"));
	}

	/** 取得属性FUNC_TYPE的原始值 */
	public String getFuncTypeInitialValue() {
		// Same conversion as getFuncType, applied to getOldObj instead of get.
		return DataType.getAsString(getOldObj("FUNC_TYPE"));
	}

	/** 属性STATE的初始化值 */
	public void initState(String value) {
		initProperty("STATE", value);
	}

	/** 设置属性STATE的值 */
	public void setState(String value) {
		set("STATE", value);
	}

	/** 设置属性STATE的值为空 */
	public void setStateNull() {
		set("STATE", null);
	}

	/** 取得属性STATE的值 */
	public String getState() {
		return DataType.getAsString(get("STATE"));
	}

	/** 取得属性STATE的原始值 */
	public String getStateInitialValue() {
		return DataType.getAsString(getOldObj("STATE"));
	}

	/** 属性DLL_PATH的初始化值 */
	public void initDllPath(String value) {
		initProperty("DLL_PATH", value);
	}

	/** 设置属性DLL_PATH的值 */
	public void setDllPath(String value) {
		set("DLL_PATH", value);
	}

	/** 设置属性DLL_PATH的值为空 */
	public void setDllPathNull() {
		set("DLL_PATH", null);
	}

	/** 取得属性DLL_PATH的值 */
	public String getDllPath() {
		return DataType.getAsString(get("DLL_PATH"));
	}

	/** 取得属性DLL_PATH的原始值 */
	public String getDllPathInitialValue() {
		return DataType.getAsString(getOldObj("DLL_PATH"));
	}

	/** 属性FUN_SEQ的初始化值 */
	public void initFunSeq(long value) {
		// The primitive is boxed into a Long because the container stores objects; this also lets
		// setFunSeqNull store null, which a long parameter could not carry.
		initProperty("FUN_SEQ", new Long(value));
	}

	/** 设置属性FUN_SEQ的值 */
	public void setFunSeq(long value) {
		set("FUN_SEQ", new Long(value));
	}

	/** 设置属性FUN_SEQ的值为空 */
	public void setFunSeqNull() {
		set("FUN_SEQ", null);
	}

	/** 取得属性FUN_SEQ的值 */
	public long getFunSeq() {
		// getAsLong runs inside a try that wraps any Exception in a RuntimeException, so callers
		// need no throws clause; the getFuncId, getParentId and getFuncLevel getters and their
		// InitialValue forms wrap the same way.
		try {
			return DataType.getAsLong(get("FUN_SEQ"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 取得属性FUN_SEQ的原始值 */
	public long getFunSeqInitialValue() {
		try {
			return DataType.getAsLong(getOldObj("FUN_SEQ"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 属性FUNC_ID的初始化值 */
	public void initFuncId(long value) {
		// FUNC_ID is the value SysFunctionImpl reports as the menu node id.
		initProperty("FUNC_ID", new Long(value));
	}

	/** 设置属性FUNC_ID的值 */
	public void setFuncId(long value) {
		set("FUNC_ID", new Long(value));
	}

	/** 设置属性FUNC_ID的值为空 */
	public void setFuncIdNull() {
		set("FUNC_ID", null);
	}

	/** 取得属性FUNC_ID的值 */
	public long getFuncId() {
		try {
			return DataType.getAsLong(get("FUNC_ID"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 取得属性FUNC_ID的原始值 */
	public long getFuncIdInitialValue() {
		try {
			return DataType.getAsLong(getOldObj("FUNC_ID"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 属性REMARKS的初始化值 */
	public void initRemarks(String value) {
		initProperty("REMARKS", value);
	}

	/** 设置属性REMARKS的值 */
	public void setRemarks(String value) {
		set("REMARKS", value);
	}

	/** 设置属性REMARKS的值为空 */
	public void setRemarksNull() {
		set("REMARKS", null);
	}

	/** 取得属性REMARKS的值 */
	public String getRemarks() {
		return DataType.getAsString(get("REMARKS"));
	}

	/** 取得属性REMARKS的原始值 */
	public String getRemarksInitialValue() {
		return DataType.getAsString(getOldObj("REMARKS"));
	}

	/** 属性PARENT_ID的初始化值 */
	public void initParentId(long value) {
		// PARENT_ID is boxed and stored like FUNC_ID; the demo menu list gives every node parent
		// 1.
		initProperty("PARENT_ID", new Long(value));
	}

	/** 设置属性PARENT_ID的值 */
	public void setParentId(long value) {
		set("PARENT_ID", new Long(value));
	}

	/** 设置属性PARENT_ID的值为空 */
	public void setParentIdNull() {
		set("PARENT_ID", null);
	}

	/** 取得属性PARENT_ID的值 */
	public long getParentId() {
		try {
			return DataType.getAsLong(get("PARENT_ID"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 取得属性PARENT_ID的原始值 */
	public long getParentIdInitialValue() {
		try {
			return DataType.getAsLong(getOldObj("PARENT_ID"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 属性FUNC_IMG的初始化值 */
	public void initFuncImg(String value) {
		initProperty("FUNC_IMG", value);
	}

	/** 设置属性FUNC_IMG的值 */
	public void setFuncImg(String value) {
		set("FUNC_IMG", value);
	}

	/** 设置属性FUNC_IMG的值为空 */
	public void setFuncImgNull() {
		set("FUNC_IMG", null);
	}

	/** 取得属性FUNC_IMG的值 */
	public String getFuncImg() {
		return DataType.getAsString(get("FUNC_IMG"));
	}

	/** 取得属性FUNC_IMG的原始值 */
	public String getFuncImgInitialValue() {
		return DataType.getAsString(getOldObj("FUNC_IMG"));
	}

	/** 属性VIEWNAME的初始化值 */
	public void initViewname(String value) {
		// VIEWNAME is what SysFunctionImpl returns as the menu node URL, such as a JSP path.
		initProperty("VIEWNAME", value);
	}

	/** 设置属性VIEWNAME的值 */
	public void setViewname(String value) {
		set("VIEWNAME", value);
	}

	/** 设置属性VIEWNAME的值为空 */
	public void setViewnameNull() {
		set("VIEWNAME", null);
	}

	/** 取得属性VIEWNAME的值 */
	public String getViewname() {
		return DataType.getAsString(get("VIEWNAME"));
	}

	/** 取得属性VIEWNAME的原始值 */
	public String getViewnameInitialValue() {
		return DataType.getAsString(getOldObj("VIEWNAME"));
	}

	/** 属性NAME的初始化值 */
	public void initName(String value) {
		initProperty("NAME", value);
	}

	/** 设置属性NAME的值 */
	public void setName(String value) {
		set("NAME", value);
	}

	/** 设置属性NAME的值为空 */
	public void setNameNull() {
		set("NAME", null);
	}

	/** 取得属性NAME的值 */
	public String getName() {
		return DataType.getAsString(get("NAME"));
	}

	/** 取得属性NAME的原始值 */
	public String getNameInitialValue() {
		return DataType.getAsString(getOldObj("NAME"));
	}

	/** 属性FUNC_LEVEL的初始化值 */
	public void initFuncLevel(long value) {
		// FUNC_LEVEL follows the same long pattern as FUN_SEQ.
		initProperty("FUNC_LEVEL", new Long(value));
	}

	/** 设置属性FUNC_LEVEL的值 */
	public void setFuncLevel(long value) {
		set("FUNC_LEVEL", new Long(value));
	}

	/** 设置属性FUNC_LEVEL的值为空 */
	public void setFuncLevelNull() {
		set("FUNC_LEVEL", null);
	}

	/** 取得属性FUNC_LEVEL的值 */
	public long getFuncLevel() {
		try {
			return DataType.getAsLong(get("FUNC_LEVEL"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 取得属性FUNC_LEVEL的原始值 */
	public long getFuncLevelInitialValue() {
		try {
			return DataType.getAsLong(getOldObj("FUNC_LEVEL"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 属性FUNC_ARG的初始化值 */
	public void initFuncArg(String value) {
		initProperty("FUNC_ARG", value);
	}

	/** 设置属性FUNC_ARG的值 */
	public void setFuncArg(String value) {
		set("FUNC_ARG", value);
	}

	/** 设置属性FUNC_ARG的值为空 */
	public void setFuncArgNull() {
		set("FUNC_ARG", null);
	}

	/** 取得属性FUNC_ARG的值 */
	public String getFuncArg() {
		return DataType.getAsString(get("FUNC_ARG"));
	}

	/** 取得属性FUNC_ARG的原始值 */
	public String getFuncArgInitialValue() {
		return DataType.getAsString(getOldObj("FUNC_ARG"));
	}
	/** 属性FUNC_CODE的初始化值 */
	public void initFuncCode(String value) {
		initProperty("FUNC_CODE", value);
	}

	/** 设置属性FUNC_CODE的值 */
	public void setFuncCode(String value) {
		set("FUNC_CODE", value);
	}

	/** 设置属性FUNC_CODE的值为空 */
	public void setFuncCodeNull() {
		set("FUNC_CODE", null);
	}

	/** 取得属性FUNC_CODE的值 */
	public String getFuncCode() {
		return DataType.getAsString(get("FUNC_CODE"));
	}

	/** 取得属性FUNC_CODE的原始值 */
	public String getFuncCodeInitialValue() {
		return DataType.getAsString(getOldObj("FUNC_CODE"));
	}
	/** save the data to DB */
	public void save() throws Exception {
		// Declared outside the try so the finally block can reach it.
		Connection conn = null;
		try {
			conn = ServiceManager.getSession().getConnection();
			// The whole bean is handed to the data store, which writes it on the session
			// connection obtained just above.
			ServiceManager.getDataStore().save(conn, this);
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs after both a successful save and a thrown exception.
			conn.close();
		}
	}

}

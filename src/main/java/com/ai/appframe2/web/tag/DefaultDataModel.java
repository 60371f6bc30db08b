/*
 * Builds a data model for the grid, form and tree tags that reads records through SessionManager's
 * remote data store. One init overload reads the condition and parameters from the request; the
 * other reads them from a map that getConditionObject produces. setConditionName and
 * setParametersName must run before the request-based init, and an init must run before count or
 * any data getter, because those use setName, boAttrCols, condition and paraList. Every data
 * getter turns setName into an ObjectType through getObjectType before it queries.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.DefineQryInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.DataContainerList;

import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultDataModel implements DBGridDataModelInterface, DBFormDataModelInterface,
		DBTreeDataModelInterface, ConditionAndParameterModel 
{
	private static transient Log log = LogFactory.getLog(DefaultDataModel.class);
	/**
	 * Request attribute or parameter name that holds the where condition; while it is null, the
	 * request-based init reads no condition from the request.
	 */
	private String conditionName;
	private String parametersName;
	
	//实际参数
	private String setName;
	private String[] boAttrCols;
	private String condition;
	/**
	 * Parameter map taken as-is from the request attribute named by parametersName; it stays null
	 * when no parameters name was set.
	 */
	private HashMap paraList;
	
	public DefaultDataModel()
	{
	}
	
	public void init(ServletRequest request, DBGFInterface gfInterface)
			throws Exception 
	{
		setName = gfInterface.getSetname();
		boAttrCols = gfInterface.getBOAttrCols();
		
		//获得条件
		if(conditionName != null)
		{
			condition = (String) request.getAttribute(conditionName);
			if (condition == null)
			{
				// An attribute takes priority, and only a value taken from the request parameters
				// is re-decoded below.
				condition = request.getParameter(conditionName);
				if (condition != null)
				{
					// Reinterprets the parameter's ISO-8859-1 bytes as GB18030 text, so Chinese
					// text that was decoded as ISO-8859-1 comes out readable.
					condition = new String(condition.getBytes("ISO-8859-1"),
							"GB18030");
				}
			}
			if (log.isDebugEnabled())
			{
				log.debug("Query condition："+condition);
			}
		}
		//如果是Grid，看是否有预定义查询
		if (gfInterface instanceof DBGridInterface)
		{
			DefineQryInterface definqry = ((DBGridInterface) gfInterface).getDeDefineQry();
			if (definqry != null)
			{
				String whereSql = definqry.getWhereSql();
				if (whereSql == null)
				{
					whereSql = "";
				}
				String orderSql = definqry.getOrderFlds();
				// A blank or null order list adds nothing; for example, where "A=1" with order
				// "NAME" becomes "A=1 order by NAME", and an empty where becomes " order by NAME".
				if (orderSql != null && orderSql.trim().length() > 0)
				{
					whereSql += " order by " + orderSql;
				}
				// Runs even when conditionName is null, so a grid's predefined query is merged in
				// even when the request gives no condition.
				condition = Util.unionWhereSql(condition,whereSql);
			}
		}
		//获得参数
		if(parametersName != null)
		{
			paraList = (HashMap) request.getAttribute(parametersName);
		}
	}
	
	//从条件对象(包含condition和parameters)初始化
	public void init(Object conditionObj, DBGFInterface dbGFInterface)
	{
		// Expects the map shape that getConditionObject builds, with keys "condition" and
		// "parameters"; any other object type fails on the cast.
		HashMap map = (HashMap)conditionObj;
		setName = dbGFInterface.getSetname();
		boAttrCols = dbGFInterface.getBOAttrCols();
		condition = (String)map.get("condition");
		paraList = (HashMap)map.get("parameters");
	}
	
	public Object getConditionObject()
	{
		// Packs the current condition and parameters under the same two keys that init(Object,
		// DBGFInterface) reads back.
		HashMap map = new HashMap();
		map.put("condition",condition);
		map.put("parameters",paraList);
		return map;
	}

	public int count() throws Exception 
	{
		// Counts with the same object type, condition and parameters that getGridData uses, so the
		// count matches the rows a grid pages through.
		int count = SessionManager.getRemoteDataStore().retrieveCount(
				getObjectType(setName), condition, paraList,null);
		return count;
	}

	public Object getGridData(int startRowIndex, int endRowIndex)
			throws Exception 
	{
		Object obj = SessionManager.getRemoteDataStore().retrieve(
				getObjectType(setName), boAttrCols, condition, paraList, startRowIndex, endRowIndex,
				true, false,null);
		return obj;
	}
	
	public Object getFormData() throws Exception 
	{
		// Same query as getGridData, but it passes -1 for both row bounds instead of a range from
		// the caller.
		Object obj = SessionManager.getRemoteDataStore().retrieve(
				getObjectType(setName), boAttrCols, condition, paraList, -1, -1,
				true, false,null);
		return obj;
	}
	
	public void save(ServletRequest request, ServletResponse response,
			DataContainerList[] containerList) throws Exception 
	{
		// This model cannot save; every call throws with a localized "method not implemented"
		// message.
		String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl", 
            new String[]{"DefaultDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)"});
        throw new Exception(msg);
	}
	
    private ObjectType getObjectType(String setName) throws Exception 
    {
        // Looks up the field type set for the set name, takes its BO name and resolves that name
        // to an ObjectType through the session's factory.
        FieldTypeSetDB fieldTypeSet = FieldTypeSetDBFactory.getFieldTypeSet(
				setName, true);
        String sBOName = fieldTypeSet.getBOName();
        return SessionManager.getObjectTypeFactory().getInstance(sBOName);
    }
    
    public void setConditionName(String conditionName)
    {
    	this.conditionName = conditionName;
    }

	public void setParametersName(String parametersName)
	{
		this.parametersName = parametersName;
	}

	public Object getTreeData() throws Exception
	{
		Object obj = SessionManager.getRemoteDataStore().retrieve(
				getObjectType(setName), boAttrCols, condition, paraList, -1, -1,
				true, false,null);
		return obj;
	}

	public String[] getMultiInitIDData() throws Exception
	{
		// Returns a new empty array on each call.
		String[] s = new String[0];
		return s;
	}

}

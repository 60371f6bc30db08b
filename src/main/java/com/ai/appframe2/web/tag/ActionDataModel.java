/*
 * Serves grid, form and tree tags with rows produced by an application action class. init loads
 * the class named by setParametersName, creates an instance and calls its public method named by
 * setConditionName with the HttpServletRequest, keeping the returned DataStructInterface array, so
 * both setters must be called before init. In multi-center mode a center type and value are first
 * pushed, taken from request parameters or else from request attributes. Grid callers page through
 * the kept array, while form and tree callers take it once and leave an empty array behind. The
 * condition-object and save entry points only throw a localized not-implemented AIException.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataStructInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.WebClassLoader;

import java.lang.reflect.Method;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActionDataModel implements DBGridDataModelInterface,DBFormDataModelInterface,DBTreeDataModelInterface,ConditionAndParameterModel
{
	private static transient Log log = LogFactory.getLog(ActionDataModel.class);
	private String m_uiId;
	private String m_action;
	/**
	 * Parameter types for the reflective lookup: the action method must take exactly one
	 * HttpServletRequest.
	 */
	private static Class[] m_ps={HttpServletRequest.class};
	/**
	 * Rows from the last init; it is null before init. A null result from the action becomes an
	 * empty array, so count and the getters need no null check after init.
	 */
	DataStructInterface[] m_dcs;
 
	public void init(ServletRequest request,DBGFInterface gfInterface)
		throws  Exception
	{
		gfInterface.getSetname();
		Class tmpClass = WebClassLoader.loadClass(m_action);
		Object action = tmpClass.newInstance();
		if(CenterFactory.isMultCenter()){
			// Center info is cleared first, so a request carrying no center values runs with none
			// pushed.
			CenterFactory.setCenterInfoEmpty();
			String centerType=request.getParameter("CenterType");
			String centerValue=request.getParameter("CenterValue");
			// Attributes are used only when a parameter is blank and both attributes are present;
			// for example, a blank CenterType parameter with both attributes set takes both values
			// from the attributes.
			if((StringUtils.isBlank(centerType) || StringUtils.isBlank(centerValue)) && (request.getAttribute("CenterType")!=null && request.getAttribute("CenterValue")!=null)){
				centerType=(String)request.getAttribute("CenterType");
				centerValue=(String)request.getAttribute("CenterValue");
			}
			if(StringUtils.isNotBlank(centerType) && StringUtils.isNotBlank(centerValue)){
				CenterFactory.pushCenterInfo(centerType, centerValue);
			}
		}
		// Throws NoSuchMethodException if the class has no public method of that name taking one
		// HttpServletRequest; a returned value that is not a DataStructInterface array fails the
		// cast below.
		Method tmpMethod = tmpClass.getMethod(m_uiId, m_ps);
		Object obj = tmpMethod.invoke(action, new Object[]{request});
		if(obj !=null ){
			m_dcs = (DataStructInterface[])obj;
		}
		else{
			m_dcs = new DataContainerInterface[0];	
		}	
	}
 
	public int count()
		throws Exception
	{
		return m_dcs.length;
	}
 
	/**
	 * Row indexes are 1-based and inclusive, and -1 leaves an end open. Both -1 returns the held
	 * array itself. A start of -1 returns the first endRowIndex rows. An end of -1 runs from
	 * startRowIndex to the last row, so 5 rows with start 2 give 4 rows. Otherwise end is capped
	 * at the row count, so start 2 and end 4 copy array positions 1 to 3.
	 */
	public Object getGridData(int startRowIndex, int endRowIndex)
		throws Exception
	{
		Object result;
		if (startRowIndex == -1 && endRowIndex == -1)
		{
			result = m_dcs;
		}
		else if (startRowIndex == -1)
		{
			result = new DataContainerInterface[endRowIndex];
			System.arraycopy(m_dcs, 0, result, 0, endRowIndex);
		}
		else if (endRowIndex == -1)
		{
			result = new DataContainerInterface[m_dcs.length - startRowIndex + 1];
			System.arraycopy(m_dcs, startRowIndex - 1, result, 0, m_dcs.length - startRowIndex + 1);
		}
		else
		{
			if (endRowIndex > m_dcs.length)
			{
				endRowIndex = m_dcs.length;
			}
			if (startRowIndex < 0)
			{
				startRowIndex = 0;
			}
			result = new DataContainerInterface[endRowIndex - startRowIndex + 1];
			System.arraycopy(m_dcs, startRowIndex - 1, result, 0, endRowIndex - startRowIndex + 1);
		}
		return result;
	}
	
	//自定义DataModel查询业务对象
	public Object getFormData()
		throws Exception
	{
		// Rows are handed over once: the field is reset to an empty array, so a second call before
		// another init returns no rows. getTreeData works the same way.
		Object tmpDcs = m_dcs;
		m_dcs = new DataContainerInterface[0];
		return tmpDcs;
	}
 
	public Object getTreeData()
		throws Exception
	{
		Object tmpDcs = m_dcs;
		m_dcs = new DataContainerInterface[0];
		return tmpDcs;
	}
	
	public String[] getMultiInitIDData() throws Exception
	{		
		return new String[0];
	}
 
	public void init(Object conditionObj, DBGFInterface dbGFInterface) 
			throws Exception 
	{
		String notImplMsg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",
				new String[] {"OBDDataModel.init(Object conditionObj,DBGFInterface dbGFInterface)"});
		throw new AIException(notImplMsg);
	}
 
	public Object getConditionObject() 
			throws Exception 
	{
		String notImplMsg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",
				new String[] {"OBDDataModel.getConditionObject()"});
		throw new AIException(notImplMsg);
	}
 
	public void save(ServletRequest request, ServletResponse response, DataContainerList[]  containerList) 
			throws Exception 
	{
		String notImplMsg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",
				new String[] {"OBDDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)"});
		throw new AIException(notImplMsg);
	}
	
	/**
	 * 通过SetName获得ObjectType 
	 */
	private ObjectType getObjectType(String setName) throws Exception 
	{
		// Resolves the set's BO name through its field type set, then looks up that BO's
		// ObjectType from the session's factory.
		FieldTypeSetDB fieldTypeSet = FieldTypeSetDBFactory.getFieldTypeSet(setName,true);
		String sBOName = fieldTypeSet.getBOName();
		return SessionManager.getObjectTypeFactory().getInstance(sBOName);
	}
	
	/**
	 * @param uiId action 类中被调用的方法名
	 */
	public void setConditionName(String uiId) {
		m_uiId = uiId;
	}
	/**
	 * @param action action 类名
	 */
	public void setParametersName(String action) {
		m_action = action;
	}
}

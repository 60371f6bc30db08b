/*
 * Fetches rows for grid, form and tree tags by running a pluggable OBDAction and holding the
 * DataContainer array it returns. The framework first passes the condition name and the action
 * class name through setConditionName and setParametersName. init then loads that class, runs it
 * against the request and stores the result in m_dcs. count and getGridData read the array without
 * changing it, while getFormData and getTreeData hand it over once and reset it to empty. The
 * form-style init, getConditionObject and save throw a localized not-implemented error.
 */
package com.ai.appframe2.web.obd;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DBTreeDataModelInterface;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.WebClassLoader;
import com.ai.appframe2.web.tag.ConditionAndParameterModel;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 通过OBDAction取数据的数据模型，表单和树取数后会清空结果。
 */
public class OBDDataModel implements DBGridDataModelInterface,
		DBFormDataModelInterface,DBTreeDataModelInterface,ConditionAndParameterModel {
	/**
	 * 条件名称
	 */
	private String m_uiId;
	/**
	 * 执行类
	 */
	private String m_action;
	
	/**
	 * DataContainer格式数组
	 */
    DataContainerInterface[] m_dcs = new DataContainerInterface[0];
    
    
    
	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBGridDataModelInterface#init(javax.servlet.ServletRequest, com.ai.appframe2.common.DBGFInterface)
	 */
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception{
		// m_action must already hold the name of a class that implements OBDAction and has a
		// public no-argument constructor, or loading, instantiation or the cast fails before
		// execute runs; the tag's set name is forwarded together with m_uiId.
		String setName = gfInterface.getSetname();
		//调用
		OBDAction action = (OBDAction)WebClassLoader.loadClass(m_action).newInstance();
		
		m_dcs = action.execute((HttpServletRequest)request, m_uiId, setName);
		// A null result becomes an empty array, so count returns 0 and getGridData never
		// dereferences null.
		if(m_dcs==null){
			m_dcs = new DataContainerInterface[0];
		}
		 
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBGridDataModelInterface#count()
	 */
	public int count() throws Exception {
		return m_dcs.length;
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBGridDataModelInterface#getGridData(int, int)
	 */
	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception {
		// Indexes are 1-based and inclusive, and -1 on either side means unbounded; an end past
		// the array is clamped to its length and any negative start becomes -1.
		if (endRowIndex > m_dcs.length)
			endRowIndex = m_dcs.length;
		if (startRowIndex < 0)
			startRowIndex = -1;
		DataContainerInterface[] result = null;
		//不限定范围，返回全部
		if (startRowIndex == -1 && endRowIndex == -1) {
			// Returns the held array itself, not a copy.
			result = m_dcs;
		}
		else if (startRowIndex == -1) {
			// Only the end is bounded: the first endRowIndex rows, e.g. end 5 gives rows 1 to 5.
			result = new DataContainerInterface[endRowIndex];
			System.arraycopy(m_dcs, 0, result, 0, endRowIndex);
		}
		else if (endRowIndex == -1) {
			// Only the start is bounded: from row startRowIndex (array index startRowIndex-1) to
			// the last, e.g. 10 rows and start 4 gives 7 rows.
			result = new DataContainerInterface[m_dcs.length - startRowIndex + 1];
			System.arraycopy(m_dcs, startRowIndex - 1, result, 0,
					m_dcs.length - startRowIndex + 1);
		}
		else {
			// Both bounded, e.g. 10 rows, start 3 and end 5 give a length of 3 copied from array
			// index 2, that is rows 3, 4 and 5.
			result = new DataContainerInterface[endRowIndex - startRowIndex + 1];
			System.arraycopy(m_dcs, startRowIndex - 1, result, 0,
					endRowIndex - startRowIndex + 1);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBFormDataModelInterface#getFormData()
	 */
	public Object getFormData() throws Exception {
		// Hands the array over once: m_dcs is reset, so a second call, count and getGridData
		// afterwards all see an empty array.
		Object tmpDcs = m_dcs;
		m_dcs = new DataContainerInterface[0];
		return tmpDcs;
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBTreeDataModelInterface#getTreeData()
	 */
	public Object getTreeData() throws Exception {
		// Same one-shot handover as getFormData, emptying the model for every later read.
		Object tmpDcs = m_dcs;
		m_dcs = new DataContainerInterface[0];
		return tmpDcs;
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBGridDataModelInterface#getMultiInitIDData()
	 */
	public String[] getMultiInitIDData() throws Exception {
		return new String[0];
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBFormDataModelInterface#init(java.lang.Object, com.ai.appframe2.common.DBGFInterface)
	 */
	public void init(Object conditionObj, DBGFInterface dbGFInterface) throws Exception {
		throw new AIException(AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"OBDDataModel.init(Object conditionObj,DBGFInterface dbGFInterface)"}));

	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBFormDataModelInterface#getConditionObject()
	 */
	public Object getConditionObject() throws Exception {
		throw new AIException(AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"OBDDataModel.getConditionObject()"}));
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBFormDataModelInterface#save(javax.servlet.ServletRequest, javax.servlet.ServletResponse, com.ai.appframe2.web.DataContainerList[])
	 */
	public void save(ServletRequest request, ServletResponse response, DataContainerList[] containerList) throws Exception {
		throw new Exception( AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"OBDDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)"}));
	}
	

	/**
	 * Resolves the object type for a set: the set's field type definition names the BO, which the
	 * session's object type factory then instantiates.
	 */
	private ObjectType getObjectType(String setName) throws Exception {
		FieldTypeSetDB fieldTypeSet = FieldTypeSetDBFactory.getFieldTypeSet(setName,true);
		String sBOName = fieldTypeSet.getBOName();
		return SessionManager.getObjectTypeFactory().getInstance(sBOName);
	}

	/**
	 * Stored as m_uiId and passed to OBDAction.execute, so it must be set before init.
	 */
	public void setConditionName(String uiId) {
		m_uiId = uiId;
		
	}

	/**
	 * The value is the class name that init loads and casts to OBDAction, so it must be set before
	 * init.
	 */
	public void setParametersName(String action) {
		m_action = action;
	}
}

/*
 * Keeps the rows returned by an OBDAction in memory so that later calls can edit them before the
 * grid, form or tree reads them again. init fills m_dcs the same way as OBDDataModel, but
 * getFormData and getTreeData return the array without clearing it. Other code reaches a live
 * instance through getOBDDataModelWithCache using the grid's key, then changes the cache with add,
 * delete and update. Each add or delete replaces m_dcs with a new array, while update writes into
 * the current one. Rows are matched for delete and update by the key properties of the cached
 * containers, compared as strings.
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
import com.ai.appframe2.web.tag.DBGridInterfaceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 缓存OBDAction结果的数据模型，可对缓存的DC进行增删改。
 */
public class OBDDataModelWithCache implements DBGridDataModelInterface,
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
    
    /**
     * Looks up the grid registered under pk and returns its data model only when it is this cached
     * type; any other model type raises a localized mismatch error.
     */
    public static OBDDataModelWithCache getOBDDataModelWithCache(long pk)throws Exception {
		DBGridDataModelInterface model = DBGridInterfaceManager.findDBGridInterface(pk).getDBGridDataModel();
		if(model instanceof OBDDataModelWithCache){
			return (OBDDataModelWithCache)model;
		}
		throw new Exception( AppframeLocaleFactory.getResource("com.ai.appframe2.web.obd.interface_match_error",new String[]{"DBGridDataModel","OBDDataModel"}));
	}
    
	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBGridDataModelInterface#init(javax.servlet.ServletRequest, com.ai.appframe2.common.DBGFInterface)
	 */
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception{
		// Rerunning init replaces the whole cache, discarding earlier add, delete or update
		// changes.
		String setName = gfInterface.getSetname();
		//调用
		OBDAction action = (OBDAction)WebClassLoader.loadClass(m_action).newInstance();
		
		// m_action must name an OBDAction class with a public no-argument constructor, set through
		// setParametersName beforehand.
		m_dcs = action.execute((HttpServletRequest)request, m_uiId, setName);
		// A null result becomes an empty array, so count and the edit methods work on zero rows.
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
		// Same 1-based inclusive range rules as OBDDataModel.getGridData, with -1 meaning
		// unbounded, e.g. 10 rows with start 3 and end 5 return rows 3 to 5.
		if (endRowIndex > m_dcs.length)
			endRowIndex = m_dcs.length;
		if (startRowIndex < 0)
			startRowIndex = -1;
		DataContainerInterface[] result = null;
		//不限定范围，返回全部
		if (startRowIndex == -1 && endRowIndex == -1) {
			// Returns the cache array itself, so writes made by update show through it.
			result = m_dcs;
		}
		else if (startRowIndex == -1) {
			result = new DataContainerInterface[endRowIndex];
			System.arraycopy(m_dcs, 0, result, 0, endRowIndex);
		}
		else if (endRowIndex == -1) {
			result = new DataContainerInterface[m_dcs.length - startRowIndex + 1];
			System.arraycopy(m_dcs, startRowIndex - 1, result, 0,
					m_dcs.length - startRowIndex + 1);
		}
		else {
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
		// Unlike OBDDataModel, the cache is not cleared here, so repeated reads return the same
		// rows.
		return m_dcs;
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.common.DBTreeDataModelInterface#getTreeData()
	 */
	public Object getTreeData() throws Exception {
		// Also leaves the cache intact for later edits and reads.
		return m_dcs;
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
	 * The value is the class name that init loads and casts to OBDAction.
	 */
	public void setParametersName(String action) {
		m_action = action;
	}
	
	/**
	 * 添加DC数组，新加的DC排在最前面
	 * @param aDcs
	 */
	public void add(DataContainerInterface[] aDcs) {
		// A null argument leaves the cache untouched.
		if(aDcs==null)
			return;
		DataContainerInterface[] tmpList = m_dcs;
		// New rows are copied in front of the old ones, e.g. cache [A,B] plus [X,Y] becomes
		// [X,Y,A,B].
		m_dcs = new DataContainerInterface[tmpList.length+aDcs.length];
		System.arraycopy(aDcs, 0, m_dcs, 0, aDcs.length);
		System.arraycopy(tmpList, 0, m_dcs, aDcs.length, tmpList.length);
	}
	
	/**
	 * 删除缓存中第一个指定字段值与pkValue相同的DC
	 * 
	 * @param pkName 关键字段
	 * @param pkValue
	 */
	public void delete(String pkName, Object pkValue) {
		// Compares string forms, so a Long 1 and the string "1" match; only the first matching row
		// is removed, and nothing changes when none matches.
		for (int i = 0; i < m_dcs.length; i++) {
			if (m_dcs[i].get(pkName).toString().equals(pkValue.toString())) {
				delete(i);
				break;
			}
		}
	}
	
	/**
	 * 删除缓存中第一个与aDc键值相同的DC
	 * 
	 * @param aDc
	 * @throws Exception
	 */
	public void delete(DataContainerInterface aDc) throws Exception {
		if(aDc==null)
			return;
		// Calls equalsDc with the cached row first, so the cached row's key properties decide
		// which fields are compared.
		for (int i = 0; i < m_dcs.length; i++) {
			if (equalsDc(m_dcs[i], aDc)) {
				delete(i);
				break;
			}
		}
	}
	
	//直接删除数组中的第i个元素
	private void delete(int index) {
		DataContainerInterface[] tmpList = m_dcs;
		// For example, with 4 rows and index 1, row 0 is copied, then rows 2 and 3 move to
		// positions 1 and 2; the two guards skip an empty copy at either end.
		m_dcs = new DataContainerInterface[tmpList.length-1];
		if(index>0)
			System.arraycopy(tmpList, 0, m_dcs, 0, index);
		if(index<tmpList.length-1)
			System.arraycopy(tmpList, index+1,m_dcs, index, tmpList.length-index-1);
	}
	
	//更新对应的dc
	public void update(DataContainerInterface aDc) throws Exception{
		if(aDc==null)
			return;
		// Replaces the first cached row whose key values match aDc in place, keeping its position;
		// with no match the cache is unchanged.
		for (int i = 0; i < m_dcs.length; i++) {
			if (equalsDc(m_dcs[i], aDc)) {
				m_dcs[i] = aDc;
				break;
			}
		}
	}
	
	//判断两个DC是否相等
	private boolean equalsDc(DataContainerInterface aDc1,DataContainerInterface aDc2)throws Exception{
		//两个都为空视为相等
		if(aDc1==null&&aDc2==null)
			return true;
		//取aDC的键值 的key信息
		HashMap map = aDc1.getKeyProperties();	
		
		// An empty key map leaves nothing to compare, so it raises a localized error rather than
		// counting as a match.
		if(map.size()==0){
			throw new Exception(AppframeLocaleFactory.getResource("com.ai.appframe2.web.obd.empty_DCkey"));
		}
		//比较所有的key, 有一个不等则false, 全等则true
		Iterator it = map.entrySet().iterator();
		Map.Entry e = null;
		while (it.hasNext()) {
			e = (Map.Entry)it.next();	
			if(!e.getValue().toString().equals(aDc2.get(e.getKey().toString()).toString())){
				return false;
			}
		}
		return true;
	}
	
	public static void main(String[] args) {
		// Prints true, since Integer.equals compares values, not object identity.
		System.out.println(new Integer(1).equals(new Integer(1)));
	}
}

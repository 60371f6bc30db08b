/*
 * Serves grid and form tags with data that the page stored beforehand as a request attribute named
 * "InputDataName". The request-based init only caches that attribute, getGridData and getFormData
 * return it unchanged, and count accepts only a DataContainerInterface array or a CachedRowSet.
 * The conditional init and save always throw, and getConditionObject returns an empty map.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.DataContainerList;

import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.jdbc.rowset.CachedRowSet;

/**
 * 当输入的是一个DataContainerInterface对象或包含的属性和名称和DBGrid的boattrcols数目、名称相同的CachedRowSet时 
 *采用该model作为默认的数据模型
 *那么该对象只能用于DBGrid和DBForm标签
 */
public class DefaultDataModelInputData implements DBGridDataModelInterface,
		DBFormDataModelInterface
{
	private static transient Log log = LogFactory.getLog(DefaultDataModelInputData.class);
	
	//参数名称。所输入的数据采用ServletRequest对象的setAttribute、getAttribute方法设置和获得
	public static final String PAPRAMETER_NAME = "InputDataName";

	//用于缓存数据
	private Object m_data;

	public DefaultDataModelInputData()
	{
	}

	public void init(ServletRequest request, DBGFInterface gfInterface)
			throws Exception
	{
		// Caches the object without checking its type; the type is checked only when count runs.
		m_data = request.getAttribute(PAPRAMETER_NAME);
	}

	//未实现
	public void init(Object conditionObj, DBGFInterface dbGFInterface) throws Exception
	{
		String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl", 
            new String[]{"DefaultDataModelInputData.init(...)"});
        // Every call throws, so this model cannot be rebuilt from a condition object.
        throw new Exception(msg);
	}

	public Object getConditionObject()
	{
		return new HashMap();
	}

	public int count() throws Exception
	{

		// For example, an array of five containers gives 5 and a row set of five rows gives 5; a
		// null or any other type throws an AIException that names the two accepted types.
		if (m_data instanceof DataContainerInterface[])
		{
			return ((DataContainerInterface[]) m_data).length;
		} else if (m_data instanceof CachedRowSet)
		{
			return ((CachedRowSet) m_data).size();
		} else
		{
			String msg = AppframeLocaleFactory.getResource(
					"com.ai.appframe2.web.tag.input_param_limit",
					new String[] { "DataContainerInterface[]", "CachedRowSet" });
			throw new AIException(msg);
		}

	}

	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception
	{
		// Ignores both row bounds and returns the whole cached object, so any paging is left to
		// the caller.
		return m_data;
	}

	public Object getFormData() throws Exception
	{
		return m_data;
	}

	public void save(ServletRequest request, ServletResponse response,
			DataContainerList[] containerList) throws Exception
	{
		String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl", 
                new String[]{"DefaultDataModelInputData.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)"}
                );
        throw new Exception(msg);
	}

}

/*
 * Data model for grid and form tags that fetches data from an engine class chosen by the set's BO
 * name. Either init records the set name and BO attribute columns. It also records a parameter
 * map, taken either from the request attribute named by parametersName or from the "parameters"
 * entry of a condition map. getGridData and getFormData both pass that map to getDcs on a newly
 * created engine. count and save always throw, so paging and saving are unavailable through this
 * model.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.CorbaBoEngine;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.DataContainerList;
import com.ai.appframe2.web.WebClassLoader;

import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CorbaDataModel implements DBGridDataModelInterface, DBFormDataModelInterface, ConditionAndParameterModel {
	private static transient Log log = LogFactory.getLog(DefaultDataModel.class);
	private String conditionName;
	private String parametersName;
	private String setName;
	private String[] boAttrCols;
	private String condition;
	private HashMap paraList;
 
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception {
		this.setName = gfInterface.getSetname();
		this.boAttrCols = gfInterface.getBOAttrCols();
		if (parametersName != null) {
			// setParametersName must be called before this init. If it is not, paraList keeps its
			// previous value, which is null on a new instance.
			paraList = (HashMap)request.getAttribute(parametersName);
		} 
	}

	public void init(Object conditionObj, DBGFInterface dbGFInterface) {
		// conditionObj must be a HashMap, and only its "condition" and "parameters" entries are
		// read.
		HashMap map = (HashMap)conditionObj;
		this.setName = dbGFInterface.getSetname();
		this.boAttrCols = dbGFInterface.getBOAttrCols();
		this.condition = (String)map.get("condition");
		paraList = (HashMap)map.get("parameters");
	}
	
	public Object getConditionObject(){
		return new HashMap();
	}

	public int count() throws Exception {
		String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.unsupport_turn_page");
		throw new Exception(msg);
	}

	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception {
		// The row indexes are ignored, and the whole result of getDcs is returned.
		return getCorbaBoEngineClassName().getDcs(paraList);
	}

	public Object getFormData() throws Exception {
		return getCorbaBoEngineClassName().getDcs(paraList);
	}

	public void save(ServletRequest request, ServletResponse response, DataContainerList[] containerList) throws Exception {
		String msg = AppframeLocaleFactory.getResource(
			"com.ai.frame.method_not_impl", new String[] { "CorbaDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)" });
		throw new Exception(msg);
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	public void setParametersName(String parametersName) {
		this.parametersName = parametersName;
	}
	
	private CorbaBoEngine getCorbaBoEngineClassName() throws Exception{
		// The engine class name is the BO name plus "Engine": BO "x.Foo" gives "x.FooEngine". A
		// new instance is created on every call. The class needs a public no-argument constructor
		// and must implement CorbaBoEngine, or the cast throws ClassCastException.
		FieldTypeSetDB fieldTypeSet = FieldTypeSetDBFactory.getFieldTypeSet(this.setName, true);
		String className = fieldTypeSet.getBOName()+"Engine";
		Class tmpClass = WebClassLoader.loadClass(className);
        CorbaBoEngine dbInter =(CorbaBoEngine)tmpClass.newInstance();
        return dbInter;
	}
	
	public static void main(String[] args){
		
		
	}
}

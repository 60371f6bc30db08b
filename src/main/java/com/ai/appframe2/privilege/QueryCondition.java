/*
 * Collects the pieces of a query filter: property names, object type names, a separate list of
 * modified property names, condition text and named parameters. The List, StringBuffer and Map
 * getters hand out the live internal objects, so callers build the condition by changing them
 * directly. The array getters return fresh String arrays that later changes do not affect.
 */
package com.ai.appframe2.privilege;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class QueryCondition {
	private List propertyNames = new ArrayList();
	private List objectTypeNames = new ArrayList();
	private List modifyobjectTypeNames = new ArrayList();
	private StringBuffer conditionBuffer = new StringBuffer();
	private Map parameters = new HashMap();

	public String[] getPropertyNames(){
		return (String[])propertyNames.toArray(new String[0]);
	}
	
	public List getPropertyNameList(){
		return propertyNames;
	}
	
	public List getModifyPropertyNameList(){
		return modifyobjectTypeNames;
	}
	public String[] getModifyPropertyNames(){
		return (String[])modifyobjectTypeNames.toArray(new String[0]);
	}	
	
	
	
	public String[] getObjectTypeNames(){
		return (String[])objectTypeNames.toArray(new String[0]);
	}
	
	public List getObjectTypeNameList(){
		return objectTypeNames;
	}
	
	public StringBuffer getConditionBuffer(){
		return conditionBuffer;
	}
	
	public String getCondition(){
		return this.conditionBuffer.toString();
	}
	
	public Map getParameters(){
		return parameters;
	}
	

	
}

package com.ai.appframe2.web.tag;

/**
 * A data model that reads its query condition and its parameter map from the request attribute (or
 * parameter) of the names the tag gives it.
 */
public interface ConditionAndParameterModel {
	/**
	 * The name under which the condition is found, not the condition itself.
	 */
	public void setConditionName(String conditionName);

	public void setParametersName(String parametersName);
}

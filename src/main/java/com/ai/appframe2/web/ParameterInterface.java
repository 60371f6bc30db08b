package com.ai.appframe2.web;

/**
 * A named parameter value, as the Parameter elements of the XML beans carry it.
 */
public interface ParameterInterface {

	public String getName();

	public void setName(String value_);

	public String getValue();

	public void setValue(String value_);
}

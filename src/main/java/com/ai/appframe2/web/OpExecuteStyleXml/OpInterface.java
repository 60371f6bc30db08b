package com.ai.appframe2.web.OpExecuteStyleXml;

import com.ai.appframe2.web.ParameterInterface;

/**
 * An operation named in a posted RootInfo: the operator name, the row set it works on and its
 * parameters.
 */
public interface OpInterface {

	public String getID();

	public String getName();

	public String getRowSetName();

	public ParameterInterface[] getParameters();
}

package com.ai.appframe2.common;

import java.util.HashMap;

/**
 * The engine of a business object served over CORBA ("<BO name>Engine"): its rows for the parameters.
 */
public interface CorbaBoEngine {
	public Object getDcs(HashMap paraList) throws Exception;
}

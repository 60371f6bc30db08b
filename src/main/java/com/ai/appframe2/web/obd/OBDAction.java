package com.ai.appframe2.web.obd;

import com.ai.appframe2.common.DataContainerInterface;

import javax.servlet.http.HttpServletRequest;

/**
 * The action an OBD data model calls for the rows of a page's UI (uiId) and set.
 */
public interface OBDAction {
	/**
	 * The rows for one set of one page; any exception goes back to the data model.
	 */
	public DataContainerInterface[] execute(HttpServletRequest request, String uiId, String setName) throws Exception;
}

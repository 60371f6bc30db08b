package com.ai.appframe2.common;

import javax.servlet.ServletRequest;

/**
 * The data model behind a DBForm: init from the request and the form tag, then the form's row(s).
 */
public interface DBFormDataModelInterface {
	public void init(ServletRequest request, DBGFInterface gfInterface) throws Exception;

	public Object getFormData() throws Exception;
}

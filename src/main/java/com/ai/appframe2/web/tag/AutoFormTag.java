package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBFormInterface;

/**
 * ai:autoform: a form of all the set's form fields, laid out by its template.
 */
public class AutoFormTag extends DBFormTag {
	/**
	 * Only the form implementation differs; DBFormTag does the rest.
	 */
	protected DBFormInterface newForm() {
		return new AutoFormImpl();
	}
}

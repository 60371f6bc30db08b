package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBFormInterface;

/**
 * ai:dbautoform: a DBForm laid out by its template (templatename, colNum, templateEchoClassName).
 */
public class DBAutoFormTag extends DBFormTag {
	/**
	 * Only the form implementation differs; DBFormTag does the rest.
	 */
	protected DBFormInterface newForm() {
		return new DBAutoFormImpl();
	}
}

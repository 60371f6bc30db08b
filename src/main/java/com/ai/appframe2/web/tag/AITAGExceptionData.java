package com.ai.appframe2.web.tag;

import java.util.HashMap;

import javax.servlet.ServletRequest;

/**
 * Collects the errors of the tags of one page in the request attribute AI_AppFrame_Initial_Error,
 * a HashMap keyed tagType_id, which AIHtmlTag shows at the end of the page.
 */
public class AITAGExceptionData {
	public static final String REQ_ATTR = "AI_AppFrame_Initial_Error";

	public static void putReq(String tagType, String id, String msg, ServletRequest request) {
		HashMap errors = (HashMap) request.getAttribute(REQ_ATTR);
		// Created on the first error only, so the attribute exists only when some tag failed.
		if (errors == null) {
			errors = new HashMap();
			request.setAttribute(REQ_ATTR, errors);
		}
		// A second error for the same tag type and id replaces the first.
		errors.put(tagType + "_" + id, msg);
	}
}

package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBFormInterface;

/**
 * The forms of the sessions, by the number their form head carries (PK).
 */
public class DBFormInterfaceManager {
	private static final TagRegistry FORMS = new TagRegistry();

	public static long addDBFormInterface(String sessionId, DBFormInterface form) {
		// The number returned is the PK written in the form head.
		return FORMS.add(sessionId, form);
	}
}

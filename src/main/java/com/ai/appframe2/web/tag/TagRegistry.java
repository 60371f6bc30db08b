package com.ai.appframe2.web.tag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpSession;

import com.ai.appframe2.common.SessionManager;

/**
 * The tag objects (grids, forms, trees) that a page registers for its later requests: each gets a
 * number, unique in this JVM, that the page sends back; an entry is found and removed only by its
 * own session.
 */
public class TagRegistry {
	private static final AtomicLong SEQ = new AtomicLong();

	private final Map entries = new ConcurrentHashMap();

	public long add(String sessionId, Object tag) {
		long pk = SEQ.incrementAndGet();
		entries.put(new Long(pk), new Object[] { sessionId, tag });
		return pk;
	}

	public Object find(long pk) {
		Object[] entry = (Object[]) entries.get(new Long(pk));
		HttpSession session = SessionManager.getRequest() == null ? null : SessionManager.getRequest().getSession(false);
		return entry == null || session == null || !session.getId().equals(entry[0]) ? null : entry[1];
	}

	public void remove(String sessionId, long pk) {
		Object[] entry = (Object[]) entries.get(new Long(pk));
		if (entry != null && (entry[0] == null ? sessionId == null : entry[0].equals(sessionId)))
			entries.remove(new Long(pk));
	}
}

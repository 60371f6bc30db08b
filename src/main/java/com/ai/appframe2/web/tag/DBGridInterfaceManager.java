package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBGridInterface;

/**
 * The grids of the sessions: a grid of more than one page is registered for turning pages, any
 * other grid for its Excel/TXT export; DBGridServlet finds them by the number the page holds.
 */
public class DBGridInterfaceManager {
	private static final TagRegistry GRIDS = new TagRegistry();

	public static long addDBGridInterface(String sessionId, DBGridInterface grid) {
		// Paging and export use one registry, so findDBGridInterface finds either kind.
		return GRIDS.add(sessionId, grid);
	}

	public static long addDBGridInterfaceForExcelOutput(String sessionId, DBGridInterface grid) {
		// The same registry as paging, so one lookup serves both.
		return GRIDS.add(sessionId, grid);
	}

	public static void revomeDBGridInterface(String sessionId, long pk) {
		GRIDS.remove(sessionId, pk);
	}

	public static DBGridInterface findDBGridInterface(long pk) {
		// Found by number alone, as DBGridServlet receives only pk.
		return (DBGridInterface) GRIDS.find(pk);
	}
}

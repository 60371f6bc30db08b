/*
 * Implements the spine test service. The inserts run on the connection of the current framework
 * session, so the caller's transaction decides whether they are kept. insertTwice also calls the
 * SpineSingletonSV service, and load builds maps that are tagged with a static counter of loads.
 */
package com.ai.appframe2.spine;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.service.ServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

public class SpineSVImpl implements ISpineSV {
	/** Counts loads, so a reloaded cache shows a new value. */
	public static int loads = 0;

	public void insert(long id, String name) throws Exception {
		// The session owns this connection, so it is not closed here. Its transaction decides the
		// fate of the row.
		Connection conn = ServiceManager.getSession().getConnection();
		PreparedStatement ps = conn.prepareStatement("insert into spine_tx(id,name) values(?,?)");
		ps.setLong(1, id);
		ps.setString(2, name);
		ps.executeUpdate();
		ps.close();
	}

	public void insertThenFail(long id) throws Exception {
		insert(id, "fail");
		// The row is already written when this throws, so the row only survives if the transaction
		// commits anyway.
		throw new IllegalStateException("fails after insert " + id);
	}

	public void insertTwice(long id, boolean fail) throws Exception {
		insert(id, "outer");
		((ISpineSV) ServiceFactory.getService("SpineSingletonSV")).insert(id + 1, "inner");
		if (fail)
			throw new IllegalStateException("fails after nested insert " + id);
	}

	public Map load(String prefix, int size) {
		// The counter is incremented before filling, so the first load tags every value "load1"
		// and the second tags "load2".
		loads++;
		Map map = new HashMap();
		for (int i = 0; i < size; i++)
			map.put(prefix + i, "load" + loads);
		return map;
	}
}

/*
 * Counts and deletes spine_tx rows on its own JDBC connection, which is opened per call, so the
 * tests can check what the framework's transactions committed or rolled back.
 */
package com.ai.appframe2.spine;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads and clears spine_tx on a connection of its own, outside the framework's transactions.
 */
public class SpineDb {
	private static Connection open() throws Exception {
		// Opens a new connection to a fixed test database with fixed credentials.
		// try-with-resources closes it after each call.
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false", "dbuser", "<password>");
	}

	public static int count(long fromId, long toId) throws Exception {
		// BETWEEN includes both ends, so count(10, 11) covers two ids.
		try (Connection c = open(); PreparedStatement ps = c.prepareStatement("select count(*) from spine_tx where id between ? and ?")) {
			ps.setLong(1, fromId);
			ps.setLong(2, toId);
			ResultSet rs = ps.executeQuery();
			// count(*) always returns one row, so the next() call is not checked.
			rs.next();
			return rs.getInt(1);
		}
	}

	public static void clear(long fromId, long toId) throws Exception {
		try (Connection c = open(); PreparedStatement ps = c.prepareStatement("delete from spine_tx where id between ? and ?")) {
			ps.setLong(1, fromId);
			ps.setLong(2, toId);
			// The connection uses JDBC's default auto-commit, so the delete is committed at once.
			ps.executeUpdate();
		}
	}
}

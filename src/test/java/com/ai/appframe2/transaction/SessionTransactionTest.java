/*
 * Drives the thread's session directly. Tests open transactions with startTransaction, write
 * through the session's connection with insert, and check committed rows with SpineDb over ids 100
 * to 199, which are cleared before each test. Every test ends with no transaction open on the
 * session.
 */
package com.ai.appframe2.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.spine.SpineDb;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Before;
import org.junit.Test;

/**
 * The session's transaction on MariaDB: nested begins join one transaction, whose connection
 * commits, rolls back and closes only at the outermost level.
 */
public class SessionTransactionTest {
	private static void insert(Connection conn, long id) throws Exception {
		PreparedStatement ps = conn.prepareStatement("insert into spine_tx(id,name) values(?,'session')");
		ps.setLong(1, id);
		ps.executeUpdate();
		ps.close();
	}

	@Before
	public void clear() throws Exception {
		SpineDb.clear(100, 199);
	}

	@Test
	public void nestedCommitWritesAtOutermostLevelOnly() throws Exception {
		Session session = ServiceManager.getSession();
		session.startTransaction();
		Connection outer = session.getConnection();
		session.startTransaction();
		Connection inner = session.getConnection();
		assertSame(outer, inner);
		insert(inner, 100);
		// Commit and close on the shared connection at the nested level must have no effect: the
		// count stays 0 after the inner commitTransaction too.
		inner.commit();
		inner.close();
		session.commitTransaction();
		assertEquals(0, SpineDb.count(100, 100));
		insert(outer, 101);
		// Only this outermost commit writes both 100 and 101.
		session.commitTransaction();
		assertEquals(2, SpineDb.count(100, 101));
		assertFalse(session.isStartTransaction());
	}

	@Test
	public void rollbackUndoesTheWrite() throws Exception {
		Session session = ServiceManager.getSession();
		session.startTransaction();
		insert(session.getConnection(), 110);
		session.rollbackTransaction();
		assertEquals(0, SpineDb.count(110, 110));
		assertFalse(session.isStartTransaction());
	}

	@Test
	public void innerRollbackMakesTheOuterCommitFail() throws Exception {
		Session session = ServiceManager.getSession();
		session.startTransaction();
		insert(session.getConnection(), 120);
		session.startTransaction();
		// The inner rollback marks the whole transaction. The outer commit then throws
		// RollbackException and still needs an explicit rollback to end it.
		session.rollbackTransaction();
		try {
			session.commitTransaction();
			fail("commit after an inner rollback");
		} catch (javax.transaction.RollbackException expected) {
		}
		session.rollbackTransaction();
		assertEquals(0, SpineDb.count(120, 120));
		assertFalse(session.isStartTransaction());
	}
}

package com;

import static org.junit.Assert.assertFalse;

import com.ai.appframe2.common.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * MyDataSource.main starts a session transaction, takes a connection of the configured data
 * source and commits, printing no error.
 */
public class MyDataSourceTest {
	@Test
	public void mainCommitsWithoutError() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush, so the error text is already in the buffer when it is checked.
		System.setErr(new PrintStream(out, true));
		try {
			MyDataSource.main(new String[0]);
		} finally {
			// Restored in finally, so a failing main does not leave System.err redirected for
			// later tests.
			System.setErr(err);
		}
		assertFalse(out.toString(), out.toString().contains("Exception"));
		// After the commit, no transaction may still be open on the session.
		assertFalse(ServiceManager.getSession().isStartTransaction());
	}
}

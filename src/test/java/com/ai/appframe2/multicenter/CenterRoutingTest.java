/*
 * The test writes an AIConfig.xml that sets IS_MULTI_CENTER to Y into a temp directory, puts that
 * directory ahead of the current class path, and runs this class's main in a new JVM. main prints
 * the database of a connection taken while a centre is pushed, then again after the centre is
 * popped. The test reads the child's merged output and expects the centre's database first and
 * testdb after.
 */
package com.ai.appframe2.multicenter;

import static org.junit.Assert.assertTrue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Session;
import com.ai.appframe2.module.ModuleFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * With IS_MULTI_CENTER=Y, a connection of data source "base" taken after
 * CenterFactory.pushCenterInfo comes from the centre's real data source (spine-centre.module).
 * The setting is read once per JVM, so main runs in a JVM of its own whose AIConfig.xml says Y.
 */
public class CenterRoutingTest {
	private static String database(Session session) throws Exception {
		// MySQL's database() returns the connection's current schema, which shows the source the
		// connection came from.
		ResultSet rs = session.getConnection().createStatement().executeQuery("select database()");
		rs.next();
		return rs.getString(1);
	}

	public static void main(String[] args) throws Exception {
		ModuleFactory.loadModule("spine-centre.module");
		Session session = ServiceManager.getSession();
		CenterFactory.pushCenterInfo("SPINE", "2:r2");
		// The transaction starts after the push, so its connection is taken while the centre is
		// set.
		session.startTransaction();
		System.out.println("centre=" + database(session));
		session.commitTransaction();
		CenterFactory.popCenterInfo();
		session.startTransaction();
		System.out.println("after=" + database(session));
		session.commitTransaction();
		// Ends the child JVM even if other threads are still running, so waitFor in the test
		// returns.
		System.exit(0);
	}

	@Test(timeout = 120000)
	public void pushedCentreRoutesTheConnection() throws Exception {
		File dir = Files.createTempDirectory("centre").toFile();
		try (FileWriter w = new FileWriter(new File(dir, "AIConfig.xml"))) {
			w.write("<AIConfig><item name=\"IS_MULTI_CENTER\" value=\"Y\"/></AIConfig>");
		}
		// The temp directory comes first on the class path, so its AIConfig.xml is found before
		// any other copy.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				dir.getPath() + File.pathSeparator + System.getProperty("java.class.path"), CenterRoutingTest.class.getName());
		// Merges stderr into stdout so a single stream is read to its end, and the child's errors
		// appear in the failure message.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		InputStream in = p.getInputStream();
		// The output is read before waitFor, draining the pipe so the child cannot block on a full
		// buffer.
		String out = new String(in.readAllBytes());
		p.waitFor();
		assertTrue(out, out.contains("centre=spine_center2"));
		assertTrue(out, out.contains("after=testdb"));
	}
}

package com.ai.frame.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.ServerSocket;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.Test;

/**
 * FTPAgent.main against an FTP server on 127.0.0.1:21 (the address it names) with its user demo/demo:
 * it makes the folder /zzz_tmp and exits with 0. It runs in its own JVM, as it calls System.exit.
 */
public class FTPAgentMainTest {
	@Test
	public void mainMakesItsFolderOnTheLocalFtpServer() throws Exception {
		boolean free;
		// Skips the test when port 21 cannot be bound here, whether privileged or in use.
		try (ServerSocket s = new ServerSocket(21)) {
			free = true;
		} catch (Exception ex) {
			free = false;
		}
		assumeTrue("port 21 can not be bound here", free);
		File home = new File("target/attach-test/ftp21").getAbsoluteFile();
		FileUtils.deleteDirectory(home);
		FtpServer ftp = AttachActionTest.startFtp(21, home);
		try {
			// Same JDK and class path, in a child JVM, so System.exit in main does not end the
			// test run.
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), "com.ai.frame.attach.FTPAgent").inheritIO().start();
			// An exit code of 0 is the agent's success signal.
			assertEquals(0, p.waitFor());
			assertTrue(new File(home, "zzz_tmp").isDirectory());
		} finally {
			ftp.stop();
		}
	}
}

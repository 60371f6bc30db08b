import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class TestConnTest {
	@Test
	public void mainPrintsTheNumberThatNextvalReturns() throws Exception {
		// db.example reaches this machine through the hosts file given to TestConn's own JVM
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djdk.net.hosts.file=scripts/hosts", "-cp", System.getProperty("java.class.path"), "TestConn")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// All output is read before waitFor, so a full pipe cannot block the child process.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		// Passes only when the whole output is digits; the output is shown if it fails.
		assertTrue(out, out.matches("\\d+"));
	}
}

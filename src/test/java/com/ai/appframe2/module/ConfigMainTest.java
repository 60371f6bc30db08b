/*
 * Runs the two configuration mains with System.out captured and checks what they print. The third
 * test writes own.module into a temporary folder and starts this class's main in a new JVM with
 * that folder first on the class path. It then reads the child's combined output for the module id
 * that main printed; the new JVM means no service has been fetched before the module loads.
 */
package com.ai.appframe2.module;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import com.ai.appframe2.service.ServiceConfigRuntime;
import com.ai.appframe2.service.ServiceFactory;

/**
 * ModuleFactory.main and ServiceConfigRuntime.main print what the configuration holds; main loads a
 * module of its own before the first ServiceFactory.getService, in a JVM of its own.
 */
public class ConfigMainTest {

	private static String run(String which) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// UTF-8 on both the print stream and toString keeps non-ASCII output intact.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			if (which.equals("module"))
				ModuleFactory.main(new String[0]);
			else
				ServiceConfigRuntime.main(new String[0]);
		}
		finally {
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void mainsPrintTheModulesAndTheServiceConfig() throws Exception {
		String modules = run("module");
		assertTrue(modules, modules.contains("com.ai.appframe2.service.ServiceCheck"));
		String services = run("service");
		assertTrue(services, services.contains("<module file=\"service/"));
		assertTrue(services, services.contains("http://127.0.0.1:8080"));
	}

	/**
	 * Meant to run in the child JVM: any failure is printed to its output, which then lacks
	 * module=own, and System.exit ends that JVM.
	 */
	public static void main(String[] args) throws Exception {
		try {
			ModuleFactory.loadModule("own.module");
			ServiceFactory.getService("com.ai.appframe.service.RemoteDataStore");
			System.out.println("module=" + ModuleFactory.getModuleIdByURL("/own/page.jsp"));
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(0);
	}

	@Test(timeout = 120000)
	public void aModuleLoadedBeforeTheFirstServiceIsMapped() throws Exception {
		File dir = Files.createTempDirectory("module").toFile();
		try (FileWriter w = new FileWriter(new File(dir, "own.module"))) {
			w.write("<module id=\"own\" html-dir=\"/own/\"/>");
		}
		// Uses the running JVM's java binary and class path, with the temporary folder put ahead
		// of them.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				dir.getPath() + File.pathSeparator + System.getProperty("java.class.path"), ConfigMainTest.class.getName())
				.redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		assertTrue(out, out.contains("module=own"));
	}
}

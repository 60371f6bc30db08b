package com.ai.appframe2.module;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.ai.appframe2.service.ServiceConfigRuntime;

/**
 * ModuleFactory.main and ServiceConfigRuntime.main print what the configuration holds.
 */
public class ConfigMainTest {

	private static String run(String which) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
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
}

/*
 * Builds a small source tree with two Entries files in a temporary folder, runs the fileversion
 * task through an Ant project loaded from a generated build.xml, and checks the version file it
 * writes. Each Entries line /name/version/date//tag becomes path|version|date|tag ending in CRLF.
 * The D/util//// line leads into util, so Tool.java appears under /util, while a bare D line adds
 * nothing. The file lands in the real test classes folder, so it is deleted afterwards.
 */
package com.ai.appframe2.monitor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileVersionTask4CVS, run by Ant from a build.xml, writes version.info from the CVS/Entries files
 * of a source tree into a folder of the class path, where MonitorUtil.getFileVersion reads it.
 */
public class FileVersionTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void antTaskWritesVersionInfoThatMonitorUtilReads() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "CVS/Entries"), "/Main.java/1.4/Mon Mar  2 10:15:00 2009//TREL_2_0\nD/util////\n");
		write(new File(src, "util/CVS/Entries"), "/Tool.java/1.12/Tue Mar  3 08:00:00 2009//\nD\n");
		// The folder this test class was loaded from, which is on the class path where MonitorUtil
		// looks.
		File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		File build = new File(tmp.getRoot(), "build.xml");
		write(build, "<project name=\"version\" default=\"version\">"
				+ "<taskdef name=\"fileversion\" classname=\"com.ai.appframe2.monitor.FileVersionTask4CVS\"/>"
				+ "<target name=\"version\"><fileversion srcdir=\"" + src.getPath() + "\" configdir=\"" + classes.getPath() + "\"/></target>"
				+ "</project>");
		Project project = new Project();
		project.init();
		ProjectHelper.configureProject(project, build);
		project.executeTarget("version");

		File info = new File(classes, FileVersionTask4CVS.VERSIONFILE);
		try {
			assertEquals("/Main.java|1.4|Mon Mar  2 10:15:00 2009|TREL_2_0\r\n/util/Tool.java|1.12|Tue Mar  3 08:00:00 2009|\r\n",
					new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8));
			FileVersionInfo version = MonitorUtil.getFileVersion("util/Tool.java");
			// The path is passed without its leading slash and is still found; the empty tag
			// leaves a trailing space.
			assertEquals("/util/Tool.java 1.12 Tue Mar  3 08:00:00 2009 ", version.getFilename() + " " + version.getVersion() + " "
					+ version.getUpdatedate() + " " + version.getTagname());
		}
		finally {
			info.delete();
		}
	}
}

/*
 * Points SysResourceDirectoryNode at a temporary root, lays out .ds and .bo files, and checks
 * lookups through ResourceLoader. The root is static state, so it is reset to null after each
 * test. The jar test needs commons-lang in a jar on the test class path.
 */
package com.ai.appframe2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceLoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void reset() {
		SysResourceDirectoryNode.setRootDir(null);
	}

	/** Lists the .ds files of a package and its sub packages under the config root, by full name. */
	@Test
	public void findsConfigFilesByPackage() throws Exception {
		File root = tmp.getRoot();
		new File(root, "sysbo/sub").mkdirs();
		new File(root, "sysbo/Staff.ds").createNewFile();
		new File(root, "sysbo/sub/Org.ds").createNewFile();
		// A .bo file beside Org.ds, which the ds loader must leave out.
		new File(root, "sysbo/sub/Org.bo").createNewFile();
		SysResourceDirectoryNode.setRootDir(root);

		ResourceLoader loader = new ResourceLoader("sysbo", "ds");
		SourceFileInterface[] files = loader.getAllSourceArray();
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
			names[i] = files[i].getFileFullName();
		assertEquals("[sysbo.Staff.ds, sysbo.sub.Org.ds]", Arrays.toString(names));

		// Without a package the loader covers the whole root. getSource accepts a slash path, and
		// a missing name gives null rather than an exception. getAbsolutePath with false returns a
		// path under the root even for a file that does not exist.
		ResourceLoader all = new ResourceLoader("ds");
		assertEquals(new File(root, "sysbo/sub/Org.ds"), all.getSource("sysbo/sub/Org").getFileObject());
		assertNull(all.getSource("sysbo.sub.Missing"));
		assertEquals(new File(root, "sysbo/New.ds").getAbsolutePath(), all.getAbsolutePath("sysbo.New", false));
	}

	/** A dotted name is looked up as a path in a jar on the class path. */
	@Test
	public void jarResourceLoaderFindsResourceInJar() {
		URL url = JarResourceLoader.getResourceURL("org.apache.commons.lang.StringUtils.class");
		assertNotNull(url);
		assertEquals("jar", url.getProtocol());
		assertTrue(url.getPath().endsWith("!/org/apache/commons/lang/StringUtils.class"));
	}
}

/*
 * Writes small script files and a list file into a temporary folder and merges them through
 * UnionFile. It then compares the stripped output with an exact string built on the platform line
 * separator.
 */
package com.ai.appframe2.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnionFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes());
	}

	/** Merges the listed files, then strips indentation, line and block comments and blank lines. */
	@Test
	public void mergesAndStripsComments() throws Exception {
		File dir = tmp.newFolder("js");
		write(new File(dir, "a.js"), "/* header\n   of a */\nfunction a() {\n\t// inside\n    return 1; // kept\n}\n");
		write(new File(dir, "b.js"), "\n  var b = /*inline*/ 2;\n");
		// The list has a blank line and padded names, yet the output holds each file once.
		write(new File(dir, "List.txt"), "a.js\n\n  b.js  \n");
		String[] names = UnionFile.readlins(new File(dir, "List.txt").getPath());
		File merged = new File(dir, "all.js");
		FileWriter w = new FileWriter(merged);
		UnionFile.unionFiles(w, names, dir.getPath() + File.separator);
		w.close();
		File out = new File(dir, "all.min.js");
		UnionFile.deleteRowHeadSpace(merged.getPath(), out.getPath());
		String nl = System.getProperty("line.separator");
		// The leading block comment leaves an empty first line, and the inline comment leaves two
		// spaces in "var b =  2;". A full-line comment goes, while one after code stays.
		assertEquals(nl + "function a() {" + nl + "return 1; // kept" + nl + "}" + nl + "var b =  2;" + nl,
				new String(Files.readAllBytes(out.toPath())));
	}

	/** A block-comment opener with no closer, here inside a kept line comment, stays as text. */
	@Test(timeout = 5000)
	public void unclosedBlockCommentIsKept() {
		// The timeout makes the test fail rather than hang if the unclosed opener sends the
		// stripper into a loop.
		String js = "var a = 1; // see /* here\nvar b = 2;\n";
		assertEquals(js, UnionFile.deleteRemarkOfFile(js));
	}
}

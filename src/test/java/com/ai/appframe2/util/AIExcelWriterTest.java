package com.ai.appframe2.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AIExcelWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A csv file of rows; a cell holding the separator or a newline is quoted, a null cell is empty. */
	@Test
	public void writesRowsToFile() throws Exception {
		File f = tmp.newFile("grid.csv");
		FileOutputStream out = new FileOutputStream(f);
		AIExcelWriter w = new AIExcelWriter(out);
		w.writeStringArray(new String[] { "ID", "NAME", "NOTE" });
		w.writeStringAndMoveToNextCell("1");
		w.writeStringAndMoveToNextCell("Smith, J");
		// A null cell writes nothing, so the row ends with the separator: 1,"Smith, J",
		w.writeStringAndNewLine(null);
		w.writeStringArray(new String[] { "2", "Lee", "two\nlines" });
		w.save();
		w.close();
		assertEquals("ID,NAME,NOTE\n1,\"Smith, J\",\n2,Lee,\"two\nlines\"\n",
				new String(Files.readAllBytes(f.toPath())));
	}

	/** xls separates with a tab, so a comma needs no quotes and a tab does. */
	@Test
	public void xlsUsesTab() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AIExcelWriter w = new AIExcelWriter(out, "xls");
		w.writeStringArray(new String[] { "a,b", "c", "d\te" });
		w.close();
		// Rows end with \n here, independent of the platform's line separator.
		assertEquals("a,b\tc\t\"d\te\"\n", out.toString());
	}
}

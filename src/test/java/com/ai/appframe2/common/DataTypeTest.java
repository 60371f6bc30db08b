package com.ai.appframe2.common;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Test;

public class DataTypeTest {

	/** Config and request strings become the setter's type, by short or primitive type name. */
	@Test
	public void transfersStringsToNamedTypes() {
		assertEquals(Long.valueOf(12), DataType.transfer("12", "long"));
		// Surrounding spaces are trimmed before parsing.
		assertEquals(Integer.valueOf(3), DataType.transfer(" 3 ", int.class));
		// Y reads as true.
		assertEquals(Boolean.TRUE, DataType.transfer("Y", "boolean"));
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), DataType.transfer("2024-01-02 03:04:05", "DateTime"));
		// An empty string gives null for a wrapper type, not zero.
		assertEquals(null, DataType.transfer("", "Long"));
		// Date formatting drops the time part.
		assertEquals("2024-01-02", DataType.transferToString(Timestamp.valueOf("2024-01-02 03:04:05"), "Date"));
		// null reads as 0.
		assertEquals(0L, DataType.getAsLong(null));
	}

	/** Type names of service method signatures resolve to classes, arrays and primitives included. */
	@Test
	public void resolvesTypeNames() {
		assertEquals(int.class, DataType.getJavaClass("int"));
		assertEquals(String[].class, DataType.getJavaClass("String[]"));
		assertEquals(java.util.Map.class, DataType.getJavaClass("java.util.Map"));
		assertEquals("java.lang.String[]", DataType.getClassName(String[].class));
	}
}

package com.ai.appframe2.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StringUtilsTest {

	/** Sub-table expressions give their parameter names in order, for both bracket styles. */
	@Test
	public void extractsParameters() {
		assertArrayEquals(new String[] { "A", "B" }, StringUtils.getParamFromString("select * from {A},{B} where x=1", "{", "}"));
		// Markers may be several characters, such as C[ and ]; text without them gives an empty
		// array.
		assertArrayEquals(new String[] { "REGION_ID" }, StringUtils.getParamFromString("T[TABLE]_C[REGION_ID]", "C[", "]"));
		assertArrayEquals(new String[0], StringUtils.getParamFromString("no params", "{", "}"));
	}
}

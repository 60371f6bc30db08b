package com.ai.appframe2.web.tag;

/**
 * Creates the field items of a DBAutoForm.
 */
public class FieldItemFactory {
	public static FieldItemInterface getNewInstance() {
		// Each call returns a new item, so forms share none.
		return new FieldItemImpl();
	}
}

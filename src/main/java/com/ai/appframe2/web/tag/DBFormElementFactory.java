package com.ai.appframe2.web.tag;

/**
 * The default size of a form input by its edit type: getFieldLength(editType, given, "_WIDTH"|"_HEIGHT")
 * returns the given size when it is a number, else the edit type's default.
 */
public class DBFormElementFactory {
	public static int getFieldLength(String editTypeName, String length, String suffix) {
		try {
			// Null, blank or non-numeric sizes all fall to the defaults: " 80 " gives 80, but
			// "80px" gives the default.
			return Integer.parseInt(length.trim());
		} catch (Exception ex) {
			// Case is ignored, and any suffix but "_WIDTH" counts as height.
			boolean width = "_WIDTH".equalsIgnoreCase(suffix);
			// A checkbox is 20 both ways, a text area 300 by 60, anything else 150 by 20.
			if ("DBCheckBox".equalsIgnoreCase(editTypeName))
				return 20;
			if ("DBTextArea".equalsIgnoreCase(editTypeName))
				return width ? 300 : 60;
			return width ? 150 : 20;
		}
	}
}

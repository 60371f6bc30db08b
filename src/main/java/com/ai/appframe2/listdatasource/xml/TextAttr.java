package com.ai.appframe2.listdatasource.xml;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.TextElement;

/**
 * An attribute shown as text of an option; the first is the option text, further ones are the
 * extra columns of a SelectTable.
 */
public class TextAttr extends TextElement {
	public static String _tagName = "TextAttr";

	public TextAttr() {
		super();
	}

	public TextAttr(String text) {
		super(text);
	}

	/**
	 * Relies on the base unmarshal to fill the text; the cast holds because a new TextAttr is
	 * passed in.
	 */
	public static TextAttr unmarshal(Element elem) {
		return (TextAttr) TextElement.unmarshal(elem, new TextAttr());
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

/*
 * Maps a DefaultValue element to an object and back. The text is kept by the TextElement base and
 * one ID attribute is added on top, and both marshal and unmarshal handle the base part first.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.TextElement;

/**
 * Default of a field: the ID attribute is the value, the text what is shown for it.
 */
public class DefaultValue extends TextElement {
	public static String _tagName = "DefaultValue";

	public Attribute ID = new Attribute("ID", "CDATA", "IMPLIED", "");

	public String getID() { return ID.getValue(); }
	public void setID(String v) { ID.setValue(v); }

	public Element marshal() {
		Element elem = super.marshal();
		elem.addAttribute(ID.marshal());
		return elem;
	}

	public static DefaultValue unmarshal(Element elem) {
		// ID is read only when the base unmarshal returned an instance; otherwise null goes back
		// to the caller.
		DefaultValue obj = (DefaultValue) TextElement.unmarshal(elem, new DefaultValue());
		if (obj == null)
			return null;
		obj.ID.setValue(elem.getAttribute("ID"));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

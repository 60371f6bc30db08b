/*
 * Maps a DataType XML element to an object and back. The type name travels as the element text,
 * which the TextElement base handles. MaxLength and Decimal are attributes, added after the base
 * element is built and read back by name.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.TextElement;

/**
 * Data type name as text (String, Long, Double, DateTime ...) with MaxLength and Decimal.
 */
public class DataType extends TextElement {
	public static String _tagName = "DataType";

	public Attribute MaxLength = new Attribute("MaxLength", "CDATA", "IMPLIED", "");
	public Attribute Decimal = new Attribute("Decimal", "CDATA", "IMPLIED", "");

	public String getMaxLength() { return MaxLength.getValue(); }
	public void setMaxLength(String v) { MaxLength.setValue(v); }
	public String getDecimal() { return Decimal.getValue(); }
	public void setDecimal(String v) { Decimal.setValue(v); }

	public Element marshal() {
		Element elem = super.marshal();
		elem.addAttribute(MaxLength.marshal());
		elem.addAttribute(Decimal.marshal());
		return elem;
	}

	public static DataType unmarshal(Element elem) {
		// The base unmarshal fills the text and returns the instance passed in. Attributes are
		// copied only when it returns an instance, so a null from it goes straight back to the
		// caller.
		DataType obj = (DataType) TextElement.unmarshal(elem, new DataType());
		if (obj == null)
			return null;
		obj.MaxLength.setValue(elem.getAttribute("MaxLength"));
		obj.Decimal.setValue(elem.getAttribute("Decimal"));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

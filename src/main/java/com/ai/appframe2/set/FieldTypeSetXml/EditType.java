/*
 * Maps an EditType element to an object and back. The edit type name is the element text held by
 * TextElement. CheckValue and UnCheckValue are optional attributes, attached after the base
 * element is built.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.TextElement;

/**
 * Edit type name as text; a DBCheckBox carries its CheckValue and UnCheckValue.
 */
public class EditType extends TextElement {
	public static String _tagName = "EditType";

	public Attribute CheckValue = new Attribute("CheckValue", "CDATA", "IMPLIED", "");
	public Attribute UnCheckValue = new Attribute("UnCheckValue", "CDATA", "IMPLIED", "");

	public EditType() {
		super();
	}

	/**
	 * Sets the name text at construction, for building the element in code rather than reading
	 * one.
	 */
	public EditType(String text) {
		super(text);
	}

	public String getCheckValue() { return CheckValue.getValue(); }
	public void setCheckValue(String v) { CheckValue.setValue(v); }
	public String getUnCheckValue() { return UnCheckValue.getValue(); }
	public void setUnCheckValue(String v) { UnCheckValue.setValue(v); }

	public Element marshal() {
		Element elem = super.marshal();
		elem.addAttribute(CheckValue.marshal());
		elem.addAttribute(UnCheckValue.marshal());
		return elem;
	}

	public static EditType unmarshal(Element elem) {
		// The two attributes are copied only when the base unmarshal returns an instance; a null
		// from it is passed back unchanged.
		EditType obj = (EditType) TextElement.unmarshal(elem, new EditType());
		if (obj == null)
			return null;
		obj.CheckValue.setValue(elem.getAttribute("CheckValue"));
		obj.UnCheckValue.setValue(elem.getAttribute("UnCheckValue"));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

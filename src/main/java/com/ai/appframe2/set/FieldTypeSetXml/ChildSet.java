package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.EmptyElement;
import com.borland.xml.toolkit.ErrorList;

/**
 * A child set: Name is the full name of another set; IsExtend (Y/N) says whether its own child
 * sets are written with it.
 */
public class ChildSet extends EmptyElement {
	public static String _tagName = "ChildSet";

	public Attribute Name = new Attribute("Name", "CDATA", "REQUIRED", "");
	public Attribute IsExtend = new Attribute("IsExtend", "CDATA", "IMPLIED", "");

	public String getName() { return Name.getValue(); }
	public String getIsExtend() { return IsExtend.getValue(); }

	public Element marshal() {
		Element elem = super.marshal();
		// Attributes go onto the element built by the base marshal, Name before IsExtend.
		elem.addAttribute(Name.marshal());
		elem.addAttribute(IsExtend.marshal());
		return elem;
	}

	/**
	 * Returns null whenever the base unmarshal yields null. The attributes are read from elem only
	 * after that check, so a null result never reaches getAttribute.
	 */
	public static ChildSet unmarshal(Element elem) {
		ChildSet obj = (ChildSet) EmptyElement.unmarshal(elem, new ChildSet());
		if (obj == null)
			return null;
		obj.Name.setValue(elem.getAttribute("Name"));
		obj.IsExtend.setValue(elem.getAttribute("IsExtend"));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

/*
 * Maps an OpParameter element, which has no content, to an object with Name, Type and Value
 * attributes and back. There are getters but no setters, so values come in through unmarshal or by
 * setting the public Attribute fields directly.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.EmptyElement;
import com.borland.xml.toolkit.ErrorList;

/**
 * A parameter of an operator: name, type and value, written into the client XML as they are.
 */
public class OpParameter extends EmptyElement {
	public static String _tagName = "OpParameter";

	public Attribute Name = new Attribute("Name", "CDATA", "REQUIRED", "");
	public Attribute Type = new Attribute("Type", "CDATA", "IMPLIED", "");
	public Attribute Value = new Attribute("Value", "CDATA", "IMPLIED", "");

	public String getName() { return Name.getValue(); }
	public String getType() { return Type.getValue(); }
	public String getValue() { return Value.getValue(); }

	public Element marshal() {
		Element elem = super.marshal();
		elem.addAttribute(Name.marshal());
		elem.addAttribute(Type.marshal());
		elem.addAttribute(Value.marshal());
		return elem;
	}

	public static OpParameter unmarshal(Element elem) {
		// The attributes are filled only when the EmptyElement base returns an instance; a null
		// from it is returned as is.
		OpParameter obj = (OpParameter) EmptyElement.unmarshal(elem, new OpParameter());
		if (obj == null)
			return null;
		obj.Name.setValue(elem.getAttribute("Name"));
		obj.Type.setValue(elem.getAttribute("Type"));
		obj.Value.setValue(elem.getAttribute("Value"));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

/*
 * Converts an OptionList element, which has attributes only and no content, to and from three
 * string attributes. marshal lets EmptyElement build the bare element and then adds Text, Value
 * and Group. unmarshal lets EmptyElement fill a fresh instance and then copies the three
 * attributes from the element. DataSet keeps these objects, in order, as the choices of a static
 * list.
 */
package com.ai.appframe2.listdatasource.xml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.EmptyElement;
import com.borland.xml.toolkit.ErrorList;

/**
 * One option of a STATIC list data source: Text shown, Value sent, optional Group.
 */
public class OptionList extends EmptyElement {
	public static String _tagName = "OptionList";

	/**
	 * All three attributes are IMPLIED, so each may be missing from the element.
	 */
	public Attribute Text = new Attribute("Text", "CDATA", "IMPLIED", "");
	public Attribute Value = new Attribute("Value", "CDATA", "IMPLIED", "");
	public Attribute Group = new Attribute("Group", "CDATA", "IMPLIED", "");

	public String getText() { return Text.getValue(); }
	public void setText(String v) { Text.setValue(v); }
	public String getValue() { return Value.getValue(); }
	public void setValue(String v) { Value.setValue(v); }
	public String getGroup() { return Group.getValue(); }
	public void setGroup(String v) { Group.setValue(v); }

	public Element marshal() {
		Element elem = super.marshal();
		elem.addAttribute(Text.marshal());
		elem.addAttribute(Value.marshal());
		elem.addAttribute(Group.marshal());
		return elem;
	}

	public static OptionList unmarshal(Element elem) {
		OptionList obj = (OptionList) EmptyElement.unmarshal(elem, new OptionList());
		// If the base step gives null, no attribute is read and null is returned.
		if (obj == null)
			return null;
		obj.Text.setValue(elem.getAttribute("Text"));
		obj.Value.setValue(elem.getAttribute("Value"));
		obj.Group.setValue(elem.getAttribute("Group"));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

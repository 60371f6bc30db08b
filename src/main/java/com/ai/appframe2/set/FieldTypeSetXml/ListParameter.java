/*
 * Maps a ListParameter element, which has no content, to an object of three string attributes and
 * back. The EmptyElement base builds and recognizes the bare element, and LSPName, LSPType and
 * LSPValue are layered on top of it in that order.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.EmptyElement;
import com.borland.xml.toolkit.ErrorList;

/**
 * A parameter passed to a field's list data source: name, type (Const, Gobal ...) and value.
 */
public class ListParameter extends EmptyElement {
	public static String _tagName = "ListParameter";

	public Attribute LSPName = new Attribute("LSPName", "CDATA", "REQUIRED", "");
	public Attribute LSPType = new Attribute("LSPType", "CDATA", "IMPLIED", "");
	public Attribute LSPValue = new Attribute("LSPValue", "CDATA", "IMPLIED", "");

	public String getLSPName() { return LSPName.getValue(); }
	public void setLSPName(String v) { LSPName.setValue(v); }
	public String getLSPType() { return LSPType.getValue(); }
	public void setLSPType(String v) { LSPType.setValue(v); }
	public String getLSPValue() { return LSPValue.getValue(); }
	public void setLSPValue(String v) { LSPValue.setValue(v); }

	public Element marshal() {
		// The base element is built first so the three attributes have something to attach to.
		// Their order is fixed here, not taken from the source.
		Element elem = super.marshal();
		elem.addAttribute(LSPName.marshal());
		elem.addAttribute(LSPType.marshal());
		elem.addAttribute(LSPValue.marshal());
		return elem;
	}

	public static ListParameter unmarshal(Element elem) {
		ListParameter obj = (ListParameter) EmptyElement.unmarshal(elem, new ListParameter());
		// The attributes are copied only when the base unmarshal produced an instance, so a null
		// from it is passed straight back to the caller.
		if (obj == null)
			return null;
		obj.LSPName.setValue(elem.getAttribute("LSPName"));
		obj.LSPType.setValue(elem.getAttribute("LSPType"));
		obj.LSPValue.setValue(elem.getAttribute("LSPValue"));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

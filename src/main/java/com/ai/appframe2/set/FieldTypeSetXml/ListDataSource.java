/*
 * Describes the list source attached to a field: five string attributes plus an ordered list of
 * ListParameter children, converted to and from a ListDataSource element. Every flag stays a raw
 * string here, so turning Y/N or true/false into booleans is left to callers. marshal writes the
 * attributes before the parameters. unmarshal rebuilds the parameters through addListParameter, so
 * each one is parented to this source.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The list data source (.ds) a field takes its display text from. IsDynamic and HasNull are Y/N
 * (or true/false); Type 0 is a source written into the page head.
 */
public class ListDataSource extends XmlObject {
	public static String _tagName = "ListDataSource";

	public Attribute LSName = new Attribute("LSName", "CDATA", "REQUIRED", "");
	public Attribute IsDynamic = new Attribute("IsDynamic", "CDATA", "IMPLIED", "");
	public Attribute HasNull = new Attribute("HasNull", "CDATA", "IMPLIED", "");
	public Attribute NullID = new Attribute("NullID", "CDATA", "IMPLIED", "");
	public Attribute Type = new Attribute("Type", "CDATA", "IMPLIED", "");

	/**
	 * Parameters in the order they were added or read; marshal keeps that order.
	 */
	protected ArrayList _objListParameter = new ArrayList();

	public String getLSName() { return LSName.getValue(); }
	public void setLSName(String v) { LSName.setValue(v); }
	public String getIsDynamic() { return IsDynamic.getValue(); }
	public void setIsDynamic(String v) { IsDynamic.setValue(v); }
	public String getHasNull() { return HasNull.getValue(); }
	public void setHasNull(String v) { HasNull.setValue(v); }
	public String getNullID() { return NullID.getValue(); }
	public void setNullID(String v) { NullID.setValue(v); }
	public String getType() { return Type.getValue(); }
	public void setType(String v) { Type.setValue(v); }

	/**
	 * Null is refused with false. Anything else, repeats included, is parented to this source and
	 * appended.
	 */
	public boolean addListParameter(ListParameter obj) {
		if (obj == null)
			return false;
		obj._setParent(this);
		return _objListParameter.add(obj);
	}

	public int getListParameterCount() {
		return _objListParameter.size();
	}

	/**
	 * The index must lie between 0 and getListParameterCount() minus one, or the list throws.
	 */
	public ListParameter getListParameter(int index) {
		return (ListParameter) _objListParameter.get(index);
	}

	public Element marshal() {
		Element elem = new Element(get_TagName());
		elem.addAttribute(LSName.marshal());
		elem.addAttribute(IsDynamic.marshal());
		elem.addAttribute(HasNull.marshal());
		elem.addAttribute(NullID.marshal());
		elem.addAttribute(Type.marshal());
		for (Iterator it = _objListParameter.iterator(); it.hasNext();)
			elem.addContent(((ListParameter) it.next()).marshal());
		return elem;
	}

	public static ListDataSource unmarshal(Element elem) {
		// This class checks for null itself, unlike the text and empty element types, so a Field
		// without a ListDataSource child simply gets null back.
		if (elem == null)
			return null;
		ListDataSource obj = new ListDataSource();
		obj.LSName.setValue(elem.getAttribute("LSName"));
		obj.IsDynamic.setValue(elem.getAttribute("IsDynamic"));
		obj.HasNull.setValue(elem.getAttribute("HasNull"));
		obj.NullID.setValue(elem.getAttribute("NullID"));
		obj.Type.setValue(elem.getAttribute("Type"));
		// Only children tagged ListParameter are read; any other child is ignored.
		for (Iterator it = elem.getChildren(ListParameter._tagName).iterator(); it.hasNext();)
			obj.addListParameter(ListParameter.unmarshal((Element) it.next()));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

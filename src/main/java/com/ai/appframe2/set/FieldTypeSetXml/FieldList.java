/*
 * Keeps the ordered fields of a set and converts them to and from a FieldList element whose
 * children are Field elements. unmarshal adds each field through addField, so every field it reads
 * gets this list as its parent.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Iterator;

public class FieldList extends XmlObject {
	public static String _tagName = "FieldList";

	protected ArrayList _objField = new ArrayList();

	/**
	 * A null field is refused with false and not stored. Any other field, duplicates included, is
	 * linked to this list and appended.
	 */
	public boolean addField(Field obj) {
		if (obj == null)
			return false;
		obj._setParent(this);
		return _objField.add(obj);
	}

	public int getFieldCount() {
		return _objField.size();
	}

	public Field getField(int index) {
		return (Field) _objField.get(index);
	}

	public Element marshal() {
		Element elem = new Element(get_TagName());
		for (Iterator it = _objField.iterator(); it.hasNext();)
			elem.addContent(((Field) it.next()).marshal());
		return elem;
	}

	public static FieldList unmarshal(Element elem) {
		if (elem == null)
			return null;
		FieldList list = new FieldList();
		for (Iterator it = elem.getChildren(Field._tagName).iterator(); it.hasNext();)
			list.addField(Field.unmarshal((Element) it.next()));
		return list;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

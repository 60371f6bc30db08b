/*
 * Models the set element below the root: six attributes, at most one FieldList, and any number of
 * Op and ChildSet children. It converts this to and from XML, and its adders and setFieldList make
 * this object the parent of each child. marshal writes the attributes, then the FieldList, then
 * every Op, then every ChildSet. unmarshal reads each kind by tag name, so writing back regroups
 * children that the source had mixed.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A field type set: Name and Package make its full name; BOName names the business object its
 * rows come from, Title and MainField describe it, I18nRes names the bundle for field titles.
 * After the FieldList come its operators (Op) and its child sets (ChildSet).
 */
public class FieldTypeSet extends XmlObject {
	public static String _tagName = "FieldTypeSet";

	public Attribute Name = new Attribute("Name", "CDATA", "REQUIRED", "");
	public Attribute Package = new Attribute("Package", "CDATA", "IMPLIED", "");
	public Attribute Title = new Attribute("Title", "CDATA", "IMPLIED", "");
	public Attribute BOName = new Attribute("BOName", "CDATA", "IMPLIED", "");
	public Attribute MainField = new Attribute("MainField", "CDATA", "IMPLIED", "");
	public Attribute I18nRes = new Attribute("I18nRes", "CDATA", "IMPLIED", "");

	private FieldList _objFieldList;
	/**
	 * Ops and child sets are kept in insertion order, which is also the order in which they are
	 * written.
	 */
	protected ArrayList _objOp = new ArrayList();
	protected ArrayList _objChildSet = new ArrayList();

	public String getName() {
		return Name.getValue();
	}

	public void setName(String value_) {
		Name.setValue(value_);
	}

	public String getPackage() {
		return Package.getValue();
	}

	public void setPackage(String value_) {
		Package.setValue(value_);
	}

	public String getTitle() {
		return Title.getValue();
	}

	public String getBOName() {
		return BOName.getValue();
	}

	public String getMainField() {
		return MainField.getValue();
	}

	public String getI18nRes() {
		return I18nRes.getValue();
	}

	public FieldList getFieldList() {
		return _objFieldList;
	}

	/**
	 * Passing null clears the list without touching any parent link; marshal then writes no
	 * FieldList element.
	 */
	public void setFieldList(FieldList obj) {
		this._objFieldList = obj;
		if (obj != null)
			obj._setParent(this);
	}

	/**
	 * addOp and addChildSet refuse null with false and accept duplicates. The index getters throw
	 * for an index outside 0 to count minus one.
	 */
	public boolean addOp(Op obj) {
		if (obj == null)
			return false;
		obj._setParent(this);
		return _objOp.add(obj);
	}

	public int getOpCount() {
		return _objOp.size();
	}

	public Op getOp(int index) {
		return (Op) _objOp.get(index);
	}

	public boolean addChildSet(ChildSet obj) {
		if (obj == null)
			return false;
		obj._setParent(this);
		return _objChildSet.add(obj);
	}

	public int getChildSetCount() {
		return _objChildSet.size();
	}

	public ChildSet getChildSet(int index) {
		return (ChildSet) _objChildSet.get(index);
	}

	public Element marshal() {
		// Every attribute is added in a fixed order whether or not it was set; what an unset one
		// writes is up to Attribute.marshal.
		Element elem = new Element(get_TagName());
		elem.addAttribute(Name.marshal());
		elem.addAttribute(Package.marshal());
		elem.addAttribute(Title.marshal());
		elem.addAttribute(BOName.marshal());
		elem.addAttribute(MainField.marshal());
		elem.addAttribute(I18nRes.marshal());
		if (_objFieldList != null)
			elem.addContent(_objFieldList.marshal());
		for (Iterator it = _objOp.iterator(); it.hasNext();)
			elem.addContent(((Op) it.next()).marshal());
		for (Iterator it = _objChildSet.iterator(); it.hasNext();)
			elem.addContent(((ChildSet) it.next()).marshal());
		return elem;
	}

	public static FieldTypeSet unmarshal(Element elem) {
		if (elem == null)
			return null;
		FieldTypeSet fs = new FieldTypeSet();
		fs.Name.setValue(elem.getAttribute("Name"));
		fs.Package.setValue(elem.getAttribute("Package"));
		fs.Title.setValue(elem.getAttribute("Title"));
		fs.BOName.setValue(elem.getAttribute("BOName"));
		fs.MainField.setValue(elem.getAttribute("MainField"));
		fs.I18nRes.setValue(elem.getAttribute("I18nRes"));
		// If getChild finds no FieldList, FieldList.unmarshal receives null and returns null, so
		// the set ends up with no field list.
		fs.setFieldList(FieldList.unmarshal(elem.getChild(FieldList._tagName)));
		for (Iterator it = elem.getChildren(Op._tagName).iterator(); it.hasNext();)
			fs.addOp(Op.unmarshal((Element) it.next()));
		for (Iterator it = elem.getChildren(ChildSet._tagName).iterator(); it.hasNext();)
			fs.addChildSet(ChildSet.unmarshal((Element) it.next()));
		return fs;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

/*
 * Holds one field of a set and converts it to and from an XML element. The field has nine optional
 * text children kept in a string array, two attributes and four optional nested objects. The array
 * slots line up with the TEXTS names, so slot i is written under, and read back from, the tag
 * TEXTS[i]. marshal and unmarshal walk that list, then handle EditType, DataType, ListDataSource
 * and DefaultValue in that fixed order.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

/**
 * One field of a set. Text children Name, ID, Title, BOAttrName, BODisplayAttrName, IDDataType,
 * Authority (U/R), IsNull and IsPk (Y/N); attributes DisplaySeq and LinkOpName; child objects
 * EditType, DataType, ListDataSource and DefaultValue.
 */
public class Field extends XmlObject {
	public static String _tagName = "Field";

	/** Names of the text children, in the order they are written. */
	private static final String[] TEXTS = { "Name", "ID", "Title", "BOAttrName", "BODisplayAttrName", "IDDataType",
			"Authority", "IsNull", "IsPk" };

	/**
	 * Slot i holds the text of the child named TEXTS[i]. A slot left null is not written, so a
	 * newly built Field writes no text children at all.
	 */
	private String[] texts = new String[TEXTS.length];

	public Attribute DisplaySeq = new Attribute("DisplaySeq", "CDATA", "IMPLIED", "");
	public Attribute LinkOpName = new Attribute("LinkOpName", "CDATA", "IMPLIED", "");

	private EditType _objEditType;
	private DataType _objDataType;
	private ListDataSource _objListDataSource;
	private DefaultValue _objDefaultValue;

	/**
	 * Each accessor pair hard-codes its slot: 0 Name, 1 ID, 2 Title, 3 BOAttrName, 4
	 * BODisplayAttrName, 5 IDDataType, 6 Authority, 7 IsNull, 8 IsPk. Reordering TEXTS without
	 * changing these indexes would mix the values up.
	 */
	public String getNameText() { return texts[0]; }
	public void setNameText(String v) { texts[0] = v; }
	public String getIDText() { return texts[1]; }
	public void setIDText(String v) { texts[1] = v; }
	public String getTitleText() { return texts[2]; }
	public void setTitleText(String v) { texts[2] = v; }
	public String getBOAttrNameText() { return texts[3]; }
	public void setBOAttrNameText(String v) { texts[3] = v; }
	public String getBODisplayAttrNameText() { return texts[4]; }
	public void setBODisplayAttrNameText(String v) { texts[4] = v; }
	public void setIDDataTypeText(String v) { texts[5] = v; }
	public String getAuthorityText() { return texts[6]; }
	public void setAuthorityText(String v) { texts[6] = v; }
	public String getIsNullText() { return texts[7]; }
	public void setIsNullText(String v) { texts[7] = v; }
	public String getIsPkText() { return texts[8]; }
	public void setIsPkText(String v) { texts[8] = v; }

	public String getDisplaySeq() { return DisplaySeq.getValue(); }
	public void setDisplaySeq(String v) { DisplaySeq.setValue(v); }
	public String getLinkOpName() { return LinkOpName.getValue(); }
	public void setLinkOpName(String v) { LinkOpName.setValue(v); }

	public EditType getEditType() { return _objEditType; }
	public void setEditType(EditType obj) { _objEditType = obj; }
	public DataType getDataType() { return _objDataType; }
	public void setDataType(DataType obj) { _objDataType = obj; }
	public ListDataSource getListDataSource() { return _objListDataSource; }
	public void setListDataSource(ListDataSource obj) { _objListDataSource = obj; }
	public DefaultValue getDefaultValue() { return _objDefaultValue; }
	public void setDefaultValue(DefaultValue obj) { _objDefaultValue = obj; }

	public Element marshal() {
		Element elem = new Element(get_TagName());
		elem.addAttribute(DisplaySeq.marshal());
		elem.addAttribute(LinkOpName.marshal());
		for (int i = 0; i < TEXTS.length; i++) {
			if (texts[i] != null)
				elem.addContent(new Element(TEXTS[i], texts[i]));
		}
		// Nested objects follow the text children, each only if set, in the order EditType,
		// DataType, ListDataSource, DefaultValue. unmarshal looks them up by tag, so this order
		// shapes only the written layout.
		if (_objEditType != null)
			elem.addContent(_objEditType.marshal());
		if (_objDataType != null)
			elem.addContent(_objDataType.marshal());
		if (_objListDataSource != null)
			elem.addContent(_objListDataSource.marshal());
		if (_objDefaultValue != null)
			elem.addContent(_objDefaultValue.marshal());
		return elem;
	}

	public static Field unmarshal(Element elem) {
		if (elem == null)
			return null;
		Field f = new Field();
		f.DisplaySeq.setValue(elem.getAttribute("DisplaySeq"));
		f.LinkOpName.setValue(elem.getAttribute("LinkOpName"));
		// Every slot is overwritten from the child with the matching tag. A text absent from the
		// element takes whatever getChildText gives for a missing child.
		for (int i = 0; i < TEXTS.length; i++)
			f.texts[i] = elem.getChildText(TEXTS[i]);
		// Each lookup passes the child straight to the matching unmarshal, even when no child was
		// found. ListDataSource.unmarshal returns null for a null element, which leaves that part
		// unset.
		f.setEditType(EditType.unmarshal(elem.getChild(EditType._tagName)));
		f.setDataType(DataType.unmarshal(elem.getChild(DataType._tagName)));
		f.setListDataSource(ListDataSource.unmarshal(elem.getChild(ListDataSource._tagName)));
		f.setDefaultValue(DefaultValue.unmarshal(elem.getChild(DefaultValue._tagName)));
		return f;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

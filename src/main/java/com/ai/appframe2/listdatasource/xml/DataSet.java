/*
 * Converts a DataSet XML element to and from an object through the Borland XML toolkit. unmarshal
 * reads the SetType and I18nRes attributes, then the eight text children named in TEXTS, then
 * every TextAttr and OptionList child. marshal writes them back in that same order. The eight
 * texts share one array indexed in step with TEXTS, so each getter and setter pair works on a
 * fixed slot. Children attached through addTextAttr, setTextAttr or addOptionList are given this
 * object as parent.
 */
package com.ai.appframe2.listdatasource.xml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Where the options of a list data source come from. SetType is BODATA (BOName, Conditon),
 * SQLDATA (SqlString, DataSource), STATIC (OptionList), FUNCTION (ClassName, FunctionName) or
 * SERVICE (ClassName is the service id). ValueAttr, TextAttr and GroupAttr name the columns.
 * Each text child is dropped by setting it to null.
 */
public class DataSet extends XmlObject {
	public static String _tagName = "DataSet";

	/**
	 * Slot i of texts belongs to tag TEXTS[i], so reordering this array changes which accessor
	 * reads which child. For example, index 3 is Conditon and is read by getConditonText.
	 */
	private static final String[] TEXTS = { "SqlString", "DataSource", "BOName", "Conditon", "ValueAttr", "GroupAttr",
			"ClassName", "FunctionName" };

	/**
	 * A null slot means the child is absent, and marshal leaves it out. unmarshal stores whatever
	 * getChildText returns for each tag.
	 */
	private String[] texts = new String[TEXTS.length];

	public Attribute SetType = new Attribute("SetType", "CDATA", "REQUIRED", "");
	public Attribute I18nRes = new Attribute("I18nRes", "CDATA", "IMPLIED", "");

	protected ArrayList _objTextAttr = new ArrayList();
	protected ArrayList _objOptionList = new ArrayList();

	public String getSetType() { return SetType.getValue(); }
	public void setSetType(String v) { SetType.setValue(v); }
	public String getI18nRes() { return I18nRes.getValue(); }
	public void setI18nRes(String v) { I18nRes.setValue(v); }

	public String getSqlStringText() { return texts[0]; }
	public void setSqlStringText(String v) { texts[0] = v; }
	/**
	 * setSqlString and setSqlStringText write the same slot. The same holds for each pair of
	 * setters below.
	 */
	public void setSqlString(String v) { texts[0] = v; }
	public String getDataSourceText() { return texts[1]; }
	public void setDataSourceText(String v) { texts[1] = v; }
	public void setDataSource(String v) { texts[1] = v; }
	public String getBONameText() { return texts[2]; }
	public void setBONameText(String v) { texts[2] = v; }
	public void setBOName(String v) { texts[2] = v; }
	public String getConditonText() { return texts[3]; }
	public void setConditonText(String v) { texts[3] = v; }
	public void setConditon(String v) { texts[3] = v; }
	public String getValueAttrText() { return texts[4]; }
	public void setValueAttrText(String v) { texts[4] = v; }
	public void setValueAttr(String v) { texts[4] = v; }
	public String getGroupAttrText() { return texts[5]; }
	public void setGroupAttrText(String v) { texts[5] = v; }
	public void setGroupAttr(String v) { texts[5] = v; }
	public String getClassNameText() { return texts[6]; }
	public void setClassNameText(String v) { texts[6] = v; }
	public void setClassName(String v) { texts[6] = v; }
	public String getFunctionNameText() { return texts[7]; }
	public void setFunctionNameText(String v) { texts[7] = v; }
	public void setFunctionName(String v) { texts[7] = v; }

	public int getTextAttrCount() {
		return _objTextAttr.size();
	}

	public TextAttr getTextAttr(int index) {
		return (TextAttr) _objTextAttr.get(index);
	}

	/**
	 * A null child is refused with false instead of being added. This also drops null results
	 * coming from TextAttr.unmarshal during unmarshal.
	 */
	public boolean addTextAttr(TextAttr obj) {
		if (obj == null)
			return false;
		obj._setParent(this);
		return _objTextAttr.add(obj);
	}

	/**
	 * obj must be non-null because it is dereferenced first. index must already exist, since
	 * ArrayList.set replaces an element and never appends.
	 */
	public void setTextAttr(int index, TextAttr obj) {
		obj._setParent(this);
		_objTextAttr.set(index, obj);
	}

	public TextAttr removeTextAttr(int index) {
		return (TextAttr) _objTextAttr.remove(index);
	}

	public int getOptionListCount() {
		return _objOptionList.size();
	}

	public OptionList getOptionList(int index) {
		return (OptionList) _objOptionList.get(index);
	}

	public boolean addOptionList(OptionList obj) {
		if (obj == null)
			return false;
		obj._setParent(this);
		return _objOptionList.add(obj);
	}

	public OptionList removeOptionList(int index) {
		return (OptionList) _objOptionList.remove(index);
	}

	/**
	 * Attributes are written first, then the non-null texts in TEXTS order, then the TextAttr
	 * children, then the OptionList children.
	 */
	public Element marshal() {
		Element elem = new Element(get_TagName());
		elem.addAttribute(SetType.marshal());
		elem.addAttribute(I18nRes.marshal());
		for (int i = 0; i < TEXTS.length; i++) {
			if (texts[i] != null)
				elem.addContent(new Element(TEXTS[i], texts[i]));
		}
		for (Iterator it = _objTextAttr.iterator(); it.hasNext();)
			elem.addContent(((TextAttr) it.next()).marshal());
		for (Iterator it = _objOptionList.iterator(); it.hasNext();)
			elem.addContent(((OptionList) it.next()).marshal());
		return elem;
	}

	/**
	 * A null element gives a null DataSet. This lets UIDataSrc pass in the result of getChild
	 * directly.
	 */
	public static DataSet unmarshal(Element elem) {
		if (elem == null)
			return null;
		DataSet obj = new DataSet();
		obj.SetType.setValue(elem.getAttribute("SetType"));
		obj.I18nRes.setValue(elem.getAttribute("I18nRes"));
		for (int i = 0; i < TEXTS.length; i++)
			obj.texts[i] = elem.getChildText(TEXTS[i]);
		for (Iterator it = elem.getChildren(TextAttr._tagName).iterator(); it.hasNext();)
			obj.addTextAttr(TextAttr.unmarshal((Element) it.next()));
		for (Iterator it = elem.getChildren(OptionList._tagName).iterator(); it.hasNext();)
			obj.addOptionList(OptionList.unmarshal((Element) it.next()));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

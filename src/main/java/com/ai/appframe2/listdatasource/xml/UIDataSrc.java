/*
 * Reads and writes the root element of a list data source file. unmarshal takes a root element,
 * either directly or parsed from an InputStream or Reader. It reads DisType and NeedCache, the
 * Name and Package texts, each Parameter child and one DataSet child. marshal builds the element
 * in that same order. Its String overload writes the result to a file with two-space indentation
 * in UTF-8. Parameters and the DataSet are given this object as parent when attached.
 */
package com.ai.appframe2.listdatasource.xml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.Outputter;
import com.borland.xml.toolkit.XmlObject;
import com.borland.xml.toolkit.XmlUtil;

import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Root of a list data source file (.ds):
 * &lt;UIDataSrc DisType NeedCache&gt;&lt;Name/&gt;&lt;Package/&gt;&lt;Parameter .../&gt;&lt;DataSet .../&gt;
 */
public class UIDataSrc extends XmlObject {
	public static String _tagName = "UIDataSrc";

	public Attribute DisType = new Attribute("DisType", "CDATA", "IMPLIED", "");
	public Attribute NeedCache = new Attribute("NeedCache", "CDATA", "IMPLIED", "");

	/**
	 * A null name or package means the matching child element is left out by marshal.
	 */
	private String nameText;
	private String packageText;
	private DataSet _objDataSet;
	protected ArrayList _objParameter = new ArrayList();

	public String getNameText() { return nameText; }
	public void setNameText(String v) { nameText = v; }
	public String getPackageText() { return packageText; }
	public void setPackageText(String v) { packageText = v; }
	public String getDisType() { return DisType.getValue(); }
	public void setDisType(String v) { DisType.setValue(v); }
	public String getNeedCache() { return NeedCache.getValue(); }
	public void setNeedCache(String v) { NeedCache.setValue(v); }

	public DataSet getDataSet() {
		return _objDataSet;
	}

	/**
	 * Null is accepted and clears the data set, and marshal then writes no DataSet child.
	 */
	public void setDataSet(DataSet obj) {
		_objDataSet = obj;
		if (obj != null)
			obj._setParent(this);
	}

	public int getParameterCount() {
		return _objParameter.size();
	}

	public Parameter getParameter(int index) {
		return (Parameter) _objParameter.get(index);
	}

	/**
	 * Null is refused with false, so a Parameter child that unmarshals to null is skipped rather
	 * than stored.
	 */
	public boolean addParameter(Parameter obj) {
		if (obj == null)
			return false;
		obj._setParent(this);
		return _objParameter.add(obj);
	}

	public Parameter removeParameter(int index) {
		return (Parameter) _objParameter.remove(index);
	}

	public Element marshal() {
		Element elem = new Element(get_TagName());
		elem.addAttribute(DisType.marshal());
		elem.addAttribute(NeedCache.marshal());
		if (nameText != null)
			elem.addContent(new Element("Name", nameText));
		if (packageText != null)
			elem.addContent(new Element("Package", packageText));
		for (Iterator it = _objParameter.iterator(); it.hasNext();)
			elem.addContent(((Parameter) it.next()).marshal());
		if (_objDataSet != null)
			elem.addContent(_objDataSet.marshal());
		return elem;
	}

	public void marshal(String fileName) throws Exception {
		XmlUtil.writeDocument(fileName, marshal(), null, null, new Outputter("  ", "UTF-8"));
	}

	/**
	 * Takes the caller's Outputter, whereas the file overload always uses two-space indentation
	 * and UTF-8.
	 */
	public void marshal(Writer writer, Outputter outputter) throws Exception {
		XmlUtil.writeDocument(writer, marshal(), null, null, outputter);
	}

	public static UIDataSrc unmarshal(Element elem) {
		if (elem == null)
			return null;
		UIDataSrc obj = new UIDataSrc();
		obj.DisType.setValue(elem.getAttribute("DisType"));
		obj.NeedCache.setValue(elem.getAttribute("NeedCache"));
		obj.nameText = elem.getChildText("Name");
		obj.packageText = elem.getChildText("Package");
		for (Iterator it = elem.getChildren(Parameter._tagName).iterator(); it.hasNext();)
			obj.addParameter(Parameter.unmarshal((Element) it.next()));
		// Only the one child that getChild returns is read. If there is none, DataSet.unmarshal
		// turns the null into a null data set.
		obj.setDataSet(DataSet.unmarshal(elem.getChild(DataSet._tagName)));
		return obj;
	}

	/**
	 * The parsed root is read as a UIDataSrc whatever its tag name.
	 */
	public static UIDataSrc unmarshal(InputStream in) {
		return unmarshal(XmlUtil.getDocRootElement(in));
	}

	public static UIDataSrc unmarshal(Reader reader) {
		return unmarshal(XmlUtil.getDocRootElement(reader));
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

/*
 * Wraps the document root around a single FieldTypeSet and converts the whole tree to and from
 * XML. setFieldTypeSet makes this root the parent of the set, and marshal(Writer) serializes the
 * element tree in the chosen encoding. The unmarshal overloads either read a stream or take a root
 * element that is already parsed.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.Outputter;
import com.borland.xml.toolkit.XmlObject;
import com.borland.xml.toolkit.XmlUtil;

import java.io.InputStream;
import java.io.Writer;

/**
 * Root of a field type set file (.set) and of the XML that web.tag.AutoSet writes:
 * &lt;ROOTINFO&gt;&lt;FieldTypeSet ...&gt;&lt;FieldList&gt;&lt;Field&gt;...
 */
public class ROOTINFO extends XmlObject {
	public static String _tagName = "ROOTINFO";

	private FieldTypeSet _objFieldTypeSet;

	/**
	 * Used only by marshal(Writer). Each write reads the current value, so _setEncoding must be
	 * called before writing to change it.
	 */
	private String encoding = "GB2312";

	public void _setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public FieldTypeSet getFieldTypeSet() {
		return _objFieldTypeSet;
	}

	public void setFieldTypeSet(FieldTypeSet obj) {
		this._objFieldTypeSet = obj;
		if (obj != null)
			obj._setParent(this);
	}

	public Element marshal() {
		Element elem = new Element(get_TagName());
		if (_objFieldTypeSet != null)
			elem.addContent(_objFieldTypeSet.marshal());
		return elem;
	}

	public void marshal(Writer writer) throws Exception {
		// The element tree is rebuilt from the current objects on every call before it is written.
		XmlUtil.writeDocument(writer, marshal(), null, null, new Outputter("  ", encoding));
	}

	public static ROOTINFO unmarshal(Element elem) {
		if (elem == null)
			return null;
		ROOTINFO root = new ROOTINFO();
		root.setFieldTypeSet(FieldTypeSet.unmarshal(elem.getChild(FieldTypeSet._tagName)));
		return root;
	}

	public static ROOTINFO unmarshal(InputStream in) {
		// The stream is only read here, never closed, so the caller must close it.
		return unmarshal(XmlUtil.getDocRootElement(in));
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

/*
 * Reads and writes the lists of allowed data type and edit type names, each stored as the plain
 * text of a DataType or EditType element. The unmarshal overloads take an element, a file name or
 * a URL. The file and URL forms parse the document and hand its root to the element form.
 */
package com.ai.appframe2.set.TypeCollection;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;
import com.borland.xml.toolkit.XmlUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The collection of types a field type set may use (com/ai/appframe2/set/TypeCollection.type):
 * &lt;TypeCollection&gt;&lt;DataType&gt;String&lt;/DataType&gt;...&lt;EditType&gt;DBEdit&lt;/EditType&gt;...
 */
public class TypeCollection extends XmlObject {
	public static String _tagName = "TypeCollection";

	private List dataTypes = new ArrayList();
	private List editTypes = new ArrayList();

	/**
	 * Both getters return the live lists, so entries added by callers are written by marshal.
	 * Every entry must be a String, or marshal fails its cast.
	 */
	public List getDataTypeList() {
		return dataTypes;
	}

	public List getEditTypeList() {
		return editTypes;
	}

	public Element marshal() {
		Element elem = new Element(get_TagName());
		// All data types are written before all edit types, so any interleaving in a source file
		// is not kept.
		for (Iterator it = dataTypes.iterator(); it.hasNext();)
			elem.addContent(new Element("DataType", (String) it.next()));
		for (Iterator it = editTypes.iterator(); it.hasNext();)
			elem.addContent(new Element("EditType", (String) it.next()));
		return elem;
	}

	public static TypeCollection unmarshal(Element elem) {
		if (elem == null)
			return null;
		TypeCollection obj = new TypeCollection();
		for (Iterator it = elem.getChildren("DataType").iterator(); it.hasNext();)
			obj.dataTypes.add(((Element) it.next()).getText());
		for (Iterator it = elem.getChildren("EditType").iterator(); it.hasNext();)
			obj.editTypes.add(((Element) it.next()).getText());
		return obj;
	}

	public static TypeCollection unmarshal(String fileName) {
		try {
			InputStream in = new FileInputStream(fileName);
			// The inner finally closes the file even when parsing fails. An IOException from
			// opening, reading or closing gives null.
			try {
				return unmarshal(XmlUtil.getDocRootElement(in));
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			return null;
		}
	}

	public static TypeCollection unmarshal(URL url) {
		// A null URL, such as from a resource lookup that found nothing, gives null instead of a
		// parse attempt.
		return url == null ? null : unmarshal(XmlUtil.getDocRootElement(url));
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

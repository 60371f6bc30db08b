package com.ai.appframe2.bo;

import com.ai.appframe2.common.ObjectType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * A business object type read from its .bo definition:
 * <pre>
 * &lt;bo name="a.b.Name" table="TABLE_NAME"&gt;
 *   &lt;property name="ID" type="Long" column="ID" key="true"/&gt;
 *   &lt;property name="TEXT" type="String" virtual="true"/&gt;
 * &lt;/bo&gt;
 * </pre>
 * The column defaults to the property name. Names are matched ignoring case.
 */
public class ObjectTypeImpl implements ObjectType {
	private final String m_fullName;
	private final String m_table;
	private final Map m_properties = new LinkedHashMap();
	private final HashMap m_keys = new HashMap();

	public ObjectTypeImpl(Element root) {
		m_fullName = root.attributeValue("name");
		m_table = root.attributeValue("table");
		for (Iterator it = root.elementIterator("property"); it.hasNext();) {
			Element e = (Element) it.next();
			String name = e.attributeValue("name");
			// A property without a column attribute is stored in the column of its own name.
			String column = e.attributeValue("column", name);
			// key="true" wins over virtual="true", so a key is always read and written.
			String kind = "true".equalsIgnoreCase(e.attributeValue("key")) ? "PK"
					: "true".equalsIgnoreCase(e.attributeValue("virtual")) ? "VIRTUAL" : "COL";
			Property p = new Property(name, kind, column, e.attributeValue("type", "String"));
			// Stored upper-cased for case-blind lookup; getName still gives the spelling from the
			// file.
			m_properties.put(name.toUpperCase(), p);
			if ("PK".equals(kind))
				m_keys.put(name, p);
		}
	}

	public String getName() {
		// "a.b.Name" gives "Name"; a name without dots is returned whole.
		return m_fullName.substring(m_fullName.lastIndexOf('.') + 1);
	}

	public String getFullName() {
		return m_fullName;
	}

	public String getMapingEnty() {
		return m_table;
	}

	public Property getProperty(String name) {
		return name == null ? null : (Property) m_properties.get(name.toUpperCase());
	}

	public boolean hasProperty(String name) {
		return getProperty(name) != null;
	}

	public String[] getPropertyNames() {
		String[] names = new String[m_properties.size()];
		int i = 0;
		for (Iterator it = m_properties.values().iterator(); it.hasNext();)
			names[i++] = ((Property) it.next()).getName();
		return names;
	}

	public HashMap getKeyProperties() {
		// Callers get this type's own map, not a copy.
		return m_keys;
	}

	/** The property stored in the given column, or null. */
	public Property getPropertyByColumn(String column) {
		// The first property in declaration order with a matching column wins.
		for (Iterator it = m_properties.values().iterator(); it.hasNext();) {
			Property p = (Property) it.next();
			if (p.getMapingColName().equalsIgnoreCase(column))
				return p;
		}
		return null;
	}

	public String toString() {
		return m_fullName;
	}
}

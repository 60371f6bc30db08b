package com.ai.appframe2.web;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Named string values sent back to the page as XML:
 * <CustomProperty><Property Name="..." Value="..."/>...</CustomProperty>.
 * The XML is one line with double-quoted attributes, so it can be put in a single-quoted script string.
 */
public class CustomProperty {

	/**
	 * LinkedHashMap keeps the order in which names were first set. Setting a name again replaces
	 * its value in place.
	 */
	private Map m_values = new LinkedHashMap();

	private CustomProperty() {
	}

	/** Each call gives a new, empty property set. */
	public static CustomProperty getInstance() {
		return new CustomProperty();
	}

	public void set(String name, String value) {
		m_values.put(name, value);
	}

	public void clear() {
		m_values.clear();
	}

	public String toXmlString() {
		StringBuilder xml = new StringBuilder("<CustomProperty>");
		for (Iterator it = m_values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			xml.append("<Property Name=\"").append(escape((String) e.getKey()));
			// A null value is written as an empty attribute.
			xml.append("\" Value=\"").append(escape(e.getValue() == null ? "" : (String) e.getValue()));
			xml.append("\"/>");
		}
		return xml.append("</CustomProperty>").toString();
	}

	private static String escape(String s) {
		String x = StringEscapeUtils.escapeXml(s);
		// Line breaks become character references, which keeps the XML on one line. escapeXml
		// already turns quotes and apostrophes into entities.
		return x == null ? null : x.replace("\r", "&#13;").replace("\n", "&#10;");
	}
}

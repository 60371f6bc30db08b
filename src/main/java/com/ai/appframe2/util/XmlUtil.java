/*
 * dom4j helpers: parse a stream or a string with a new SAXReader on each call and return the root
 * element, build an element with optional text, and pretty-print an element, with the UTF-8
 * declaration prepended by hand when asked.
 */
package com.ai.appframe2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * dom4j的XML读写工具
 */
public class XmlUtil {

	public static Element createElement(String name, String text) {
		Element e = DocumentHelper.createElement(name);
		// Null or empty text leaves the element without a text node.
		if (text != null && text.length() > 0)
			e.setText(text);
		return e;
	}

	public static Element parseXml(InputStream in) throws Exception {
		return new SAXReader().read(in).getRootElement();
	}

	public static Element parseXmlOfString(String xml) throws Exception {
		return new SAXReader().read(new StringReader(xml)).getRootElement();
	}

	private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * 格式化输出元素，不带XML声明
	 */
	public static String formatElement(Element e) {
		StringWriter writer = new StringWriter();
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			// The writer's own declaration is suppressed so that formatElementWithXML can put the
			// fixed UTF-8 declaration in front, whatever encoding the final writer uses.
			format.setSuppressDeclaration(true);
			XMLWriter w = new XMLWriter(writer, format);
			w.write(e);
			w.flush();
		}
		catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		// trim drops any surrounding whitespace the pretty printer adds, so the text starts at the
		// element.
		return writer.toString().trim();
	}

	/**
	 * 格式化输出元素，带XML声明
	 */
	public static String formatElementWithXML(Element e) {
		return DECLARATION + formatElement(e);
	}

	/**
	 * The writer is flushed but not closed; it stays the caller's to close.
	 */
	public static void writerXml(Writer writer, Element e) throws IOException {
		writer.write(formatElementWithXML(e));
		writer.flush();
	}
}

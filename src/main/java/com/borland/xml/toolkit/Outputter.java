/*
 * Wraps a JDOM XMLOutputter and keeps its Format in m_format. Each working setter changes m_format
 * and then hands it back with setFormat, so the change reaches the outputter. Default indent and
 * encoding come from XmlUtil.
 */
package com.borland.xml.toolkit;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Outputter {
    Format m_format;
    private XMLOutputter outputter;

    public Outputter() {
        this(XmlUtil.getDefaultIndent(), XmlUtil.getDefaultEncoding());
    }

    public Outputter(String indent) {
        this(indent,XmlUtil.getDefaultEncoding());
    }

    public Outputter(String indent, String encoding) {
        outputter = new XMLOutputter();
        m_format = outputter.getFormat();
        m_format.setIndent(indent);
        m_format.setEncoding(encoding);
        outputter.setFormat(m_format);
    }

    public Outputter(String indent, boolean newlines, String encoding,
                     boolean printEncoding, boolean printXmlDeclaration) {
        outputter = new XMLOutputter();
        m_format = outputter.getFormat();
        m_format.setIndent(indent);
        m_format.setEncoding(encoding);
        // The flag is inverted because the format stores whether to omit the encoding, not whether
        // to print it.
        m_format.setOmitEncoding(! printEncoding);
        outputter.setFormat(m_format);
    }

    /**
     * This constructor takes m_format from the given outputter's format.
     */
    protected Outputter(XMLOutputter outputter) {
        if (outputter == null) {
            throw new InvalidParameterException();
        }
        this.outputter = outputter;
        m_format = outputter.getFormat();
    }

    protected XMLOutputter getObject() {
        return outputter;
    }

    public void setIndent(String indent) {
        this.m_format.setIndent(indent);
        this.outputter.setFormat(m_format);
    }

    public void setIndentSize(int indentSize) {
    }

    public void setNewlines(boolean newlines) {
    }

    public void setEncoding(String encoding) {
        this.m_format.setEncoding(encoding);
        this.outputter.setFormat(m_format);
    }

    public void setPrintEncoding(boolean printEncoding) {
        // Same inversion as in the five-argument constructor: true here means the encoding is
        // written.
        this.m_format.setOmitEncoding(! printEncoding);
        this.outputter.setFormat(this.m_format);
    }

    public void setPrintXMLDeclaration(boolean printXMLDeclaration) {
    }
}

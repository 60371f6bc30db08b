// Stands in for the data-binding toolkit's XmlAttribute (no longer served): a wrapper over a
// JDOM attribute, as Element reads and writes it.
package com.borland.xml.toolkit;

public class XmlAttribute {
    private org.jdom.Attribute attribute;

    public XmlAttribute(String name, String value) {
        this.attribute = new org.jdom.Attribute(name, value);
    }

    protected XmlAttribute(org.jdom.Attribute attribute) {
        if (attribute == null) throw new InvalidParameterException();
        this.attribute = attribute;
    }

    protected org.jdom.Attribute getObject() {
        // An attribute read from a parsed element is copied before it goes under another element.
        return attribute.getParent() == null ? attribute : (org.jdom.Attribute) attribute.clone();
    }

    public String getName() {
        return attribute.getName();
    }

    public String getValue() {
        return attribute.getValue();
    }
}

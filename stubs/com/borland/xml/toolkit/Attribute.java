// Stands in for the data-binding toolkit's Attribute (no longer served): one declared attribute
// of a bean (name, DTD type, use, default). An attribute that was never set or was absent when
// read holds null and is not written.
package com.borland.xml.toolkit;

public class Attribute {
    private String name;
    private String value;

    public Attribute(String name, String type, String use, String defaultValue) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(XmlAttribute attribute) {
        this.value = attribute == null ? null : attribute.getValue();
    }

    public XmlAttribute marshal() {
        return value == null ? null : new XmlAttribute(name, value);
    }
}

// Stands in for the data-binding toolkit's EmptyElement (no longer served): a bean whose element
// has attributes only.
package com.borland.xml.toolkit;

public abstract class EmptyElement extends XmlObject {
    public EmptyElement() {
    }

    public EmptyElement(boolean dispatchSAXEvents) {
    }

    public Element marshal() {
        return new Element(get_TagName());
    }

    /** Returns the given bean for the element; null when there is no element. */
    public static EmptyElement unmarshal(Element elem, EmptyElement obj) {
        return elem == null ? null : obj;
    }
}

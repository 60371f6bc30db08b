// Stands in for the data-binding toolkit's ElementError (no longer served): a required child
// element of the given class is missing under an element.
package com.borland.xml.toolkit;

public class ElementError {
    private XmlObject parent;
    private Class child;

    public ElementError(XmlObject parent, Class child) {
        this.parent = parent;
        this.child = child;
    }

    public String toString() {
        String name = child.getName();
        return "<" + parent.get_TagName() + "> misses a required <" + name.substring(name.lastIndexOf('.') + 1) + ">";
    }
}

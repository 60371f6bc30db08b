// Stands in for the data-binding toolkit's TextElement (no longer served): a bean whose element
// holds only text (and attributes the subclass adds).
package com.borland.xml.toolkit;

public abstract class TextElement extends XmlObject {
    private String text;

    public TextElement() {
    }

    public TextElement(boolean dispatchSAXEvents) {
    }

    public TextElement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Element marshal() {
        return new Element(get_TagName()).setText(text);
    }

    /** Fills the given bean with the element's text; null when there is no element. */
    public static TextElement unmarshal(Element elem, TextElement obj) {
        if (elem == null || obj == null) return null;
        obj.setText(elem.getText());
        return obj;
    }
}

// Stands in for the data-binding toolkit's DOMAdapterNotFoundException (no longer served): no
// JDOM DOM adapter is mapped for the named DOM parser.
package com.borland.xml.toolkit;

public class DOMAdapterNotFoundException extends Exception {
    public DOMAdapterNotFoundException(String message) {
        super(message);
    }
}

// Stands in for the data-binding toolkit's InvalidParameterException (no longer served): thrown
// when a toolkit wrapper is given a null JDOM object.
package com.borland.xml.toolkit;

public class InvalidParameterException extends RuntimeException {
    public InvalidParameterException() {
        super("Invalid parameter: null");
    }
}

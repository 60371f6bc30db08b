// Stands in for the data-binding toolkit's ErrorList (no longer served): the errors that a bean's
// validate collects from itself and its children.
package com.borland.xml.toolkit;

import java.util.ArrayList;

public class ErrorList {
    private ArrayList errors = new ArrayList();

    public void add(ErrorList list) {
        if (list != null) errors.addAll(list.errors);
    }

    public void add(ElementError error) {
        if (error != null) errors.add(error);
    }

    public int size() {
        return errors.size();
    }

    public String toString() {
        return errors.toString();
    }
}

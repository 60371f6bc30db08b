// Stands in for the data-binding toolkit's XmlObject (no longer served): the base of the generated
// XML beans. It keeps the bean's parent and the comments read before the element and after its
// last child, so that marshal writes them back where they were.
package com.borland.xml.toolkit;

import java.util.ArrayList;
import java.util.Collection;

public abstract class XmlObject {
    private XmlObject parent;
    private ArrayList comments;
    private ArrayList bottomComments;

    public abstract Element marshal();

    public abstract String get_TagName();

    public abstract ErrorList validate(boolean firstError);

    public void _setParent(XmlObject parent) {
        this.parent = parent;
    }

    public Collection _marshalCommentList() {
        return comments;
    }

    public Collection _marshalBottomCommentList() {
        return bottomComments;
    }

    public void _unmarshalCommentList(ArrayList comments) {
        this.comments = comments;
    }

    public void _unmarshalBottomCommentList(ArrayList comments) {
        this.bottomComments = comments;
    }
}

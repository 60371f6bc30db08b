// Stands in for the data-binding toolkit's Comment (no longer served): a wrapper over a JDOM
// comment, kept by the beans so that comments survive unmarshal and marshal.
package com.borland.xml.toolkit;

public class Comment {
    private org.jdom.Comment comment;

    public Comment(String text) {
        this.comment = new org.jdom.Comment(text);
    }

    protected Comment(org.jdom.Comment comment) {
        if (comment == null) throw new InvalidParameterException();
        this.comment = comment;
    }

    protected org.jdom.Comment getObject() {
        // A comment read from a parsed element is copied before it goes under another element.
        return comment.getParent() == null ? comment : (org.jdom.Comment) comment.clone();
    }

    public String getText() {
        return comment.getText();
    }
}

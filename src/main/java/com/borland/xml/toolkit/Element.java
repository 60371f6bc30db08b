/*
 * Wraps a JDOM element behind a smaller API and converts between wrapper and JDOM objects at each
 * boundary. The builder methods return this so calls can be chained, and most of them ignore null
 * arguments. The reader methods build new wrapper objects around the JDOM children, attributes or
 * comments on each call, and several return null when nothing is found.
 */
package com.borland.xml.toolkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Element
{
    private org.jdom.Element element;

    public Element(String name)
    {
        this.element = new org.jdom.Element(name);
    }

    public Element(String name, String text)
    {
        this.element = new org.jdom.Element(name);
        this.element.setText(text);
    }

    protected Element(org.jdom.Element jdomElement)
    {
        // Null is rejected here so that getObject always has a backing element to return.
        if( jdomElement == null ) throw new InvalidParameterException();
        this.element = jdomElement;
    }

    protected org.jdom.Element getObject()
    {
        return this.element;
    }

    public Element setText(String text)
    {
        // Null text leaves the current text in place rather than clearing it.
        if (text != null)
            this.element.setText(text);
        return this;
    }

    public String getText() {
    // The text comes back trimmed, so " a " reads back as "a".
    return element.getTextTrim();
  }


    public Element addAttribute(XmlAttribute attribute)
    {
        if( attribute != null ) this.element.setAttribute(attribute.getObject());
        return this;
    }

    public Element addAttribute(String name, String value)
    {
        // Unlike the overload above, this one hands the name and value to JDOM without a null
        // check.
        this.element.setAttribute(name, value);
        return this;
    }

    public XmlAttribute getAttribute(String name) {
    XmlAttribute result = null;
    org.jdom.Attribute a = this.element.getAttribute(name);
    if (a != null)
      result = new XmlAttribute(a);
    return result;
  }


    public Element addContent(Element child)
    {
        if( child != null ) this.element.addContent(child.getObject());
        return this;
    }

    public Element addComment(Comment comment)
    {
        if( comment != null ) this.element.addContent(comment.getObject());
        return this;
    }

    public Element addComment(Collection comments)
    {
        if( comments != null )
        {
            Iterator iterator = comments.iterator();
            while (iterator.hasNext())
            {
                Object item = iterator.next();
                // Any item that is not a Comment wrapper is skipped silently.
                if (item instanceof Comment)
                {
                    this.element.addContent( ((Comment)item).getObject() );
                }
            }
            return this;
        }
        return this;
    }

    public Comment getComment() {
    Comment result = null;
    // Only the first comment among the direct content is returned, or null if there is none.
    Iterator iterator = element.getContent().iterator();
    while (iterator.hasNext()) {
      Object o = iterator.next();
      if (o instanceof org.jdom.Comment) {
        result = new Comment( (org.jdom.Comment) o);
        break;
      }
    }
    return result;
  }


    public List getCommentList()
    {
        ArrayList list = null;
        Iterator iterator = element.getContent().iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o instanceof org.jdom.Comment) {
                if( list == null ) list = new ArrayList(2);
                list.add( new Comment( (org.jdom.Comment) o ) );
            }
        }
        // With no comments the result is null, not an empty list, so callers must check for null.
        if( list == null || list.size() == 0 ) return null;
        return list;
    }


    public List getChildObjects() {
    ArrayList list = new ArrayList();
    Iterator iterator = element.getContent().iterator();
    while (iterator.hasNext()) {
      Object o = iterator.next();
      // Only comments and child elements are kept, in content order, and text and other content
      // kinds are dropped.
      if (o instanceof org.jdom.Comment) {
        list.add(new Comment( (org.jdom.Comment) o));
        continue;
      }
      if (o instanceof org.jdom.Element) {
        list.add(new Element( (org.jdom.Element) o));
      }
    }
    return list;
  }


    public Element getChild(String name) {
    Element result = null;
    org.jdom.Element e = this.element.getChild(name);
    if (e != null)
      result = new Element(e);
    return result;
  }

  private List getList(List items) {
    ArrayList result = new ArrayList(items.size());
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      // Every item must be an org.jdom.Element, or the cast throws.
      result.add(new Element( (org.jdom.Element) iterator.next()));
    }
    return result;
  }

    public List getChildren(String name) {
    // The result is a read-only copy of wrappers: adding to it throws, and children added later do
    // not show up in it.
    return Collections.unmodifiableList(getList(element.getChildren(name)));
  }


    public List getChildren() {
      return Collections.unmodifiableList(getList(element.getChildren()));
  }


    public String getName() {
    return element.getName();
  }


    public String getChildText(String name) {
    String result=null;
    org.jdom.Element e = this.element.getChild(name);
	// A missing child gives null, while a present child with no text gives an empty string.
	if (e != null)
      result = e.getTextTrim();
    return result;
  }
}

package com.ai.appframe2.web.OpExecuteStyleXml;

import com.borland.xml.toolkit.Comment;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlUtil;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Bean for the RootInfo document element: the list of Op children a client posts.
 */
public class RootInfo extends com.borland.xml.toolkit.XmlObject
{
  /**
  * Element Name
  */
  public static String _tagName = "RootInfo";
  /**
  * ElementInfos
  */
  protected ArrayList _objOp = new ArrayList();

  public RootInfo()
  {
    super();
  }
  public Op[] getOp()
  {
    return (Op[]) _objOp.toArray(new Op[0]);
  }
  public boolean addOp(Op obj)
  {
    // A null Op is not added, and the result is false.
    if (obj == null)
      return (false);
    // The parent is set before adding, so the Op refers back to this root.
    obj._setParent(this);
    return (_objOp.add(obj));
  }
//
// Marshal/Unmarshal Methods
//
  public Element marshal()
  {
    Element elem = new Element(get_TagName());
    for (Iterator it1 = _objOp.iterator() ; it1.hasNext(); )
    {
      Op obj = (Op) it1.next();
      // Each Op's leading comments are written before it, which keeps comment positions across a
      // round trip.
      elem.addComment(obj._marshalCommentList());
      elem.addContent(obj.marshal());
    }
    elem.addComment(_marshalBottomCommentList());
    return elem;
  }
 /**
  * unmarshal method called to build a bean instance from a document read from reader
  */
  public static RootInfo unmarshal(Reader reader)
  {
    return unmarshal(XmlUtil.getDocRootElement(reader));
  }
 /**
  * unmarshal method called to build a bean instance from an xml element
  */
  public static RootInfo unmarshal(Element elem)
  {
    if(elem == null)
      return null;
    RootInfo __objRootInfo = new RootInfo();
    // Comments gather until the next element. An Op takes them as its leading comments.
    ArrayList __comments = null;
    for(Iterator it = elem.getChildObjects().iterator(); it.hasNext();)
    {
      Object __obj = it.next();
      if( __obj instanceof Comment)
      {
        if( __comments == null )
          __comments = new ArrayList(2);
        __comments.add(__obj);
        continue;
      }
      Element __e = (Element) __obj ;
      if(__e.getName().equals(Op._tagName))
      {
        Op __objOp = Op.unmarshal(__e);
        __objRootInfo.addOp(__objOp);
        __objOp._unmarshalCommentList(__comments);
      }
      // Comments before an element that is not an Op are dropped.
      __comments = null;
    }
    // Whatever comments follow the last element become the bottom comments.
    __objRootInfo._unmarshalBottomCommentList(__comments);
    return (__objRootInfo);
  }
  /**
  *  validate method called to check for data validation by schema rules
  */
  public ErrorList validate(boolean firstError)
  {
    ErrorList errors = new ErrorList();
    // At least one Op is required.
    if ( _objOp.size() == 0)
      errors.add(new ElementError(this, Op.class));
    for (Iterator it1 = _objOp.iterator() ; it1.hasNext(); )
    {
      errors.add(((Op) it1.next()).validate(firstError));
      if ( firstError && errors.size() > 0)
        return errors;
    }
    // null, not an empty list, means valid.
    return (errors.size() == 0) ? null : errors;
  }
  public String get_TagName()
  {
    return _tagName;
  }
}//end of class

/*
 * Maps an Op XML element to and from a bean. The element has required ID, Name and RowSetName
 * attributes and a list of Parameter children. unmarshal copies the three attributes, then walks
 * the child objects in document order. It gathers comments as it goes and hands each run to the
 * next Parameter, or to the Op as bottom comments if no element follows. marshal reverses this,
 * writing each parameter's comments just before its element. validate needs at least one parameter
 * and delegates to each child, and the add and set methods record this Op as each child's parent.
 */
package com.ai.appframe2.web.OpExecuteStyleXml;

import com.ai.appframe2.web.ParameterInterface;
import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Comment;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Op extends com.borland.xml.toolkit.XmlObject  implements OpInterface
{
  /**
  * Element Name
  */
  public static String _tagName = "Op";
  /**
  * Attributes
  */
  public Attribute ID = new Attribute("ID","NMTOKEN","REQUIRED","");
  public Attribute Name = new Attribute("Name","NMTOKEN","REQUIRED","");
  public Attribute RowSetName = new Attribute("RowSetName","NMTOKEN","REQUIRED","");
  /**
  * ElementInfos
  */
  protected ArrayList _objParameter = new ArrayList();
  /**
  * Constructor those populate default values for members.
  */
  public Op()
  {
    super();
  }
    public String getID()
  {
    return ((String)ID.getValue());
  }
    public void setID(String value_)
  {
    ID.setValue(value_);
  }
    public String getName()
  {
    return ((String)Name.getValue());
  }
    public void setName(String value_)
  {
    Name.setValue(value_);
  }
    public String getRowSetName()
  {
    return ((String)RowSetName.getValue());
  }
    public void setRowSetName(String value_)
  {
    RowSetName.setValue(value_);
  }
  public Parameter[] getParameter()
  {
    // The returned array is a new copy, so changing its slots does not change the parameter list.
    return (Parameter[]) (Parameter[]) _objParameter.toArray(new Parameter[0]);
  }
  public ParameterInterface[] getParameters()
  {
    // The array's runtime type is Parameter[], which is assignable to ParameterInterface[] because
    // Parameter implements that interface.
    return (ParameterInterface[]) (Parameter[]) _objParameter.toArray(new Parameter[0]);
  }
  public void setParameter(Parameter[] objArray)
  {
    // A null or empty array clears the current list in place instead of replacing it.
    if (objArray == null || objArray.length == 0 )
    {
      _objParameter.clear();
      return;
    }
    // A non-empty array is copied into a new list, so a view returned earlier by getParameterList
    // keeps showing the old list. Null slots are stored but get no parent, and marshal and
    // validate skip them.
    _objParameter = new ArrayList(Arrays.asList(objArray));
    for (int i=0; i < objArray.length; i++)
    {
      if (objArray[i] != null)
      {
      objArray[i]._setParent(this);
      }
    }
  }
  public Parameter getParameter(int index)
  {
    return (Parameter) (Parameter) _objParameter.get(index);
  }
  public void setParameter(int index,Parameter obj)
  {
    // Passing null removes the entry at index, shrinking the list by one, instead of storing a
    // null there.
    if (obj == null)
    {
      removeParameter(index);
    }
    else
    {
      _objParameter.set(index,obj);
      obj._setParent(this);
    }
  }
  public int getParameterCount()
  {
    return _objParameter.size();
  }
  public boolean isNoParameter()
  {
    if ( this._objParameter.size() == 0)
      return true;
    else
      return false;
  }
  public List getParameterList()
  {
    // The view is read-only and backed by the live list, so it reflects later adds and removes
    // until setParameter replaces the list.
    return Collections.unmodifiableList(_objParameter);
  }
  public boolean addParameter(Parameter obj)
  {
    if (obj == null)
      return (false);
    obj._setParent(this);
    return (_objParameter.add(obj));
  }

  public boolean addParameter(Collection coParameter)
  {
    if (coParameter == null)
    {
      return(false);
    }
    // Only XmlObject elements get their parent set, but addAll still adds every element of the
    // collection, including nulls.
    for (Object obje : coParameter )
    {
      if (obje != null && obje instanceof XmlObject)
      {
         XmlObject xo =(XmlObject) obje;
         xo._setParent(this);
      }
    }
    return(_objParameter.addAll(coParameter));
  }

  public Parameter removeParameter(int index)
  {
    return (Parameter) (Parameter) _objParameter.remove(index);
  }
  public boolean removeParameter(Parameter obj)
  {
    // Removes the first element equal to obj and returns false when there is none.
    return _objParameter.remove(obj);
  }
  public void clearParameterList()
  {
    _objParameter.clear();
  }

//
// Marshal/Unmarshal Methods
//
 /** 
  * marshal Method called to build an xml element from an bean instance 
  */
  public Element marshal()
  {
    Element elem = new Element(get_TagName());
    elem.addAttribute(ID.marshal());
    elem.addAttribute(Name.marshal());
    elem.addAttribute(RowSetName.marshal());
    for (Iterator it1 = _objParameter.iterator() ; it1.hasNext(); ) 
    {
      Parameter obj = (Parameter) it1.next();
      if ( obj != null )
      {
        // Each parameter's own leading comments are written just before it, so comments keep the
        // places they had when unmarshalled.
        elem.addComment(obj._marshalCommentList());
        elem.addContent(obj.marshal());
      }
    }
    // The bottom comments are those that came after the last child element.
    elem.addComment(_marshalBottomCommentList());
    return elem;
  }
 /**
  * unmarshal method called to build a bean instance from an xml element
  */
  public static Op unmarshal(Element elem) 	
  {
    if(elem == null)
      return null;
    Op __objOp = new Op();
    if( __objOp == null)
      return null;
    __objOp.ID.setValue(elem.getAttribute("ID"));
    __objOp.Name.setValue(elem.getAttribute("Name"));
    __objOp.RowSetName.setValue(elem.getAttribute("RowSetName"));
    // Holds the comments seen since the last element. For example, <!--a--><Parameter/><!--b-->
    // gives a to the parameter and b to the Op's bottom comments.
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
      if( __obj instanceof Element)
      {
        Element __e = (Element) __obj ;
        String __name = __e.getName();
        if(__name.equals(Parameter._tagName))
        {
          Parameter __objParameter = Parameter.unmarshal(__e);
          __objOp.addParameter(__objParameter);
          __objParameter._unmarshalCommentList(__comments);
        }
        // The reset runs after every element, Parameter or not, so comments just before an element
        // with another name are dropped.
        __comments = null;
      }
    }
    // This is null when the last child object was an element rather than a comment.
    __objOp._unmarshalBottomCommentList(__comments);
    return (__objOp);
   }
  /**
  *  validate method called to check for data validation by schema rules
  */
 public ErrorList validate(boolean firstError) 
 {
   ErrorList errors = new ErrorList();
   //Validate Children
    if ( _objParameter.size() != 0)
    {
      for (Iterator it1 = _objParameter.iterator() ; it1.hasNext(); )
      {
        Parameter obj = (Parameter) it1.next();
        if (obj != null)
        {
          errors.add(obj.validate(firstError));
          // With firstError set, the first child that adds errors ends validation.
          if ( firstError && errors.size() > 0)
            return errors;
        }
      }
    }
    else
    {//_objParameter is empty - Error
        // An Op with no parameters is reported as a missing Parameter element.
        errors.add(new ElementError(this, Parameter.class));
        if ( firstError )
          return errors;
    }
   // A valid Op yields null, not an empty list.
   return (errors.size() == 0) ? null : errors;
 }
 /**
  * get all ChildObject
  */
  public List _getChildren()
  {
    List children = new ArrayList();
    if (_objParameter != null && _objParameter.size() > 0) 
    {
      // The whole list is added as one entry, so the result has at most one item.
      children.add(_objParameter);
    }
    return children;
  }
  /**
  *  get_TagName method returns the xml element name for this object 
  */
  public String get_TagName()
  {
    return _tagName;
  }
}//end of class

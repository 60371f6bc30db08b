package com.ai.appframe2.web.ListDataSourceXml;

import com.ai.appframe2.web.ParameterInterface;
import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.EmptyElement;
import com.borland.xml.toolkit.ErrorList;

/**
 * Bean for an empty Parameter element carrying only the Name and Value attributes; both are
 * declared REQUIRED NMTOKEN with an empty default.
 */
public class Parameter extends com.borland.xml.toolkit.EmptyElement implements com.ai.appframe2.web.ParameterInterface
{
  /**
  * Element Name
  */
  public static String _tagName = "Parameter";
  /**
  * Attributes
  */
  public Attribute Name = new Attribute("Name","NMTOKEN","REQUIRED","");
  public Attribute Value = new Attribute("Value","NMTOKEN","REQUIRED","");
  /**
  * Constructor those populate default values for members.
  */
  public Parameter()
  {
    super();
  }
  /**
  * Constructor(boolean dispatchSAXEvents) call super constructor 
  */
  public Parameter(boolean dispatchSAXEvents)
  {
    super(dispatchSAXEvents);
  }
    public String getName()
  {
    return ((String)Name.getValue());
  }
    public void setName(String value_)
  {
    Name.setValue(value_);
  }
    public String getValue()
  {
    return ((String)Value.getValue());
  }
    public void setValue(String value_)
  {
    Value.setValue(value_);
  }
//
// Marshal/Unmarshal Methods
//
 /** 
  * marshal Method called to build an xml element from an bean instance 
  */
  public Element marshal()
  {
    // The base class builds the bare element first, so attributes are added after it and appear in
    // the order Name, Value.
    Element elem = super.marshal();
    elem.addAttribute(Name.marshal());
    elem.addAttribute(Value.marshal());
    return elem;
  }
 /**
  * unmarshal method called to build a bean instance from an xml element
  */
  public static Parameter unmarshal(Element elem) 	
  {
    // The base unmarshal fills the given new instance from elem; a null result ends here, before
    // elem's attributes are read.
    Parameter __objParameter = (Parameter) EmptyElement.unmarshal(elem,new Parameter());
    if( __objParameter == null)
      return null;
    __objParameter.Name.setValue(elem.getAttribute("Name"));
    __objParameter.Value.setValue(elem.getAttribute("Value"));
    return (__objParameter);
   }
  /**
  *  validate method called to check for data validation by schema rules
  */
 public ErrorList validate(boolean firstError) 
 {
   // The list is always empty here, so this method always returns null; REQUIRED attributes are
   // not checked.
   ErrorList errors = new ErrorList();
   //No Children
   return (errors.size() == 0) ? null : errors;
 }
  /**
  *  get_TagName method returns the xml element name for this object 
  */
  public String get_TagName()
  {
    return _tagName;
  }
}//end of class

package com.ai.appframe2.web.OpExecuteStyleXml;

import com.ai.appframe2.web.ParameterInterface;
import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.EmptyElement;
import com.borland.xml.toolkit.ErrorList;

/**
 * Same shape as the ListDataSourceXml Parameter, but a separate class in this package, the one Op
 * works with.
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
    // Builds the bare element in the base class, then adds Name and then Value.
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
    // Returns null when the base unmarshal gives null; Op.unmarshal then fails on the null when
    // attaching comments.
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
   // Always returns null, since nothing is added to the list and REQUIRED attributes are not
   // checked.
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

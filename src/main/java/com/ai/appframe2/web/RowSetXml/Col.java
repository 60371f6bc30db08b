package com.ai.appframe2.web.RowSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.TextElement;

/**
 * Bean for a Col element whose text is the column data; Name is REQUIRED and the other six
 * attributes are IMPLIED, so their getters can return null.
 */
public class Col extends com.borland.xml.toolkit.TextElement implements ColInterface
{
  /**
  * Element Name
  */
  public static String _tagName = "Col";
  /**
  * Attributes
  */
  public Attribute Name = new Attribute("Name","CDATA","REQUIRED","");
  public Attribute ID = new Attribute("ID","CDATA","IMPLIED","");
  public Attribute OldID = new Attribute("OldID","CDATA","IMPLIED","");
  public Attribute OldText = new Attribute("OldText","CDATA","IMPLIED","");
  public Attribute NewText = new Attribute("NewText","CDATA","IMPLIED","");
  public Attribute Action = new Attribute("Action","CDATA","IMPLIED","");
  public Attribute Sts = new Attribute("Sts","CDATA","IMPLIED","");
  /**
  * Constructor those populate default values for members.
  */
  public Col()
  {
    super();
  }
  /**
  * Constructor(String text) call super constructor 
  */
  public Col(String text)
  {
    super(text);
  }
    public String getName()
  {
    return ((String)Name.getValue());
  }
    public void setName(String value_)
  {
    Name.setValue(value_);
  }
    public String getID()
  {
    return ((String)ID.getValue());
  }
    public void setID(String value_)
  {
    ID.setValue(value_);
  }
    public String getOldID()
  {
    return ((String)OldID.getValue());
  }
    public String getOldText()
  {
    return ((String)OldText.getValue());
  }
    public String getNewText()
  {
    return ((String)NewText.getValue());
  }
    public void setOldID(String value_)
  {
    OldID.setValue(value_);
  }
    public void setOldText(String value_)
  {
    OldText.setValue(value_);
  }
    public void setNewText(String value_)
  {
    NewText.setValue(value_);
  }
    public String getAction()
  {
    return ((String)Action.getValue());
  }
    public void setAction(String value_)
  {
    Action.setValue(value_);
  }
    public String getSts()
  {
    return ((String)Sts.getValue());
  }
    public void setSts(String value_)
  {
    Sts.setValue(value_);
  }
//
// Marshal/Unmarshal Methods
//
 /** 
  * marshal Method called to build an xml element from an bean instance 
  */
  public Element marshal()
  {
    // The base class builds the element with its text; attributes follow in a fixed order, Name
    // first and Sts last.
    Element elem = super.marshal();
    elem.addAttribute(Name.marshal());
    elem.addAttribute(ID.marshal());
    elem.addAttribute(OldID.marshal());
    elem.addAttribute(OldText.marshal());
    elem.addAttribute(NewText.marshal());
    elem.addAttribute(Action.marshal());
    elem.addAttribute(Sts.marshal());
    return elem;
  }
 /**
  * unmarshal method called to build a bean instance from an xml element
  */
  public static Col unmarshal(Element elem) 	
  {
    // The base unmarshal copies the element text into the new Col; a null result ends here, before
    // attributes are read.
    Col __objCol = (Col) TextElement.unmarshal(elem,new Col());
    if( __objCol == null)
      return null;
    // Attributes missing from elem are stored as whatever getAttribute returns for them, so an
    // absent ID later reads as absent.
    __objCol.Name.setValue(elem.getAttribute("Name"));
    __objCol.ID.setValue(elem.getAttribute("ID"));
    __objCol.OldID.setValue(elem.getAttribute("OldID"));
    __objCol.OldText.setValue(elem.getAttribute("OldText"));
    __objCol.NewText.setValue(elem.getAttribute("NewText"));
    __objCol.Action.setValue(elem.getAttribute("Action"));
    __objCol.Sts.setValue(elem.getAttribute("Sts"));
    return (__objCol);
   }
  /**
  *  validate method called to check for data validation by schema rules
  */
 public ErrorList validate(boolean firstError) 
 {
   // Always returns null; the REQUIRED Name is not checked here.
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

	/**get the value of Col
	 * ex <Col>text</Col> will return text
	 */
	public String getData() {
		// Same as getText; for <Col>abc</Col> it returns "abc".
		return getText();
	}
	/**Set the value of Col
  * ex <Col>text</Col> will set the text to text
	 */
	public void setData(String value_) {
		setText(value_);
	}
}//end of class

/*
 * Maps a Row XML element to and from a bean. The element has a required ID attribute, optional
 * Action and Sts attributes, an ordered list of Col children and a list of nested RowSet children.
 * Column lookups scan the Col list by name, ignoring case, and return the first match. They read
 * ID as the current value, OldID as the previous value and the element text as display text.
 * unmarshal attaches each run of comments to the next Col or RowSet. marshal writes all Cols
 * before all RowSets, and the add and set methods record this Row as the child's parent.
 */
package com.ai.appframe2.web.RowSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Comment;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Row extends com.borland.xml.toolkit.XmlObject  implements RowInterface
{
  /**
  * Element Name
  */
  public static String _tagName = "Row";
  /**
  * Attributes
  */
  public Attribute ID = new Attribute("ID","CDATA","REQUIRED","");
  public Attribute Action = new Attribute("Action","CDATA","IMPLIED","");
  public Attribute Sts = new Attribute("Sts","CDATA","IMPLIED","");
  /**
  * ElementInfos
  */
  protected ArrayList _objCol = new ArrayList();
  protected ArrayList _objRowSet = new ArrayList();
  /**
  * Constructor those populate default values for members.
  */
  public Row()
  {
    super();
  }

	/**根据Column的名字（不区分大小写）找到其对应的值，ID为空时返回OldID
	 */
	public String getColValue(String colName){
		// The first Col whose name matches ignoring case wins, and a null colName matches nothing,
		// so the result is null. The value is the Col's ID, falling back to OldID only when getID
		// returns null. For example, a Col with Name STATE, a null ID and OldID 1 gives 1 for
		// "state".
		for(int i=0;i<_objCol.size();i++){
			if((((Col)(_objCol.get(i))).getName()).equalsIgnoreCase(colName)){
				if((((Col)(_objCol.get(i))).getID())!=null){
					return (((Col)(_objCol.get(i))).getID());
				}else{
					return (((Col)(_objCol.get(i))).getOldID());
				}
			}
		}
		return null;		
	}
	/** 根据Column的名字得到新值 */
	public String getColNewValue(String colName) {
		for (int i = 0; i < _objCol.size(); i++) {
			if ((((Col) (_objCol.get(i))).getName())
					.equalsIgnoreCase(colName)) {
				// Unlike getColValue, this returns ID as it is, even when null, with no OldID
				// fallback.
				return (((Col) (_objCol.get(i))).getID());
			}
		}
		return null;
	}

	/** 根据Column的名字得到旧值 */
	public String getColOldValue(String colName) {
		for (int i = 0; i < _objCol.size(); i++) {
			if ((((Col) (_objCol.get(i))).getName())
					.equalsIgnoreCase(colName)) {
				// Returns the matching Col's OldID, so it pairs with getColNewValue to compare the
				// previous and current values of a column.
				return (((Col) (_objCol.get(i))).getOldID());
			}
		}
		return null;
	}
	/**根据Column的名字得到文本 
	 * @see RowInterface#getColText(java.lang.String)
	 */
	public String getColText(String colName) {
		for (int i = 0; i < _objCol.size(); i++) {
			if ((((Col) (_objCol.get(i))).getName())
					.equalsIgnoreCase(colName)) {
				// Returns the text content of the Col element, not its ID or NewText attributes.
				return (((Col) (_objCol.get(i))).getData());
			}
		}
		return null;
	}
    public String getID()
  {
    return ((String)ID.getValue());
  }
    public void setID(String value_)
  {
    ID.setValue(value_);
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
  public Col[] getCol()
  {
    // Returns a new array copy, so changing it does not change the Col list.
    return (Col[]) (Col[]) _objCol.toArray(new Col[0]);
  }
  public ColInterface[] getCols()
  {
    // The runtime type is Col[], which can be returned as ColInterface[].
    return (Col[]) (Col[]) _objCol.toArray(new Col[0]);
  }
  public void setCol(Col[] objArray)
  {
    // A null or empty array clears the existing list in place.
    if (objArray == null || objArray.length == 0 )
    {
      _objCol.clear();
      return;
    }
    // A non-empty array replaces the list with a new copy, so views returned earlier by getColList
    // go stale. Null slots are kept but get no parent.
    _objCol = new ArrayList(Arrays.asList(objArray));
    for (int i=0; i < objArray.length; i++)
    {
      if (objArray[i] != null)
      {
      objArray[i]._setParent(this);
      }
    }
  }
  public Col getCol(int index)
  {
    return (Col) (Col) _objCol.get(index);
  }
  public void setCol(int index,Col obj)
  {
    // A null obj removes the entry at index instead of storing null.
    if (obj == null)
    {
      removeCol(index);
    }
    else
    {
      _objCol.set(index,obj);
      obj._setParent(this);
    }
  }
  public int getColCount()
  {
    return _objCol.size();
  }
  public boolean isNoCol()
  {
    if ( this._objCol.size() == 0)
      return true;
    else
      return false;
  }
  public List getColList()
  {
    // A read-only view backed by the live list until setCol replaces that list.
    return Collections.unmodifiableList(_objCol);
  }
  public boolean addCol(Col obj)
  {
    if (obj == null)
      return (false);
    obj._setParent(this);
    return (_objCol.add(obj));
  }

	/**
	 * With a Col argument, Java picks the more specific addCol(Col) overload. Through this
	 * overload, a ColInterface that is not a Col is refused with false, so the list keeps only Col
	 * objects.
	 */
	public boolean addCol(ColInterface col) {
		if (col == null)
			return (false);
		if (!(col instanceof Col))
			return (false);
		((Col) col)._setParent(this);
		return (_objCol.add(col));

	}
  public boolean addCol(Collection coCol)
  {
    if (coCol == null)
    {
      return(false);
    }
    // Only XmlObject elements get their parent set, but addAll still adds every element, including
    // nulls and other types.
    for (Object obje : coCol )
    {
      if (obje != null && obje instanceof XmlObject)
      {
         XmlObject xo =(XmlObject) obje;
         xo._setParent(this);
      }
    }
    return(_objCol.addAll(coCol));
  }

  public Col removeCol(int index)
  {
    return (Col) (Col) _objCol.remove(index);
  }
  public boolean removeCol(Col obj)
  {
    // Removes the first element equal to obj and returns false when there is none.
    return _objCol.remove(obj);
  }
  public void clearColList()
  {
    _objCol.clear();
  }
  public RowSet[] getRowSet()
  {
    // As with getCol, this returns a new array, so changing it does not change the RowSet list.
    return (RowSet[]) (RowSet[]) _objRowSet.toArray(new RowSet[0]);
  }

	public RowSetInterface[] getRowSets() {
    // The runtime type is RowSet[], so it can be returned as RowSetInterface[].
    return (RowSet[]) (RowSet[]) _objRowSet.toArray(new RowSet[0]);  }
  public void setRowSet(RowSet[] objArray)
  {
    if (objArray == null || objArray.length == 0 )
    {
      _objRowSet.clear();
      return;
    }
    // Replaces the list with a copy of the array; a null or empty array instead clears the current
    // list in place.
    _objRowSet = new ArrayList(Arrays.asList(objArray));
    for (int i=0; i < objArray.length; i++)
    {
      if (objArray[i] != null)
      {
      objArray[i]._setParent(this);
      }
    }
  }
  public RowSet getRowSet(int index)
  {
    return (RowSet) (RowSet) _objRowSet.get(index);
  }
  public void setRowSet(int index,RowSet obj)
  {
    // A null obj removes the RowSet at index instead of storing null.
    if (obj == null)
    {
      removeRowSet(index);
    }
    else
    {
      _objRowSet.set(index,obj);
      obj._setParent(this);
    }
  }
  public int getRowSetCount()
  {
    return _objRowSet.size();
  }
  public boolean isNoRowSet()
  {
    if ( this._objRowSet.size() == 0)
      return true;
    else
      return false;
  }
  public List getRowSetList()
  {
    return Collections.unmodifiableList(_objRowSet);
  }
  public boolean addRowSet(RowSet obj)
  {
    if (obj == null)
      return (false);
    obj._setParent(this);
    return (_objRowSet.add(obj));
  }

	/**
	 * A RowSetInterface that is not a RowSet is refused with false, so the list holds only RowSet
	 * objects.
	 */
	public boolean addRowSet(RowSetInterface rowset) {
		if (rowset == null)
			return (false);
		if (!(rowset instanceof RowSet))
			return (false);
		((RowSet) rowset)._setParent(this);
		return (_objRowSet.add(rowset));
	}

  public boolean addRowSet(Collection coRowSet)
  {
    if (coRowSet == null)
    {
      return(false);
    }
    // Only XmlObject elements get their parent set, but every element is added.
    for (Object obje : coRowSet )
    {
      if (obje != null && obje instanceof XmlObject)
      {
         XmlObject xo =(XmlObject) obje;
         xo._setParent(this);
      }
    }
    return(_objRowSet.addAll(coRowSet));
  }

  public RowSet removeRowSet(int index)
  {
    return (RowSet) (RowSet) _objRowSet.remove(index);
  }
  public boolean removeRowSet(RowSet obj)
  {
    return _objRowSet.remove(obj);
  }
  public void clearRowSetList()
  {
    _objRowSet.clear();
  }

//
// Marshal/Unmarshal Methods
//
 /** 
  * marshal Method called to build an xml element from an bean instance 
  */
  public Element marshal()
  {
    // Attributes come first, then every Col, then every RowSet. A source that mixed Col and RowSet
    // children therefore comes back grouped.
    Element elem = new Element(get_TagName());
    elem.addAttribute(ID.marshal());
    elem.addAttribute(Action.marshal());
    elem.addAttribute(Sts.marshal());
    for (Iterator it1 = _objCol.iterator() ; it1.hasNext(); ) 
    {
      Col obj = (Col) it1.next();
      if ( obj != null )
      {
        // Each child's leading comments are written just before it, keeping their place from
        // unmarshal.
        elem.addComment(obj._marshalCommentList());
        elem.addContent(obj.marshal());
      }
    }
    for (Iterator it1 = _objRowSet.iterator() ; it1.hasNext(); ) 
    {
      RowSet obj = (RowSet) it1.next();
      if ( obj != null )
      {
        elem.addComment(obj._marshalCommentList());
        elem.addContent(obj.marshal());
      }
    }
    elem.addComment(_marshalBottomCommentList());
    return elem;
  }
 /**
  * unmarshal method called to build a bean instance from an xml element
  */
  public static Row unmarshal(Element elem) 	
  {
    if(elem == null)
      return null;
    Row __objRow = new Row();
    if( __objRow == null)
      return null;
    __objRow.ID.setValue(elem.getAttribute("ID"));
    __objRow.Action.setValue(elem.getAttribute("Action"));
    __objRow.Sts.setValue(elem.getAttribute("Sts"));
    // Comments gather here until the next element claims them. For example, <!--x--><Col/> gives x
    // to that Col.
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
        if(__name.equals(Col._tagName))
        {
          Col __objCol = Col.unmarshal(__e);
          __objRow.addCol(__objCol);
          __objCol._unmarshalCommentList(__comments);
        }
        // An element name can match at most one of the two tags, so each element is unmarshalled
        // at most once.
        if(__name.equals(RowSet._tagName))
        {
          RowSet __objRowSet = RowSet.unmarshal(__e);
          __objRow.addRowSet(__objRowSet);
          __objRowSet._unmarshalCommentList(__comments);
        }
        // The reset runs after every element, so comments before an element that is neither Col
        // nor RowSet are dropped.
        __comments = null;
      }
    }
    // Comments after the last element become the Row's bottom comments; this is null if the Row
    // ended with an element.
    __objRow._unmarshalBottomCommentList(__comments);
    return (__objRow);
   }
  /**
  *  validate method called to check for data validation by schema rules
  */
 public ErrorList validate(boolean firstError) 
 {
   // Unlike Op, there is no minimum count for either list, so a Row with no children validates to
   // null.
   ErrorList errors = new ErrorList();
   //Validate Children
    if ( _objCol.size() != 0)
    {
      for (Iterator it1 = _objCol.iterator() ; it1.hasNext(); )
      {
        Col obj = (Col) it1.next();
        if (obj != null)
        {
          errors.add(obj.validate(firstError));
          // With firstError set, the first Col that reports errors stops validation before any
          // RowSet is checked.
          if ( firstError && errors.size() > 0)
            return errors;
        }
      }
    }
    if ( _objRowSet.size() != 0)
    {
      for (Iterator it1 = _objRowSet.iterator() ; it1.hasNext(); )
      {
        RowSet obj = (RowSet) it1.next();
        if (obj != null)
        {
          errors.add(obj.validate(firstError));
          if ( firstError && errors.size() > 0)
            return errors;
        }
      }
    }
   // A valid Row yields null, not an empty ErrorList.
   return (errors.size() == 0) ? null : errors;
 }
 /**
  * get all ChildObject
  */
  public List _getChildren()
  {
    // Each non-empty list is added whole as a single entry, Col list first, so the result has at
    // most two items.
    List children = new ArrayList();
    if (_objCol != null && _objCol.size() > 0) 
    {
      children.add(_objCol);
    }
    if (_objRowSet != null && _objRowSet.size() > 0) 
    {
      children.add(_objRowSet);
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

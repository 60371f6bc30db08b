/*
 * Maps a RowSet XML element to an object holding five string attributes and an ordered list of Row
 * children, and maps it back. marshal writes the attributes, then each row preceded by that row's
 * own comments, then the set's trailing comments. unmarshal does the reverse: it reads the
 * attributes, buffers Comment nodes until the next element, attaches them to the Row built from
 * it, and stores any comments left at the end as trailing comments. Every add and set path that
 * stores a non-null Row also makes this set its parent.
 */
package com.ai.appframe2.web.RowSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Comment;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Collections;

public class RowSet extends XmlObject implements RowSetInterface {

	/**
	 * Element name that marshal writes through get_TagName.
	 */
	public static String _tagName = "RowSet";

	public Attribute PCount = new Attribute("PCount", "CDATA", "IMPLIED", "");

	/**
	 * Name is declared with XML type ID and, like FullName, marked REQUIRED in its attribute
	 * metadata.
	 */
	public Attribute Name = new Attribute("Name", "ID", "REQUIRED", "");

	public Attribute FullName = new Attribute("FullName", "CDATA", "REQUIRED", "");

	public Attribute Action = new Attribute("Action", "CDATA", "IMPLIED", "");

	public Attribute Page = new Attribute("Page", "CDATA", "IMPLIED", "");
	
	/**
	 * Ordered backing list for all row accessors; marshal and validate skip null entries in it.
	 */
	protected ArrayList _objRow = new ArrayList();

	public RowSet() {
	}

	// 属性 PCount: Row的记录数.
	public String getPCount() {
		return this.PCount.getValue();
	}

	public void setPCount(String value_) {
		this.PCount.setValue(value_);
	}

	// 属性 Name: 节点名称.
	public String getName() {
		return this.Name.getValue();
	}

	public void setName(String value_) {
		this.Name.setValue(value_);
	}

	// 属性 FullName: 全称.
	public String getFullName() {
		return this.FullName.getValue();
	}

	public void setFullName(String value_) {
		this.FullName.setValue(value_);
	}

	// 属性 Action: 动作.
	public String getAction() {
		return this.Action.getValue();
	}

	public void setAction(String value_) {
		this.Action.setValue(value_);
	}
	
	// 属性 Page: 当前页.
	public String getPage() {
		return this.Page.getValue();
	}

	public void setPage(String value_) {
		this.Page.setValue(value_);
	}

	public Row[] getRow() {
		// toArray returns a new array, so changing the returned array leaves the set unchanged.
		return (Row[]) _objRow.toArray(new Row[0]);
	}

	public RowInterface[] getRows() {
		return (Row[]) _objRow.toArray(new Row[0]);
	}

	/**
	 * A null or empty array clears the set; otherwise the list is replaced by a copy of the array,
	 * and null entries are kept in the list but get no parent.
	 */
	public void setRow(Row[] objArray) {
		if (objArray == null || objArray.length == 0) {
			_objRow.clear();
			return;
		}
		_objRow = new ArrayList(java.util.Arrays.asList(objArray));
		for (int i = 0; i < objArray.length; i++) {
			if (objArray[i] == null) {
				continue;
			}
			objArray[i]._setParent(this);
		}
	}

	public Row getRow(int index) {
		return (Row) _objRow.get(index);
	}

	/**
	 * Passing null removes the row at index, which shifts later rows down: on three rows,
	 * setRow(1, null) leaves two.
	 */
	public void setRow(int index, Row obj) {
		if (obj == null) {
			this.removeRow(index);
			return;
		}
		_objRow.set(index, obj);
		obj._setParent(this);
	}

	public int getRowCount() {
		return _objRow.size();
	}

	public boolean isNoRow() {
		if (_objRow.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Read-only view that still reflects later adds and removals.
	 */
	public java.util.List getRowList() {
		return Collections.unmodifiableList(_objRow);
	}

	public boolean addRow(Row obj) {
		if (obj == null) {
			return false;
		}
		obj._setParent(this);
		return _objRow.add(obj);
	}
	
	/**
	 * Any RowInterface that is not a Row is rejected with false and is not added.
	 */
	public boolean addRow(RowInterface row) {
        if (row == null) {
            return false;
        }
        if (!(row instanceof Row)) {
			return false;
		}
        Row obj = (Row)row;
        obj._setParent(this);
        return _objRow.add(obj);
    }

	/**
	 * Every element is added, including nulls and objects that are not XmlObject; only XmlObject
	 * elements get their parent set.
	 */
	public boolean addRow(java.util.Collection coRow) {
		if (coRow == null) {
			return false;
		}
		java.util.Iterator iter = coRow.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj == null) {
				continue;
			}
			if (obj instanceof XmlObject) {
				((XmlObject) obj)._setParent(this);
			}
		}
		return _objRow.addAll(coRow);
	}

	/**
	 * Shifts later rows down; an index out of range throws as ArrayList does.
	 */
	public Row removeRow(int index) {
		return (Row) _objRow.remove(index);
	}

	public boolean removeRow(Row obj) {
		return _objRow.remove(obj);
	}

	public void clearRowList() {
		_objRow.clear();
	}

	// Marshal & UnMarshal =====================================================
	public Element marshal() {
		Element elem = new Element(this.get_TagName());
		elem.addAttribute(this.PCount.marshal());
		elem.addAttribute(this.Name.marshal());
		elem.addAttribute(this.FullName.marshal());
		elem.addAttribute(this.Action.marshal());
		elem.addAttribute(this.Page.marshal());
		for (java.util.Iterator iter = _objRow.iterator(); iter.hasNext();) {
			Row obj = (Row) iter.next();
			if (obj == null) {
				continue;
			}
			// Writing each row's comments just before its element lets unmarshal attach them to
			// the same row again.
			elem.addComment(obj._marshalCommentList());
			elem.addContent(obj.marshal());
		}
		// Trailing comments go after the last row.
		elem.addComment(this._marshalBottomCommentList());
		return elem;
	}

	public static RowSet unmarshal(Element elem) {
		if (elem == null) {
			return null;
		}
		RowSet rowSet = new RowSet();
		if (rowSet != null) {
			rowSet.PCount.setValue(elem.getAttribute("PCount"));
			rowSet.Name.setValue(elem.getAttribute("Name"));
			rowSet.FullName.setValue(elem.getAttribute("FullName"));
			rowSet.Action.setValue(elem.getAttribute("Action"));
			rowSet.Page.setValue(elem.getAttribute("Page"));
		}
		// Holds comments seen since the last element; null when there are none.
		java.util.ArrayList comments = null;
		for (java.util.Iterator iter = elem.getChildObjects().iterator(); iter
				.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof Comment) {
				if (comments == null) {
					comments = new ArrayList(2);
				}
				comments.add(obj);
				continue;
			}
			if (obj instanceof Element) {
				Element element = (Element) obj;
				String name = element.getName();
				if (name.equals(Row._tagName)) {
					Row row = Row.unmarshal(element);
					rowSet.addRow(row);
					row._unmarshalCommentList(comments);
				}
				comments = null;
			}
		}
		// Comments after the last element become the set's trailing comments; this is null when
		// the element ends with an element.
		rowSet._unmarshalBottomCommentList(comments);
		return rowSet;
	}

	/**
	 * An empty row list is itself an error. With firstError set, checking stops at the first row
	 * that leaves the list non-empty. The method returns null when nothing was reported.
	 */
	public ErrorList validate(boolean firstError) {
		ErrorList errors = new ErrorList();
		if (_objRow.size() == 0) {
			errors.add(new ElementError(this, Row.class));
			if (firstError) {
				return errors;
			}
		} else {
			for (java.util.Iterator iter = _objRow.iterator(); iter.hasNext();) {
				Row obj = (Row) iter.next();
				if (obj == null) {
					continue;
				}
				errors.add(obj.validate(firstError));
				if (firstError && errors.size() > 0) {
					return errors;
				}
			}
		}
		return errors.size() == 0 ? null : errors;
	}

	/**
	 * Adds the whole row list as one child entry rather than each row; an empty list gives an
	 * empty result.
	 */
	public java.util.List _getChildren() {
		java.util.List children = new java.util.ArrayList();
		if (_objRow != null && _objRow.size() > 0) {
			children.add(_objRow);
		}
		return children;
	}

	public String get_TagName() {
		return _tagName;
	}

}

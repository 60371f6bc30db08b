/*
 * Maps an operator element of a set to an object and back: nine string attributes and an ordered
 * list of OpParameter children. Values are stored exactly as read, with no defaulting applied
 * here. marshal writes the attributes in a fixed order and then each parameter. unmarshal rebuilds
 * the parameters through addOpParameter, so each one gets this Op as its parent.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An operator of a set with its OpParameter children. EditType names the edit type it is shown
 * with, IsEnable (Y/N, Y when absent) and IsRowSetAction (Y/N: an action of the whole row set
 * rather than of each row); JumpView and JumpModel name the view it jumps to.
 */
public class Op extends XmlObject {
	public static String _tagName = "Op";

	public Attribute Name = new Attribute("Name", "CDATA", "REQUIRED", "");
	public Attribute Title = new Attribute("Title", "CDATA", "IMPLIED", "");
	public Attribute Type = new Attribute("Type", "CDATA", "IMPLIED", "");
	public Attribute Action = new Attribute("Action", "CDATA", "IMPLIED", "");
	/**
	 * Inside this class the name EditType means this attribute field, not the EditType class of
	 * the same package, because a field name hides a same-named type where either could fit.
	 * Referring to the class here needs its qualified name.
	 */
	public Attribute EditType = new Attribute("EditType", "CDATA", "IMPLIED", "");
	public Attribute IsEnable = new Attribute("IsEnable", "CDATA", "IMPLIED", "");
	public Attribute IsRowSetAction = new Attribute("IsRowSetAction", "CDATA", "IMPLIED", "");
	public Attribute JumpView = new Attribute("JumpView", "CDATA", "IMPLIED", "");
	public Attribute JumpModel = new Attribute("JumpModel", "CDATA", "IMPLIED", "");

	/**
	 * Parameters in insertion order, which marshal keeps.
	 */
	protected ArrayList _objOpParameter = new ArrayList();

	public String getName() { return Name.getValue(); }
	public String getTitle() { return Title.getValue(); }
	public String getType() { return Type.getValue(); }
	public String getAction() { return Action.getValue(); }
	public String getEditType() { return EditType.getValue(); }
	public String getIsEnable() { return IsEnable.getValue(); }
	public String getIsRowSetAction() { return IsRowSetAction.getValue(); }
	public String getJumpView() { return JumpView.getValue(); }
	public String getJumpModel() { return JumpModel.getValue(); }

	/**
	 * Null is refused with false. Duplicates are accepted, and each added parameter is parented to
	 * this Op.
	 */
	public boolean addOpParameter(OpParameter obj) {
		if (obj == null)
			return false;
		obj._setParent(this);
		return _objOpParameter.add(obj);
	}

	public int getOpParameterCount() {
		return _objOpParameter.size();
	}

	public OpParameter getOpParameter(int index) {
		return (OpParameter) _objOpParameter.get(index);
	}

	public Element marshal() {
		Element elem = new Element(get_TagName());
		elem.addAttribute(Name.marshal());
		elem.addAttribute(Title.marshal());
		elem.addAttribute(Type.marshal());
		elem.addAttribute(Action.marshal());
		elem.addAttribute(EditType.marshal());
		elem.addAttribute(IsEnable.marshal());
		elem.addAttribute(IsRowSetAction.marshal());
		elem.addAttribute(JumpView.marshal());
		elem.addAttribute(JumpModel.marshal());
		// Parameters follow all attributes, one child element each, in list order.
		for (Iterator it = _objOpParameter.iterator(); it.hasNext();)
			elem.addContent(((OpParameter) it.next()).marshal());
		return elem;
	}

	public static Op unmarshal(Element elem) {
		// A null element gives null, so callers can pass the result of a failed lookup straight
		// in.
		if (elem == null)
			return null;
		Op obj = new Op();
		obj.Name.setValue(elem.getAttribute("Name"));
		obj.Title.setValue(elem.getAttribute("Title"));
		obj.Type.setValue(elem.getAttribute("Type"));
		obj.Action.setValue(elem.getAttribute("Action"));
		obj.EditType.setValue(elem.getAttribute("EditType"));
		obj.IsEnable.setValue(elem.getAttribute("IsEnable"));
		obj.IsRowSetAction.setValue(elem.getAttribute("IsRowSetAction"));
		obj.JumpView.setValue(elem.getAttribute("JumpView"));
		obj.JumpModel.setValue(elem.getAttribute("JumpModel"));
		// Only OpParameter children are read, one parameter for each such child.
		for (Iterator it = elem.getChildren(OpParameter._tagName).iterator(); it.hasNext();)
			obj.addOpParameter(OpParameter.unmarshal((Element) it.next()));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

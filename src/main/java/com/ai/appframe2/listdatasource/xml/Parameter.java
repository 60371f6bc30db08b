/*
 * Converts a Parameter element, which has attributes only, to and from three string attributes.
 * marshal lets EmptyElement build the bare element and then adds Name, DataType and Remark.
 * unmarshal lets EmptyElement fill a fresh instance and then copies those attributes from the
 * element. UIDataSrc keeps these objects in document order.
 */
package com.ai.appframe2.listdatasource.xml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.EmptyElement;
import com.borland.xml.toolkit.ErrorList;

/**
 * A declared parameter of a list data source: Name, DataType (String, Long ...) and Remark.
 */
public class Parameter extends EmptyElement {
	public static String _tagName = "Parameter";

	/**
	 * Name is declared REQUIRED, while DataType and Remark are IMPLIED and may be missing.
	 */
	public Attribute Name = new Attribute("Name", "CDATA", "REQUIRED", "");
	public Attribute DataType = new Attribute("DataType", "CDATA", "IMPLIED", "");
	public Attribute Remark = new Attribute("Remark", "CDATA", "IMPLIED", "");

	public String getName() { return Name.getValue(); }
	public void setName(String v) { Name.setValue(v); }
	public String getDataType() { return DataType.getValue(); }
	public void setDataType(String v) { DataType.setValue(v); }
	public String getRemark() { return Remark.getValue(); }
	public void setRemark(String v) { Remark.setValue(v); }

	public Element marshal() {
		Element elem = super.marshal();
		elem.addAttribute(Name.marshal());
		elem.addAttribute(DataType.marshal());
		elem.addAttribute(Remark.marshal());
		return elem;
	}

	public static Parameter unmarshal(Element elem) {
		// If the base step gives null, nothing more is read and null is returned.
		Parameter obj = (Parameter) EmptyElement.unmarshal(elem, new Parameter());
		if (obj == null)
			return null;
		obj.Name.setValue(elem.getAttribute("Name"));
		obj.DataType.setValue(elem.getAttribute("DataType"));
		obj.Remark.setValue(elem.getAttribute("Remark"));
		return obj;
	}

	public ErrorList validate(boolean firstError) {
		return null;
	}

	public String get_TagName() {
		return _tagName;
	}
}

package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.DBFormInterface;
import com.ai.appframe2.common.ListDataSourceInterface;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.express.Operation;
import com.ai.appframe2.listdatasource.CashedObject;
import com.ai.appframe2.listdatasource.CashedObjectFactory;
import com.ai.appframe2.set.EditType;
import com.ai.appframe2.set.FieldTypeDB;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.GenFieldTypeSetImpl;
import com.ai.appframe2.set.ListDataSourceDB;

import java.io.StringWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds a form from a field type set: holds the one row the form shows (initData), writes the form
 * head (&lt;FormRowSet&gt;) and each field's input, and gives the row's values and display texts for
 * a refresh. STS is "U" for a row read from the data model, "N" for a new (empty) form.
 */
public class DBFormBuilder {
	private String formId;
	private String setName;
	private boolean editable;
	private FieldTypeSetDB fieldTypeSetDB;
	private List cols = new ArrayList();
	/**
	 * Null means no row, so the form is new (STS "N") and fields show their default values.
	 */
	private HashMap values = null;
	/**
	 * Filled only from AIDataBase rows with a display attribute; a ResultSet row leaves it empty,
	 * so texts come from the lists.
	 */
	private HashMap displays = new HashMap();
	private List showField = new ArrayList();
	private List canModifyField = new ArrayList();
	/**
	 * "no" hides the fields missing from showField; any other value shows every field.
	 */
	private String moDealType = "no";

	public DBFormBuilder(DBFormInterface form, FieldTypeSetDB fieldTypeSetDB) {
		this(form.getFormid(), form.getSetname(), form.isFormEditable(), fieldTypeSetDB);
	}

	public DBFormBuilder(String formId, String setName, boolean editable, FieldTypeSetDB fieldTypeSetDB) {
		this.formId = formId;
		this.setName = setName;
		this.editable = editable;
		this.fieldTypeSetDB = fieldTypeSetDB;
	}

	public static DBFormFieldInterface getNewDBFormField() {
		return new DBFormField();
	}

	/** Keeps the first row of the data (a row, rows or a ResultSet); null or no rows is a new form. */
	public void initData(Object data) throws Exception {
		// Cleared first so the displays of an earlier row never show in this one.
		clearData();
		if (data instanceof AIDataBase)
			data = new AIDataBase[] { (AIDataBase) data };
		FieldTypeDB[] fields = fieldTypeSetDB.getFieldList();
		// Only the first row is used; an empty array leaves the form new.
		if (data instanceof AIDataBase[] && ((AIDataBase[]) data).length > 0) {
			AIDataBase row = ((AIDataBase[]) data)[0];
			values = new HashMap();
			for (int i = 0; i < fields.length; i++) {
				values.put(fields[i].getName(), GenFieldTypeSetImpl.transFieldTypeValueToString(row.get(fields[i].getBOAttrName()), fields[i]));
				String disAttr = fields[i].getBODisplayAttrName();
				if (disAttr != null && disAttr.trim().length() > 0) {
					Object dis = row.getDispalyAttr(fields[i].getBOAttrName(), disAttr);
					displays.put(fields[i].getName(), dis == null ? null : dis.toString());
				}
			}
		} else if (data instanceof ResultSet) {
			ResultSet rs = (ResultSet) data;
			try {
				if (rs.next()) {
					values = new HashMap();
					for (int i = 0; i < fields.length; i++)
						values.put(fields[i].getName(), GenFieldTypeSetImpl.transFieldTypeValueToString(rs.getObject(fields[i].getBOAttrName()), fields[i]));
				}
			} finally {
				// The ResultSet is closed here even if reading fails, so the caller must not use
				// it afterwards.
				rs.close();
			}
		}
	}

	public void clearData() {
		values = null;
		displays.clear();
	}

	public void addCols(String col) {
		// Keeps the order of first use and drops duplicates, so a field written twice is one
		// column.
		if (!cols.contains(col))
			cols.add(col);
	}

	public String[] getCols() {
		return (String[]) cols.toArray(new String[0]);
	}

	public FieldTypeSetDB getFieldTypeSetDB() {
		return fieldTypeSetDB;
	}

	public String getSts() {
		return values == null ? "N" : "U";
	}

	/** The values of the row's key fields, joined by ','. */
	public String getDefaultPkVal() {
		// Example: key fields A=1 and B=2 give "1,2"; no key fields give "". A new form joins the
		// defaults.
		StringBuffer pk = new StringBuffer();
		FieldTypeDB[] fields = fieldTypeSetDB.getFieldList();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getIsPk()) {
				if (pk.length() > 0)
					pk.append(',');
				pk.append(getFieldVal(fields[i]));
			}
		}
		return pk.toString();
	}

	public String getFieldVal(String fieldName) {
		return getFieldVal(fieldTypeSetDB.getField(fieldName));
	}

	/** The field's value in the row, or its default value in a new form. */
	public String getFieldVal(FieldTypeDB field) {
		if (field == null)
			return "";
		// Without a row the default value is used, even for key fields.
		String val = values == null ? field.getDefaultValue() : (String) values.get(field.getName());
		return val == null ? "" : val;
	}

	public String getDisValue(String fieldName, String idVal) throws Exception {
		return getDisValue(fieldTypeSetDB.getField(fieldName), idVal);
	}

	/** The display text of a value: the row's display attribute, else the text of its list (with the field's parameters). */
	public String getDisValue(FieldTypeDB field, String idVal) throws Exception {
		if (field == null)
			return "";
		// The row's own display text wins over a lookup in the list.
		if (displays.containsKey(field.getName()))
			return (String) displays.get(field.getName());
		// Only list data sources of type 0 are looked up; any other field has no display text.
		if (field.getListDataSource() != null && field.getListDataSource().getType() == 0) {
			ListDataSourceInterface ds = SessionManager.getListSrcFactory().getListDataSource(field.getListDataSource().getName());
			if (ds != null && ds.IsStatic())
				return ds.getOptListText(idVal);
			if (ds != null) {
				Object list = SessionManager.getListSrcFactory().getDataSourceObject(field.getListDataSource().getName(),
						getParaList(field.getListDataSource()));
				CashedObject cashed = CashedObjectFactory.getInstance(list, ds.getValueAttr(), ds.getTextAttrLength() > 0 ? ds.getTextAttr(0) : "");
				// A SelfCashRowSet gives no text here, so the result is "".
				Object text = cashed instanceof CashedObjectFactory.SelfCashRowSet ? null : cashed.getTextById(idVal);
				return text == null ? "" : text.toString();
			}
		}
		return "";
	}

	/** The parameters of a field's list data source, a Gobal one evaluated, as the grid passes them. */
	private static HashMap getParaList(ListDataSourceDB ls) throws Exception {
		HashMap paraList = new HashMap();
		for (int i = 0; i < ls.getParaCount(); i++)
			paraList.put(ls.getParaName(i), "Gobal".equalsIgnoreCase(ls.getParaType(i))
					? new Operation().execute(ls.getParaValue(i)).toString() : ls.getParaValue(i));
		return paraList;
	}

	public List getShowField() {
		return showField;
	}

	public void setShowField(List showField) {
		this.showField = showField;
	}

	public void setCanModifyField(List canModifyField) {
		this.canModifyField = canModifyField;
	}

	public String getMoDealType() {
		return moDealType;
	}

	public void setMoDealType(String moDealType) {
		// Null falls back to "no", so fields are filtered again.
		this.moDealType = moDealType == null ? "no" : moDealType;
	}

	/** The form head: the form's id, registry number, set, key, state and client events. */
	public void getFormHeadXml(Writer writer, long pk, DBFormInterface form) throws Exception {
		writer.write("<FormRowSet id=\"" + formId + "\" PK=\"" + pk + "\" SetName=\"" + setName + "\" Editable=\"" + editable
				+ "\" PKVAL=\"" + Util.checkAndTransStr(getDefaultPkVal()) + "\" STS=\"" + getSts() + "\"");
		writeAttr(writer, "conditionname", form.getConditionname());
		writeAttr(writer, "onvalchange", form.getOnvalchange());
		writeAttr(writer, "ondblink", form.getOndblink());
		writeAttr(writer, "onkeypress", form.getOnkeypress());
		writeAttr(writer, "onkeydown", form.getOnkeydown());
		writeAttr(writer, "onfocusin", form.getOnfocusin());
		writeAttr(writer, "onfocusout", form.getOnfocusout());
		writeAttr(writer, "onbeforepaste", form.getOnbeforepaste());
		writer.write("/>");
	}

	private static void writeAttr(Writer writer, String name, String value) throws Exception {
		// Null or empty events are left out of the head, not written as empty attributes.
		if (value != null && value.length() > 0)
			writer.write(" " + name + "=\"" + Util.checkAndTransStr(value) + "\"");
	}

	/**
	 * The input of one field: a select of its list data source (the row's value selected), else a
	 * text input holding its value; read-only unless the form, the field and the security allow it.
	 */
	public void getHtmlStr(Writer writer, DBFormFieldInterface formField) throws Exception {
		FieldTypeDB field = fieldTypeSetDB.getField(formField.getFieldName());
		// An unknown field name writes nothing, with no error.
		if (field == null)
			return;
		String name = field.getName();
		// An empty showField means every field is shown.
		if (!showField.isEmpty() && !showField.contains(name) && "no".equals(moDealType))
			return;
		// Editing needs the form, the field and canModifyField to agree; an empty canModifyField
		// allows every field.
		boolean canEdit = editable && formField.isEditable() && (canModifyField.isEmpty() || canModifyField.contains(name));
		String val = getFieldVal(field);
		String editType = formField.getColEditType();
		// The tag's edit type wins, then the field's default, then "DBEdit".
		if (editType == null) {
			EditType et = field.getDefaultEditType();
			editType = et == null ? "DBEdit" : et.getName();
		}
		// Example: width 100px, no height, visible gives style="width:100px;"; a hidden field gets
		// display:none.
		String style = " style=\"" + (formField.getWidth() == null ? "" : "width:" + formField.getWidth() + ";")
				+ (formField.getHeight() == null ? "" : "height:" + formField.getHeight() + ";")
				+ (formField.isVisible() ? "" : "display:none") + "\"";
		String attrs = " id=\"" + formId + "_" + name + "\" name=\"" + name + "\" edittype=\"" + editType + "\"" + style
				+ (canEdit ? "" : " disabled");
		if (field.getListDataSource() != null && field.getListDataSource().getType() == 0) {
			StringWriter options = new StringWriter();
			SessionManager.getListSrcFactory().getStaticOutputOptions(options, field.getListDataSource().getName(),
					getParaList(field.getListDataSource()), field.getListDataSource().hasNull(), field.getListDataSource().getNullID(), null);
			writer.write("<select" + attrs + ">");
			// Marks as selected the option whose value text equals the field value, e.g. value="1"
			// for "1"; with no match none is selected.
			writer.write(options.toString().replace("value=\"" + val + "\"", "value=\"" + val + "\" selected"));
			writer.write("</select>");
		} else {
			writer.write("<input type=\"text\"" + attrs + " value=\"" + Util.checkAndTransStr(val) + "\"/>");
		}
	}

	/** The input of one field, as a template takes it. */
	public String getHtmlStr(DBFormFieldInterface formField) throws Exception {
		StringWriter sw = new StringWriter();
		getHtmlStr(sw, formField);
		return sw.toString();
	}
}

/*
 * Converts a set document, unmarshalled through the generated ROOTINFO binding, into field,
 * operator and child-set objects kept in file order. Both constructors end in load. The file-based
 * one goes through refresh, which opens the stream from the classpath or the config directory,
 * clears every collection and reloads, so it can be called again to pick up edits. A name-keyed
 * map is filled alongside the ordered field list for lookups by name.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.set.FieldTypeSetXml.Field;
import com.ai.appframe2.set.FieldTypeSetXml.FieldList;
import com.ai.appframe2.set.FieldTypeSetXml.FieldTypeSet;
import com.ai.appframe2.set.FieldTypeSetXml.ListDataSource;
import com.ai.appframe2.set.FieldTypeSetXml.ListParameter;
import com.ai.appframe2.set.FieldTypeSetXml.Op;
import com.ai.appframe2.set.FieldTypeSetXml.OpParameter;
import com.ai.appframe2.set.FieldTypeSetXml.ROOTINFO;
import com.ai.appframe2.util.ResourceLoader;
import com.ai.appframe2.util.locale.AII18NException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字段类型集，读自set文件(a.b.C对应类路径a/b/C.set)或web.tag.AutoSet写出的XML流。
 * set文件中的Op(及其OpParameter)为操作，ChildSet为子集合。
 */
public class FieldTypeSetDBImpl implements FieldTypeSetDB {
	private static transient Log log = LogFactory.getLog(FieldTypeSetDBImpl.class);

	/**
	 * The extension used both for the classpath resource and for the ResourceLoader lookup.
	 */
	private static final String SET_EXTEN = "set";

	/**
	 * Starts as the constructor argument; when that is empty, load derives it from the file's
	 * package and short name.
	 */
	private String m_fullName;
	private String m_name = "";
	private String m_title = "";
	private String m_mainField = "";
	private String m_boName;
	/**
	 * Selects the source in refresh: classpath when true, config directory otherwise. The stream
	 * constructor leaves it false.
	 */
	private boolean m_isRuntime;

	/**
	 * Fields in file order, matching the indexes used by getField(int).
	 */
	private ArrayList m_fields = new ArrayList();
	/** key: 大写的字段名 */
	private HashMap m_fieldMap = new HashMap();
	private ArrayList m_operators = new ArrayList();
	/** key: 子集合全名，value: 是否展开其子集合(Boolean) */
	private LinkedHashMap m_childSets = new LinkedHashMap();

	/**
	 * 由AutoSet生成的XML流构造
	 */
	public FieldTypeSetDBImpl(String aName, InputStream in) throws AIException {
		m_fullName = aName;
		// The stream is not closed here, so the caller keeps ownership of it. The collections are
		// fresh, so no clearing is needed.
		load(ROOTINFO.unmarshal(in));
	}

	/**
	 * 由set文件构造
	 * @param aName set全名，为空时只建一个指向aBOName的空集合
	 * @param aBOName 业务对象名，set文件没有指定时使用
	 * @param isRuntime 为真时从类路径读，否则从配置目录(ResourceLoader)读
	 */
	public FieldTypeSetDBImpl(String aName, String aBOName, boolean isRuntime) throws AIException {
		m_fullName = aName;
		// Blank is normalised to null, so getBOName returns null rather than "" when no BO name is
		// given.
		m_boName = (aBOName == null || aBOName.equals("")) ? null : aBOName;
		m_isRuntime = isRuntime;
		// With no name nothing is read: the collections stay empty and name, title and main field
		// stay "".
		if (aName != null && !aName.equals(""))
			refresh();
	}

	/**
	 * 重新读入set文件
	 */
	public void refresh() throws AIException {
		InputStream in = null;
		try {
			if (m_isRuntime) {
				in = Util.getResourceAsStream(FieldTypeSetDBImpl.class, m_fullName.replace('.', '/') + "." + SET_EXTEN);
			} else {
				// A missing file leaves in as null, which leads to the not-found error below.
				File file = new File(new ResourceLoader(SET_EXTEN).getAbsolutePath(m_fullName, false));
				if (file.exists())
					in = new FileInputStream(file);
			}
			// Both sources report absence as null. The collections are not touched yet, so the
			// previous definition stays intact.
			if (in == null) {
				log.error("field type set not found: " + m_fullName);
				throw new AII18NException("com.ai.appframe2.set.GenFieldTypeSetImpl.no_set", new String[] { m_fullName });
			}
			// Clearing happens only after the stream has opened. A parse or field error after this
			// point leaves the collections empty or partly filled.
			m_fields.clear();
			m_fieldMap.clear();
			m_operators.clear();
			m_childSets.clear();
			load(ROOTINFO.unmarshal(in));
		} catch (AIException ex) {
			// AIException passes through unchanged, so callers see the original message.
			throw ex;
		} catch (Exception ex) {
			// Any other failure, such as an I/O error or a NumberFormatException from a field, is
			// wrapped with the set name prefixed to its message.
			throw new AIException(m_fullName + ": " + ex.getMessage());
		} finally {
			try {
				// Close failures are only logged, so they cannot replace the result or an
				// exception already in flight.
				if (in != null)
					in.close();
			} catch (Exception ex) {
				log.error(ex);
			}
		}
	}

	private void load(ROOTINFO aRoot) throws AIException {
		// A null root, or one without a FieldTypeSet element, is treated like a missing set.
		FieldTypeSet fs = aRoot == null ? null : aRoot.getFieldTypeSet();
		if (fs == null)
			throw new AII18NException("com.ai.appframe2.set.GenFieldTypeSetImpl.no_set", new String[] { m_fullName });
		// nvl turns missing attributes into "", so these getters never return null.
		m_name = nvl(fs.getName());
		m_title = nvl(fs.getTitle());
		m_mainField = nvl(fs.getMainField());
		// A non-empty BO name in the file overrides the constructor's; an empty one keeps it.
		if (fs.getBOName() != null && !fs.getBOName().equals(""))
			m_boName = fs.getBOName();
		// Only reached through the stream constructor with an empty name. Package a.b and name C
		// give a.b.C; with no package the result is just C.
		if (m_fullName == null || m_fullName.equals(""))
			m_fullName = (fs.getPackage() == null || fs.getPackage().equals("")) ? m_name : fs.getPackage() + "." + m_name;
		FieldList list = fs.getFieldList();
		// Each field gets its position i as a fallback display order. A repeated field name
		// replaces the earlier map entry, but both fields stay in the list.
		for (int i = 0; list != null && i < list.getFieldCount(); i++) {
			// createField copies m_boName into each field, so the BO name override above must run
			// first.
			FieldTypeDBImpl field = createField(list.getField(i), fs.getI18nRes(), i);
			m_fields.add(field);
			m_fieldMap.put(field.getName(), field);
		}
		for (int i = 0; i < fs.getOpCount(); i++)
			m_operators.add(createOperator(fs.getOp(i)));
		// A repeated child set name keeps its first position but takes the last isExtend value.
		for (int i = 0; i < fs.getChildSetCount(); i++)
			m_childSets.put(fs.getChildSet(i).getName(), Boolean.valueOf(isTrue(fs.getChildSet(i).getIsExtend())));
	}

	private OperatorDBImpl createOperator(Op o) {
		OperatorDBImpl op = new OperatorDBImpl();
		op.setName(o.getName());
		op.setTitle(nvl(o.getTitle()));
		op.setType(nvl(o.getType()));
		op.setAction(nvl(o.getAction()));
		// An operator edit type is created only when the attribute is present.
		if (o.getEditType() != null)
			op.setDefaultEditType(new EditTypeDBImpl(o.getEditType()));
		// A missing IsEnable means enabled; any present value other than Y or true, in any case,
		// disables the operator.
		op.setIsEnabled(o.getIsEnable() == null || isTrue(o.getIsEnable()));
		// IsRowSetAction is false unless it is Y or true.
		op.setIsRowSetAction(isTrue(o.getIsRowSetAction()));
		op.setJumpView(o.getJumpView());
		op.setJumpModel(o.getJumpModel());
		for (int j = 0; j < o.getOpParameterCount(); j++) {
			OpParameter p = o.getOpParameter(j);
			// Only name, value and type come from the file; the other four arguments are always
			// empty strings.
			op.addParameter(p.getName(), nvl(p.getValue()), nvl(p.getType()), "", "", "", "");
		}
		return op;
	}

	private FieldTypeDBImpl createField(Field f, String aI18nRes, int aIndex) {
		FieldTypeDBImpl field = new FieldTypeDBImpl(aI18nRes);
		field.setName(f.getNameText());
		String id = f.getIDText();
		field.setId(id);
		// 客户端XML以ID为每列的元素名，没有ID时用字段名
		field.setIdNumber(id == null || id.equals("") ? field.getName() : id);
		field.setTitle(f.getTitleText());
		field.setBOName(m_boName);
		field.setBOAttrName(f.getBOAttrNameText());
		field.setBODisplayAttrName(f.getBODisplayAttrNameText());
		// Authority defaults to "U" when absent.
		field.setAuthority(f.getAuthorityText() == null ? "U" : f.getAuthorityText());
		// Nullable unless the value is exactly N, case-insensitive; absent or any other value
		// means nullable.
		field.setIsNull(!"N".equalsIgnoreCase(f.getIsNullText()));
		// A key only for an explicit Y, so an absent value means not a key.
		field.setIsPk("Y".equalsIgnoreCase(f.getIsPkText()));
		// Falls back to the field's position, e.g. the third field without DisplaySeq gets 2. A
		// non-numeric value throws NumberFormatException, which refresh wraps and the stream
		// constructor lets through.
		field.setDisplaySeq(f.getDisplaySeq() == null || f.getDisplaySeq().equals("") ? aIndex
				: Integer.parseInt(f.getDisplaySeq().trim()));
		field.setLinkOpName(f.getLinkOpName());
		if (f.getEditType() != null) {
			// Check and uncheck values are copied as given, including null.
			EditTypeDBImpl editType = new EditTypeDBImpl(f.getEditType().getText());
			editType.setCheckValue(f.getEditType().getCheckValue());
			editType.setUnCheckValue(f.getEditType().getUnCheckValue());
			field.setDefaultEditType(editType);
		}
		DataTypeDBImpl dataType;
		// Without a DataType element or its text, the single-argument constructor builds a plain
		// String type.
		if (f.getDataType() != null && f.getDataType().getText() != null)
			dataType = new DataTypeDBImpl(f.getDataType().getText(), f.getDataType().getMaxLength(), f.getDataType().getDecimal());
		else
			dataType = new DataTypeDBImpl("String");
		// The Java type always mirrors the data type name here.
		dataType.setJavaDataType(dataType.getName());
		field.setDataType(dataType);
		ListDataSource ls = f.getListDataSource();
		if (ls != null) {
			ListDataSourceDBImpl source = new ListDataSourceDBImpl(ls.getLSName(), isTrue(ls.getIsDynamic()), false);
			source.setHasNull(isTrue(ls.getHasNull()));
			source.setNullID(ls.getNullID());
			// Type is parsed only when present and non-empty; a non-numeric value throws
			// NumberFormatException.
			if (ls.getType() != null && !ls.getType().equals(""))
				source.setType(Integer.parseInt(ls.getType().trim()));
			for (int j = 0; j < ls.getListParameterCount(); j++) {
				ListParameter p = ls.getListParameter(j);
				// A missing type or value becomes "", and the fourth argument is always empty.
				source.addPara(p.getLSPName(), nvl(p.getLSPType()), nvl(p.getLSPValue()), "");
			}
			field.setListDataSource(source);
		}
		// The default id and text are set only when a DefaultValue element exists.
		if (f.getDefaultValue() != null) {
			field.setDefaultId(f.getDefaultValue().getID());
			field.setDefaultValue(f.getDefaultValue().getText());
		}
		return field;
	}

	/**
	 * Y or true in any case; null and every other value give false.
	 */
	private static boolean isTrue(String aValue) {
		return "Y".equalsIgnoreCase(aValue) || "true".equalsIgnoreCase(aValue);
	}

	private static String nvl(String aValue) {
		return aValue == null ? "" : aValue;
	}

	public String getName() {
		return m_name;
	}

	public String getFullName() {
		return m_fullName;
	}

	public String getAlias() {
		return m_fullName.replace('.', FieldTypeSetDBFactory.FSETFACTORY_CONVERT_CHAR);
	}

	public String getTitle() {
		return m_title;
	}

	public String getMainField() {
		return m_mainField;
	}

	public String getBOName() {
		return m_boName;
	}

	public int getFieldCount() {
		return m_fields.size();
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to getFieldCount()-1.
	 */
	public FieldTypeDB getField(int aIndex) {
		return (FieldTypeDB) m_fields.get(aIndex);
	}

	public FieldTypeDB getField(String aName) {
		// The query is upper-cased before lookup, so it only finds entries whose stored name is
		// upper-case.
		return aName == null ? null : (FieldTypeDB) m_fieldMap.get(aName.toUpperCase());
	}

	public FieldTypeDB[] getFieldList() {
		// toArray returns a new array on each call; changing it does not change the set.
		return (FieldTypeDB[]) m_fields.toArray(new FieldTypeDB[0]);
	}

	/**
	 * Keeps field order, and returns an empty array when no field is a key.
	 */
	public FieldTypeDB[] getPkField() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < m_fields.size(); i++) {
			if (getField(i).getIsPk())
				list.add(getField(i));
		}
		return (FieldTypeDB[]) list.toArray(new FieldTypeDB[0]);
	}

	public String getBOAttr(String aFieldName) {
		FieldTypeDB field = getField(aFieldName);
		// Returns null for an unknown name, otherwise the field's own value, which may itself be
		// null.
		return field == null ? null : field.getBOAttrName();
	}

	public int getOperatorCount() {
		return m_operators.size();
	}

	public OperatorDB getOperator(int aIndex) {
		return (OperatorDB) m_operators.get(aIndex);
	}

	public OperatorDB[] getOperatorList() {
		return (OperatorDB[]) m_operators.toArray(new OperatorDB[0]);
	}

	public Enumeration getChildSetNames() {
		// Names come back in file order because the map is a LinkedHashMap.
		return Collections.enumeration(m_childSets.keySet());
	}

	public boolean getIsChildExtend(String aChildSetName) {
		// Unknown names return false, the same as non-extended ones.
		return Boolean.TRUE.equals(m_childSets.get(aChildSetName));
	}

	public String toString() {
		return m_fullName;
	}
}

package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One row of a business object. The values read from the table are the old values; set() records
 * new ones. A container is new until it is read or saved (setStsToOld), deleted after delete()
 * until a value is set again, and modified when it holds new values. A container built without a type (ObjectTypeNull)
 * takes any property name.
 */
public class DataContainer implements DataContainerInterface {
	/**
	 * Only S_OLD rows can report isModified; a new row with values set is still only new.
	 */
	private static final int S_NEW = 0;
	private static final int S_OLD = 1;
	private static final int S_DELETED = 2;

	protected ObjectType m_type;
	private Map m_oldValues = new LinkedHashMap();
	private Map m_newValues = new LinkedHashMap();
	private int m_sts = S_NEW;
	private String m_tableName = null;
	private String m_rowId = null;

	public DataContainer() {
		m_type = ObjectTypeNull.getInstance();
	}

	public DataContainer(ObjectType type) {
		m_type = type;
	}

	public ObjectType getObjectType() {
		return m_type;
	}

	public void setObjectType(ObjectType type) throws AIException {
		m_type = type;
	}

	/** The name the value is kept under: the type's own spelling of the property, if it has one. */
	private String key(String name) {
		ObjectType.Property p = m_type.getProperty(name);
		return p == null ? name : p.getName();
	}

	public Object get(String name) {
		String k = key(name);
		// A new value wins, even a null one set on purpose; containsKey tells a set null from no
		// value.
		if (m_newValues.containsKey(k))
			return m_newValues.get(k);
		return m_oldValues.get(k);
	}

	public String getAsString(String name) {
		return DataType.getAsString(get(name));
	}

	public Object getOldObj(String name) {
		return m_oldValues.get(key(name));
	}

	public void set(String name, Object value) {
		// Untyped containers accept any name; typed ones reject names the type lacks.
		if (!(m_type instanceof ObjectTypeNull) && !m_type.hasProperty(name))
			throw new IllegalArgumentException(m_type.getFullName() + " has no property " + name);
		// a deleted row given a new value is kept, and saved as that change
		if (m_sts == S_DELETED)
			m_sts = S_OLD;
		// Stored under the type's spelling, so set("id") and get("ID") reach the same value.
		m_newValues.put(key(name), value);
	}

	/** Sets the value read from the table, without marking the row changed. */
	public void initProperty(String name, Object value) {
		String k = key(name);
		m_oldValues.put(k, value);
		// Dropping a pending new value keeps the value just read from being hidden.
		m_newValues.remove(k);
	}

	public Object getDispalyAttr(String attrName, String dispAttrName) {
		// No foreign-key texts are kept: the display attribute is a property of the row itself.
		return get(dispAttrName);
	}

	public String[] getPropertyNames() {
		// A typed container lists every declared property, held or not; an untyped one lists only
		// the names it holds, old values first.
		if (!(m_type instanceof ObjectTypeNull))
			return m_type.getPropertyNames();
		Set names = new LinkedHashSet(m_oldValues.keySet());
		names.addAll(m_newValues.keySet());
		return (String[]) names.toArray(new String[0]);
	}

	public boolean hasPropertyName(String name) {
		if (m_type instanceof ObjectTypeNull)
			return hasProperty(name);
		return m_type.hasProperty(name);
	}

	public boolean hasProperty(String name) {
		String k = key(name);
		return m_oldValues.containsKey(k) || m_newValues.containsKey(k);
	}

	public boolean isNew() {
		return m_sts == S_NEW;
	}

	public boolean isModified() {
		// Kept false for deleted rows even when new values remain from before delete().
		return m_sts == S_OLD && !m_newValues.isEmpty();
	}

	public boolean isDeleted() {
		return m_sts == S_DELETED;
	}

	public void delete() {
		m_sts = S_DELETED;
	}

	public void setStsToOld() {
		// New values become old ones, so after a save or read the row reports no changes.
		m_oldValues.putAll(m_newValues);
		m_newValues.clear();
		m_sts = S_OLD;
	}

	public Map getProperties() {
		Map result = new LinkedHashMap(m_oldValues);
		// New values override old ones of the same name.
		result.putAll(m_newValues);
		return result;
	}

	public Map getNewProperties() {
		return new LinkedHashMap(m_newValues);
	}

	public HashMap getKeyProperties() {
		HashMap result = new HashMap();
		for (Iterator it = m_type.getKeyProperties().keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			result.put(name, get(name));
		}
		return result;
	}

	public String[] getKeyPropertyNames() {
		return (String[]) m_type.getKeyProperties().keySet().toArray(new String[0]);
	}

	public String getPropertyType(String name) {
		ObjectType.Property p = m_type.getProperty(name);
		if (p != null)
			return p.getJavaDataType();
		Object value = get(name);
		// An unset or null untyped value reports "String".
		return value == null ? "String" : value.getClass().getName();
	}

	public String getTableName() {
		return m_tableName != null ? m_tableName : m_type.getMapingEnty();
	}

	public void replaceTableName(String tableName) {
		m_tableName = tableName;
	}

	/** Whether the row was read together with its ROWID, so saves address it by that. */
	public boolean isHasRowId() {
		return m_rowId != null;
	}

	public String getMRowId() {
		return m_rowId;
	}

	void setMRowId(String rowId) {
		m_rowId = rowId;
	}

	public String toString() {
		return m_type.getFullName() + getProperties();
	}
}

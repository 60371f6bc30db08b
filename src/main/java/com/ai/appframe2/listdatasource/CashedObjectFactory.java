/*
 * Wraps drop-down list data in a CashedObject that answers by index or by id. The factory picks
 * the wrapper from the runtime type of the data: null, arrays and Lists become CashArray, a
 * CachedRowSet becomes SelfCashRowSet, and any other type throws. A List is copied into an array
 * first. CashArray decides once, from its first element, how every element yields its id and text.
 */
package com.ai.appframe2.listdatasource;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.util.locale.AII18NException;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

import sun.jdbc.rowset.CachedRowSet;

/**
 * 下拉数据完整缓存
 * 
 */

public class CashedObjectFactory {

	public static CashedObject getInstance(Object dataSrc, String idAttrText, String textAttrText)
			throws Exception {
		// Null gives an empty CashArray rather than an exception.
		if (dataSrc == null) {
			return new CashArray(null, idAttrText, textAttrText);
		} else

		if (dataSrc.getClass().isArray()) {
			// The cast needs an array of references; a primitive array such as int[] passes
			// isArray but throws ClassCastException here.
			Object[] list = (Object[]) dataSrc;
			return new CashArray(list, idAttrText, textAttrText);
		} else

		if (dataSrc instanceof List) {
			List allList = (List) dataSrc;
			Object[] list = allList.toArray();
			return new CashArray(list, idAttrText, textAttrText);
		} else

		if (dataSrc instanceof CachedRowSet) {
			return new SelfCashRowSet((CachedRowSet) dataSrc, idAttrText, textAttrText);
		} else
			throw new AII18NException("com.ai.appframe2.listdatasource.CashedObjectFactory.nonsupport_datatype", dataSrc.getClass().toString());
	}

	/**
	 * CachedRowSet的实现
	 */
	public static class SelfCashRowSet implements CashedObject {

		CachedRowSet m_value;

		String m_idName;

		String m_textName;

		public SelfCashRowSet(CachedRowSet value, String idName, String textName) {
			m_value = value;
			m_idName = idName;
			m_textName = textName;
		}

		public int count() throws Exception {
			throw new AII18NException("com.ai.appframe2.no_impl","SelfCashRowSet.count");
		}

		public Object getId(int index) throws Exception {
			throw new AII18NException("com.ai.appframe2.no_impl","SelfCashRowSet.getId");
		}

		public Object getText(int index) throws Exception {
			throw new AII18NException("com.ai.appframe2.no_impl","SelfCashRowSet.getValue");
		}

		public Object getTextById(Object id) throws Exception {
			throw new AII18NException("com.ai.appframe2.no_impl","SelfCashRowSet.getValueById");
		}

		public Object getOriObject() {
			return m_value;
		}
	}

	/**
	 * 数组的实现
	 */
	public static class CashArray implements CashedObject {
		Object[] m_value;

		String m_idName;

		String m_textName;

		/**
		 * Reading mode for all elements, set once in the constructor. It stays TYPE_OTHER when the
		 * array is empty or element 0 is neither an array nor a DataContainerInterface.
		 */
		int type = 10;

		static int TYPE_ARRAY = 1;

		static int TYPE_DC = 2;

		static int TYPE_OTHER = 10;

		public CashArray(Object[] value, String idName, String textName) {
			if (value == null)
				m_value = new Object[0];
			else
				m_value = value;
			m_idName = idName;
			m_textName = textName;

			// Only element 0 is inspected, so all elements must be of the same kind; a null first
			// element throws NullPointerException.
			if (m_value.length > 0) {
				if (m_value[0].getClass().isArray())
					type = TYPE_ARRAY; // 是Object[]
				else
					if (m_value[0] instanceof DataContainerInterface)
						type = TYPE_DC; // 是DC
			}
		}

		public int count() {
			return m_value.length;
		}

		/**
		 * For TYPE_OTHER, String, Number, Boolean and Character values give their toString(). Any
		 * other bean is read through PropertyUtils, so idName may be a nested path such as "a.b".
		 */
		public Object getId(int index) throws Exception {
			Object result = null;
			// In a row array the id is at position 0 and the text at position 1, so
			// {"01","Beijing"} gives id "01"; the attribute names are ignored.
			if (type == TYPE_ARRAY) {
				result = ((Object[]) m_value[index])[0];
			} else if (type == TYPE_DC) {
				result = ((DataContainerInterface) m_value[index]).get(m_idName);
			} else {
				// 基本类型，或没有必要通过反射
				if (m_value[index].getClass().isPrimitive() || m_value[index] instanceof String
						|| m_value[index] instanceof Number || m_value[index] instanceof Boolean
						|| m_value[index] instanceof Character)
					result = m_value[index].toString();
				else
					result = PropertyUtils.getNestedProperty(m_value[index], m_idName);
			}
			return result;
		}

		public Object getText(int index) throws Exception {
			Object result = null;
			if (type == TYPE_ARRAY) {
				result = ((Object[]) m_value[index])[1];
			} else if (type == TYPE_DC) {
				result = ((DataContainerInterface) m_value[index]).get(m_textName);
			} else {
				// 基本类型，或没有必要通过反射
				if (m_value[index].getClass().isPrimitive() || m_value[index] instanceof String
						|| m_value[index] instanceof Number || m_value[index] instanceof Boolean
						|| m_value[index] instanceof Character)
					result = m_value[index].toString();
				else
					result = PropertyUtils.getNestedProperty(m_value[index], m_textName);
			}
			return result;
		}

		/**
		 * Linear scan comparing ids by toString, so Integer 1 matches "1". On duplicate ids the
		 * first match wins. A null id or no match returns null.
		 */
		public Object getTextById(Object id) throws Exception {
			if (id == null)
				return null;
			for (int i = 0; i < m_value.length; i++) {
				Object currId = this.getId(i);
				if (currId != null && currId.toString().equals(id.toString()))
					return getText(i);
			}
			return null;
		}

		public Object getOriObject() {
			return m_value;
		}
	}
}

/*
 * Collects the list data sources used by a set's fields, deduplicates them by name, parameter
 * values and null option, and assigns each distinct one a SELECT name. toString renders every
 * distinct source and caches each rendering by SELECT name, so later calls reuse the first output.
 */
package com.ai.appframe2.set;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 字段类型集的头部：字段引用的下拉数据源，每个数据源(按名字和参数值区分)输出一个SELECT
 */
public class FieldTypeSetHeader {
	/** key: 数据源名和参数值; value: ListDataSourceField */
	private Map m_fields = new LinkedHashMap();

	/** key: SELECT名; value: 已生成的SELECT串 */
	private Map m_outputs = new HashMap();

	/**
	 * 加入字段的下拉数据源
	 * @param aSource 数据源
	 * @param aFieldName 字段名，非空时把ListDataSourceField按字段名放入aFieldDs
	 * @return 该数据源的SELECT名
	 */
	public String add(ListDataSourceDB aSource, String aFieldName, HashMap aFieldDs) {
		// Key example: source Dept with parameter org=1 and null id 0 gives "Dept|org=1|null=0",
		// while org=2 gives a separate key.
		StringBuffer key = new StringBuffer(aSource.getName());
		for (int i = 0; i < aSource.getParaCount(); i++)
			key.append('|').append(aSource.getParaName(i)).append('=').append(aSource.getParaValue(i));
		if (aSource.hasNull())
			key.append("|null=").append(aSource.getNullID());
		ListDataSourceField field = (ListDataSourceField) m_fields.get(key.toString());
		if (field == null) {
			field = new ListDataSourceField(aSource);
			// 同一数据源参数不同时，SELECT名加序号以区分
			int count = 0;
			// Counts earlier distinct sources with the same name, so the first Dept keeps its
			// default SELECT name, the second becomes Dept_1 and the third Dept_2.
			for (Iterator it = m_fields.values().iterator(); it.hasNext();) {
				if (((ListDataSourceField) it.next()).getLsSource().getName().equals(aSource.getName()))
					count++;
			}
			if (count > 0)
				field.setSelName(aSource.getName() + "_" + count);
			m_fields.put(key.toString(), field);
		}
		// Every field is recorded, even when its source was already known, so fields sharing a
		// source map to the same object.
		if (aFieldName != null && aFieldDs != null)
			aFieldDs.put(aFieldName, field);
		return field.getSelName();
	}

	/**
	 * 所有数据源的SELECT；每个数据源只取一次数据
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = m_fields.values().iterator(); it.hasNext();) {
			ListDataSourceField field = (ListDataSourceField) it.next();
			String output = (String) m_outputs.get(field.getSelName());
			// The cache is never cleared: sources added after a first toString still render, but
			// an already rendered one is not regenerated.
			if (output == null) {
				output = field.toString();
				m_outputs.put(field.getSelName(), output);
			}
			sb.append(output).append("\n");
		}
		return sb.toString();
	}
}

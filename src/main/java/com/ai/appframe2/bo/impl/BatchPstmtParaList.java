package com.ai.appframe2.bo.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one statement in a batch, in the order of its ? markers: each with its data
 * type name and value; the name is not kept.
 */
public class BatchPstmtParaList {
	/**
	 * m_types and m_values stay index-aligned: entry i of each describes the i-th ? marker.
	 */
	private final List m_types = new ArrayList();
	private final List m_values = new ArrayList();

	/**
	 * The name is dropped, so parameters must be added in the order of their markers.
	 */
	public void add(String name, String type, Object value) {
		m_types.add(type);
		m_values.add(value);
	}

	public List getTypes() {
		return m_types;
	}

	public List getValues() {
		return m_values;
	}
}

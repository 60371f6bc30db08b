/*
 * Holds one parameter of a dynamic list source; its name, type and value are set only by the
 * constructor and never change.
 */
package com.ai.appframe2.common;

/**
 * 动态下拉数据源的一个参数：名字、类型(Const等)和值
 */
public class ListSourcePara {
	private String name;
	private String type;
	private String value;

	public ListSourcePara(String aName, String aType, String aValue) {
		this.name = aName;
		this.type = aType;
		this.value = aValue;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}

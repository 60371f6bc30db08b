/*
 * Declares a list source's value attribute, its indexed text attributes, its static flag and its
 * text lookup by value.
 */
package com.ai.appframe2.common;

/**
 * 运行时的一个下拉数据源(.ds)：值属性、文本属性，静态数据源可按值取文本
 */
public interface ListDataSourceInterface {
	public String getValueAttr();

	public String getTextAttr(int aIndex);

	public int getTextAttrLength();

	public boolean IsStatic();

	public String getOptListText(String aValue);
}

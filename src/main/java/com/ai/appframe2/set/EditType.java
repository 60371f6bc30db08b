/*
 * Read-only view; implementations such as EditTypeDBImpl supply setters separately.
 */
package com.ai.appframe2.set;

/**
 * 字段的编辑类型，如DBEdit、DBListBox、DBCheckBox；多选框带选中值和未选中值
 */
public interface EditType {
	public String getName();

	public String getCheckValue();

	public String getUnCheckValue();

	/**
	 * 是否为按HTML原样输出的编辑类型(DBHtml)
	 */
	public boolean isDBHtml();
}

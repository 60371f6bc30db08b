/*
 * Holds the settings of one form field as a mutable bean. Each setter stores its argument as
 * given, and each getter returns it, with no checks, conversion or links between fields. Layout
 * values such as width, height and tab index stay strings. Card-editing properties sit beside
 * them.
 */
package com.ai.appframe2.web.tag;

public class DBFormField implements DBFormFieldInterface{

	private String formid;
	private String fieldName;
	/**
	 * Starts true, so a field is editable unless setEditable(false) is called; visible below
	 * follows the same default.
	 */
	private boolean editable = true;
	private String width;
	private String height;
	private boolean visible = true;
	private String tabindex;

	/**
	 * Starts false and is reached through setShowMask and isShowMask, which name the property
	 * without this field's is prefix.
	 */
	private boolean isShowMask = false;

  //卡片编辑所需的属性列表
  private String title;
	private String dataType;
	/**
	 * maxLen, decimal and allowNull have no initializer, so until set they read as 0, 0 and false;
	 * nothing checks ranges, so a negative value is kept as given.
	 */
	private int maxLen;
	private int decimal;
	private boolean allowNull;
	private String listDataSourceName;


	/**
	 * 列编辑的类型，缺省为null
	 */
	private String colEditType = null;


	public String getFieldName() {
		return fieldName;
	}

	public String getFormid() {
		return formid;
	}

	public String getHeight() {
		return height;
	}

	public String getTabindex() {
		return tabindex;
	}

	public String getWidth() {
		return width;
	}
	
	public boolean isVisible(){
		return visible;
	}
	
	public boolean isEditable(){
		return editable;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setTabindex(String tabindex) {
		this.tabindex = tabindex;
	}

	public void setWidth(String width) {
		this.width = width;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * 状态是否需要显示掩码
	 */
	public void setShowMask(boolean pShowMask) {
		isShowMask = pShowMask;
	}

	public boolean isShowMask() {
		return isShowMask;
	}

	/**
	 * Returns null until setColEditType is called, matching the field's default.
	 */
	public String getColEditType() {
		return colEditType;
	}

	public void setColEditType(String colEditType) {
		this.colEditType = colEditType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getDecimal() {
		return decimal;
	}

	public void setDecimal(int decimal) {
		this.decimal = decimal;
	}

	public int getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public String getListDataSourceName() {
		return listDataSourceName;
	}

	public void setListDataSourceName(String listDataSourceName) {
		this.listDataSourceName = listDataSourceName;
	}

}

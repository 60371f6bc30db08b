/*
 * Declares a form field's properties as getter and setter pairs: layout, editability, visibility,
 * mask display, column edit type, and card-editing data such as title, type, length, decimals,
 * null allowance and list data source. DBFormField implements it as a plain bean.
 */
package com.ai.appframe2.web.tag;

public interface DBFormFieldInterface
{

	public String getFieldName();

	public String getFormid();

	public String getHeight();

	public String getTabindex();

	public String getWidth();
	
	/**
	 * Boolean properties use is getters rather than get, so bean-style readers see them as
	 * editable, visible, showMask and allowNull.
	 */
	public boolean isEditable() ;

	public boolean isVisible();
	
	public void setEditable(boolean newEditable) ;

	public void setFieldName(String newFieldName);

	public void setFormid(String newFormid);

	public void setHeight(String newHeight);

	public void setTabindex(String newTabindex);

	public void setVisible(boolean newVisible);

	public void setWidth(String newWidth);
	
	/**
	 * 状态是否需要显示掩码
	 */
	public void setShowMask(boolean pShowMask);

	public boolean isShowMask();

	public String getColEditType();

	public void setColEditType(String colEditType);

  public String getTitle();

  public void setTitle(String title);

  public String getDataType();

  public void setDataType(String dataType);

  public int getMaxLen();

  public void setMaxLen(int maxLen);

  public int getDecimal();

  public void setDecimal(int decimal);

  public boolean isAllowNull();

  public void setAllowNull(boolean allowNull);

  /**
   * 该列的数据来源名称
   */
  public String getListDataSourceName();

  /**
   * 该列的数据来源名称
   */
  public void setListDataSourceName(String listDataSourceName);
  

}

package com.ai.appframe2.web.tag;

/**
 * A field of a DBAutoForm: a form field with its title position (LEFT/RIGHT), column span and total flag.
 */
public interface FieldItemInterface extends DBFormFieldInterface {
	/**
	 * LEFT or RIGHT: the side of the field its title is drawn on.
	 */
	public void setTitlePosition(String titlePosition);

	public String getTitlePosition();

	/**
	 * How many form columns this field takes.
	 */
	public void setColSpan(int colSpan);

	public int getColSpan();

	public void setTotal(boolean total);

	public boolean isTotal();
}

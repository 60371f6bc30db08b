/*
 * Holds form field layout settings on top of DBFormField: title position, a column span that
 * starts at 1, and a total flag.
 */
package com.ai.appframe2.web.tag;

/**
 * FieldItem接口的实现类
 */
public class FieldItemImpl extends DBFormField implements FieldItemInterface
{
	//标题的位置，默认为LEFT
	private String titlePostion="LEFT";
	//跨列数
	private int colSpan=1;
	//是否汇总
	private boolean isTotle=false;
	public FieldItemImpl()
	{
		
	}
	
	
	public void setColSpan(int colSpan)
	{
		this.colSpan=colSpan;
	}

	public void setTitlePosition(String titlePosition)
	{
		// Case-insensitive "RIGHT" stores "RIGHT"; any other value, including null, leaves the
		// stored position as it was.
		if("RIGHT".equalsIgnoreCase(titlePosition))
		{
			titlePostion="RIGHT";
		}
		this.titlePostion=titlePostion;
	}

	
	public void setTotal(boolean total)
	{
		isTotle=total;
	}


	public int getColSpan()
	{
		return colSpan;
	}

	
	public String getTitlePosition()
	{
		return titlePostion;
	}

	
	public boolean isTotal()
	{
		return isTotle;
	}

}

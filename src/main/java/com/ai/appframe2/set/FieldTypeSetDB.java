/*
 * Read access to a loaded set definition: names and title, fields by position or name, key fields,
 * operators and child sets.
 */
package com.ai.appframe2.set;

import java.util.Enumeration;

/**
 * 字段类型集：一个界面数据集合的字段定义、操作和子集合
 */
public interface FieldTypeSetDB {
	/** 短名，如SysUserRecentFunc */
	public String getName();

	/** 全名，如com.ai.frame.desktopui.bo.SysUserRecentFunc */
	public String getFullName();

	/** 别名：全名中的'.'换成'_' */
	public String getAlias();

	public String getTitle();

	public String getMainField();

	/** 数据来自的业务对象名 */
	public String getBOName();

	public int getFieldCount();

	public FieldTypeDB getField(int aIndex);

	/** 按字段名(不分大小写)取字段，没有时返回null */
	public FieldTypeDB getField(String aName);

	public FieldTypeDB[] getFieldList();

	public FieldTypeDB[] getPkField();

	/** 字段对应的业务对象属性名，没有该字段时返回null */
	public String getBOAttr(String aFieldName);

	public int getOperatorCount();

	public OperatorDB getOperator(int aIndex);

	public OperatorDB[] getOperatorList();

	/**
	 * Each returned name can be passed to getIsChildExtend.
	 */
	public Enumeration getChildSetNames();

	public boolean getIsChildExtend(String aChildSetName);
}

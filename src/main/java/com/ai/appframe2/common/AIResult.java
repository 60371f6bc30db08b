/*
 * A cursor over rows: call next before reading each row by name, and close when done. Tree results
 * also give level and children.
 */
package com.ai.appframe2.common;

/**
 * 数据结果集：逐行读取属性值，树形数据时还能取层次和孩子信息
 */
public interface AIResult {
	public boolean next() throws Exception;

	public void close() throws Exception;

	public Object getObject(String name) throws Exception;

	public Object getDispalyAttr(String attrName, String displayAttrName) throws Exception;

	public int getChildCount();

	public int getLevel();

	public String getChildRowIndexs();
}

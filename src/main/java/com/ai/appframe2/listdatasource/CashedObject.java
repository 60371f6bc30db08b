/*
 * Exposes cached options by position through count, getId and getText, by id through getTextById,
 * and the wrapped source through getOriObject.
 */
package com.ai.appframe2.listdatasource;

/**
 * 缓存的下拉数据：按下标或按id取id和文本
 */
public interface CashedObject {
	public int count() throws Exception;

	public Object getId(int index) throws Exception;

	public Object getText(int index) throws Exception;

	public Object getTextById(Object id) throws Exception;

	public Object getOriObject() throws Exception;
}

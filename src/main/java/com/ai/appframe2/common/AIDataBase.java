package com.ai.appframe2.common;

import java.io.Serializable;

/**
 * A row of data read by name: data containers, and the plain beans grids and trees show.
 */
public interface AIDataBase extends Serializable {
	public Object get(String name);

	/**
	 * The display value of a property; plain rows give the value itself.
	 */
	public Object getDispalyAttr(String attrName, String dispAttrName);
}

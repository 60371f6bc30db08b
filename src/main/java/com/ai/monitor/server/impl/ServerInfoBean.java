package com.ai.monitor.server.impl;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.util.ITreeNodeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribute values sit in one map keyed by the constants below, so get() returns null for any
 * attribute that was never set.
 */
public class ServerInfoBean  implements AIDataBase,ITreeNodeInfo{
	private static final long serialVersionUID = 1L;		
	/*
	 *Attribute name constants
	 */
    public static final String NAME = "NAME";
    public static final String TYPE = "TYPE";
    public static final String ACCESS = "ACCESS";
    public static final String VALUE = "VALUE";
    public static final String QUEUE_ID = "QUEUE_ID";
    public static final String SET_METHOD = "SET_METHOD";
    /**
     * Save attribute values in a HashMap
     */
	Map VALUE_MAP = new HashMap();
	/**
	 *Attribute settings
	 */
	public void setName(String _name){
		VALUE_MAP.put(NAME,_name);
	}	    
	public void setType(String _type){
		VALUE_MAP.put(TYPE,_type);
	}	    
	public void setAccess(String _access){
		VALUE_MAP.put(ACCESS,_access);
	}	    
	public void setValue(String _value){
		VALUE_MAP.put(VALUE,_value);
	}	    
	public void setQueueId(String _queueid){
		VALUE_MAP.put(QUEUE_ID,_queueid);
	}	    
	public void setSetMethod(String _setmethod){
		VALUE_MAP.put(SET_METHOD,_setmethod);
	}	    
	    
	public ServerInfoBean() {
		super();
	}

	/**
	 * Get the column data
	 */
	public Object get(String sName) {
		return VALUE_MAP.get(sName);
	}
	/**
	 * Ignores subSysId and returns the same value as get(col).
	 */
	public Object getDispalyAttr(String col, String subSysId)
	{	
		return VALUE_MAP.get(col);
    }

    // Fields used for VTree
    // ID
    protected long m_id = 0;
    // Parent ID
    protected long m_parentId = 0;
    // Sorting ID
    protected long m_sortId = 1;
    // Level
    protected int m_level = -1;
    // Number of child nodes
    protected int m_childCount = -1;
    // Relative positions of the direct child nodes
    protected String m_childRowIndexs = "";


	/**
	 * @return Returns the m_id.
	 */

	public long getId() {
		return m_id;
	}

	public void setId(long id) {
		m_id = id;
	}

	/**
	 * @return Returns the m_sortId.
	 */

	public long getSortId() {
		return m_sortId;
	}

	public void setSortId(long sortId) {
		m_sortId = sortId;
	}

	/**
	 * @return Returns the m_parentId.
	 */

	public long getParentId() {
		return m_parentId;
	}

	public void setParentId(long partneId) {
		m_parentId = partneId;
	}
	/**
	 * @return Returns the m_childCount.
	 */

	public int getChildCount() {
		return m_childCount;
	}

	public void setChildCount(int count) {
		m_childCount = count;
	}
	/**
	 * @return Returns the level.
	 */

	public int getLevel(){
		return m_level;
	}

	public void setLevel(int level) {
		m_level = level;
	}

	/**
	 * @return Returns the m_childRowIndexs.
	 */

	public String getChildRowIndexs() {
		return m_childRowIndexs;
	}

	/**
	 * Stored as given with no parsing; the default is an empty string.
	 */
	public void setChildRowIndexs(String rows) {
		m_childRowIndexs = rows;
	}
}

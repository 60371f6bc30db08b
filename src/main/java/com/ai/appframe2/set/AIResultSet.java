/*
 * Adapts a JDBC ResultSet to the AIResult row cursor. The constructor records every column name
 * from the result metadata, keyed by its upper-cased form. next and close pass straight through to
 * the ResultSet. The value getters check that key set first, so an unknown column returns null
 * instead of reaching the driver. The tree-node methods are unsupported and always throw.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.AIResult;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 将ResultSet封装为AIResult接口
 */
class AIResultSet implements AIResult {


    private ResultSet m_dcs;
    /**
     * Maps each upper-cased column name to the name as the metadata reports it; only the keys are
     * read.
     */
    HashMap m_cols = new HashMap();

    public AIResultSet(ResultSet dcs) throws Exception {
        m_dcs = dcs;
        for (int i = 1; i <= m_dcs.getMetaData().getColumnCount(); i++) {
            m_cols.put(m_dcs.getMetaData().getColumnName(i).toUpperCase(), m_dcs.getMetaData().getColumnName(i));
        }
    }

    public boolean next() throws Exception {
        return m_dcs.next();
    }

    public void close() throws Exception {
        m_dcs.close();
    }

    public Object getObject(String name) throws Exception {
        // The check ignores case, but the read uses the caller's name unchanged.
        if (m_cols.containsKey(name.toUpperCase()))
            return m_dcs.getObject(name);
        else return null;
    }

    /**
     * attrName is ignored; only the displayAttrName column is looked up and read.
     */
    public Object getDispalyAttr(String attrName, String displayAttrName) throws Exception {
        if (m_cols.containsKey(displayAttrName.toUpperCase()))
            return m_dcs.getObject(displayAttrName);
        else return null;
    }


    /**
     * 孩子个数
     */
    public int getChildCount() {
        // The message joins the class name, a localized text and the interface name.
        throw new RuntimeException("AIResultSet" + AppframeLocaleFactory.getResource("com.ai.appframe2.set.AIResultFactory.no_interface") + "ITreeNodeInfo");
    }

    /**
     * 树型结构中，当前行所在的树层次
     */
    public int getLevel() {
        throw new RuntimeException("AIResultSet" + AppframeLocaleFactory.getResource("com.ai.appframe2.set.AIResultFactory.no_interface") + "ITreeNodeInfo");
    }

    /**
     * 逗号分隔的字符串，里面是所有子节点的 rowindex
     */
    public String getChildRowIndexs() {
        throw new RuntimeException("AIResultSet" + AppframeLocaleFactory.getResource("com.ai.appframe2.set.AIResultFactory.no_interface") + "ITreeNodeInfo");
    }
}

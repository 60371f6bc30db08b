/*
 * Exposes an array of AIDataBase rows as an AIResult cursor. The index starts at -1, so the first
 * next call moves onto row 0. next returns false for a null array or once the last row is reached.
 * The value getters and tree methods read the current row, so they need an earlier next call that
 * returned true. The tree methods delegate only when that row implements ITreeNodeInfo and
 * otherwise throw.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.AIDataBase;
import com.ai.appframe2.common.AIResult;
import com.ai.appframe2.util.ITreeNodeInfo;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

class DcResult implements AIResult {
    private AIDataBase[] m_dcs;
    private int m_index = -1;

    public DcResult(AIDataBase[] dcs) {
        m_dcs = dcs;
    }

    public boolean next() throws Exception {
        if (m_dcs == null)
            return false;
        // With three rows, next moves the index to 0, 1 and 2, then returns false and leaves it at
        // 2.
        if (m_index < m_dcs.length - 1) {
            m_index++;
            return true;
        }
        return false;
    }

    /**
     * Does nothing; the array stays as given.
     */
    public void close() throws Exception {

    }

    public Object getObject(String name) throws Exception {
        // Before the first next call m_index is -1, so this indexing throws
        // ArrayIndexOutOfBoundsException.
        return m_dcs[m_index].get(name);
    }

    public Object getDispalyAttr(String attrName, String displayAttrName) throws Exception {
        return m_dcs[m_index].getDispalyAttr(attrName, displayAttrName);
    }

    /**
     * 孩子个数
     */
    public int getChildCount() {
        if (m_dcs[m_index] instanceof ITreeNodeInfo) {
            return ((ITreeNodeInfo) m_dcs[m_index]).getChildCount();
        } else {
            // The message joins the row's class name, a localized text and the interface name.
            throw new RuntimeException(m_dcs[m_index].getClass().getName() + AppframeLocaleFactory.getResource("com.ai.appframe2.set.AIResultFactory.no_interface") + " ITreeNodeInfo");
        }
    }

    /**
     * 树型结构中，当前行所在的树层次
     */
    public int getLevel() {
        if (m_dcs[m_index] instanceof ITreeNodeInfo) {
            return ((ITreeNodeInfo) m_dcs[m_index]).getLevel();
        } else {
            throw new RuntimeException(m_dcs[m_index].getClass().getName() + AppframeLocaleFactory.getResource("com.ai.appframe2.set.AIResultFactory.no_interface") + " ITreeNodeInfo");
        }
    }

    /**
     * 逗号分隔的字符串，里面是所有子节点的 rowindex
     */
    public String getChildRowIndexs() {
        if (m_dcs[m_index] instanceof ITreeNodeInfo) {
            return ((ITreeNodeInfo) m_dcs[m_index]).getChildRowIndexs();
        } else {
            throw new RuntimeException(m_dcs[m_index].getClass().getName() + AppframeLocaleFactory.getResource("com.ai.appframe2.set.AIResultFactory.no_interface") + "\uff1aITreeNodeInfo");
        }
    }
}

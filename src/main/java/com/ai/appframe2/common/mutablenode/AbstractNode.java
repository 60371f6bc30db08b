/*
 * Base for nodes of a changeable tree. Each node holds its name, its root and its parent as plain
 * fields, and keeps its children in a TreeMap keyed by string, so getChildSet iterates them in key
 * order. addChild does not set the child's parent or root, so callers keep both directions in step
 * themselves.
 */
package com.ai.appframe2.common.mutablenode;

import java.util.Map;
import java.util.TreeMap;

/**
 * 可变树节点的基类：节点名、根节点、父节点，以及按键保存的子节点
 */
public abstract class AbstractNode {
    private AbstractNode m_RootNode = null;

    private AbstractNode m_ParentNode = null;

    private String m_Name = null;

    /**
     * 子节点，按键排序
     */
    private Map m_ChildSet = new TreeMap();

    public AbstractNode(AbstractNode aRoot, AbstractNode aParent, String aName) {
        m_RootNode = aRoot;
        m_ParentNode = aParent;
        m_Name = aName;
    }

    public String getName() {
        return m_Name;
    }

    public AbstractNode getRootNode() {
        return m_RootNode;
    }

    public void setRootNode(AbstractNode aRoot) {
        m_RootNode = aRoot;
    }

    public AbstractNode getParentNode() {
        return m_ParentNode;
    }

    public void setParentNode(AbstractNode aParent) {
        m_ParentNode = aParent;
    }

    public Map getChildSet() {
        return m_ChildSet;
    }

    public void addChild(String aKey, AbstractNode aChild) {
        // An existing key is replaced; a null key throws because the TreeMap compares keys.
        m_ChildSet.put(aKey, aChild);
    }

    public AbstractNode getChild(String aKey) {
        return (AbstractNode) m_ChildSet.get(aKey);
    }

    public void removeChild(String aKey) {
        m_ChildSet.remove(aKey);
    }
}

/*
 * A row sorted by SortTreeNode: the id, parent id and sort id getters place it in the tree, and
 * SortTreeNode fills in the setters with the computed level, child count and child row indexes.
 */
package com.ai.appframe2.util;

/**
 * 树形数据的一行：id、父id、同级排序号，以及 SortTreeNode 排好后写回的层次、孩子个数和孩子行号
 */
public interface ITreeNodeInfo {
    public long getId();

    public long getParentId();

    public long getSortId();

    public int getChildCount();

    public void setChildCount(int count);

    /**
     * 树型结构中，当前行所在的树层次，顶层为0
     */
    public int getLevel();

    public void setLevel(int level);

    /**
     * 逗号分隔的字符串，里面是所有直接子节点的 rowindex
     */
    public String getChildRowIndexs();

    public void setChildRowIndexs(String rows);
}

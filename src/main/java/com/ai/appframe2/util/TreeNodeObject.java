/*
 * The id and parent id pair of a tree node, as passed to TreeValueChangeListener.
 */
package com.ai.appframe2.util;

/**
 * 树节点：用id和父id挂到树上
 */
public interface TreeNodeObject {
    public long getId();

    public long getParentId();
}

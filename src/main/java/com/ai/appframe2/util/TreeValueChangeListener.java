/*
 * Callback that receives the TreeNodeObject whose value changed; it may throw any exception.
 */
package com.ai.appframe2.util;

/**
 * 树节点值变化的监听器
 */
public interface TreeValueChangeListener {
    public void execute(TreeNodeObject eventObj) throws Exception;
}

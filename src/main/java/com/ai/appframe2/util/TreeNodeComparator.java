/*
 * Orders tree nodes ascending by parent id, then by sort id. For example, parent ids 1 and 2 give
 * -1, and a shared parent with sort ids 5 and 2 gives 1. Any argument that is not an ITreeNodeInfo
 * throws a RuntimeException carrying a localized message. equals always returns false, so this
 * comparator never equals another object, not even itself.
 */
package com.ai.appframe2.util;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.Comparator;

/**<p>标题:节点比较器</p>
 * <p>描述:用于比较两个节点的大小</p>
 */

/*package*/class TreeNodeComparator implements Comparator{
	/**
	 * 构造方法
	 */
	public TreeNodeComparator(){
		
	}
	/**
	 * 判定对象是否相等
	 * @return boolean 该方法永远返回为假
	 */
	public boolean equals(Object obj) {
		return false;
	}
	
	/**
	 * 比较两个节点的大小
	 * @return int (-1,0,1)
	 */
	public int compare(Object o1, Object o2) {
		if(o1 instanceof ITreeNodeInfo && o2 instanceof ITreeNodeInfo) {
			if(((ITreeNodeInfo)o1).getParentId() > ((ITreeNodeInfo)o2).getParentId()) {
				return 1;
			} else if(((ITreeNodeInfo)o1).getParentId() < ((ITreeNodeInfo)o2).getParentId()) {
				return -1;
			} else if(((ITreeNodeInfo)o1).getSortId() > ((ITreeNodeInfo)o2).getSortId() ) {
				return 1;
			} else if(((ITreeNodeInfo)o1).getSortId() < ((ITreeNodeInfo)o2).getSortId() ) {
				return -1;
			} else {
				return 0;
			}
		} else {
        	String msg = AppframeLocaleFactory
	    			.getResource("com.ai.appframe2.util.SortTreeNode.class_limit");
        	throw new RuntimeException(msg);
		}
	}

}

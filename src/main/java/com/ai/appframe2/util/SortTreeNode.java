/*
 * buildTree sorts a copy of the rows with TreeNodeComparator, indexes one node per row by id, and
 * then attaches each node to its parent in sorted order, so every child list keeps that order.
 * toArrayOfData on the returned virtual root walks depth first and writes level, child count and
 * child row indexes into the rows themselves, so the caller's objects are changed.
 */
package com.ai.appframe2.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>标题:树形排序</p>
 * <p>描述:把用id和父id表示的行(ITreeNodeInfo)排成树，同级按sortId排序；
 * 再按先根次序输出，并写回每行的层次、孩子个数和孩子行号</p>
 */
public class SortTreeNode {
	/**
	 * 本节点的数据，虚根为null
	 */
	private ITreeNodeInfo m_data = null;

	private List m_children = new ArrayList();

	private SortTreeNode(ITreeNodeInfo aData) {
		m_data = aData;
	}

	/**
	 * 构造树：父id不在各行id之中的行为顶层节点，挂在返回的虚根下
	 * @param aNodes 元素必须实现ITreeNodeInfo
	 * @return 虚根
	 */
	public static SortTreeNode buildTree(Object[] aNodes) {
		// Only the array is cloned, so the caller's order is left alone; the row objects are
		// shared.
		Object[] sorted = (Object[]) aNodes.clone();
		// Stable sort: rows with equal parent and sort id keep their given order.
		Arrays.sort(sorted, new TreeNodeComparator());
		Map nodes = new HashMap();
		SortTreeNode[] list = new SortTreeNode[sorted.length];
		for (int i = 0; i < sorted.length; i++) {
			list[i] = new SortTreeNode((ITreeNodeInfo) sorted[i]);
			// If two rows have the same id, the later one in sorted order replaces the earlier in
			// the map and receives the children, but both rows still go into the tree.
			nodes.put(Long.valueOf(list[i].m_data.getId()), list[i]);
		}
		SortTreeNode root = new SortTreeNode(null);
		for (int i = 0; i < sorted.length; i++) {
			ITreeNodeInfo info = list[i].m_data;
			SortTreeNode parent = (SortTreeNode) nodes.get(Long.valueOf(info.getParentId()));
			// A row whose parent id equals its own id goes under the root instead of becoming its
			// own child.
			if (parent == null || info.getParentId() == info.getId())
				parent = root;
			parent.m_children.add(list[i]);
		}
		return root;
	}

	/**
	 * 按先根次序输出所有行，顶层层次为0，孩子行号为返回数组中的下标(从0起)
	 * @param a 决定返回数组的类型
	 */
	public Object[] toArrayOfData(Object[] a) {
		List list = new ArrayList();
		fill(list, 0);
		return list.toArray(a);
	}

	private void fill(List aList, int aLevel) {
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < m_children.size(); i++) {
			SortTreeNode child = (SortTreeNode) m_children.get(i);
			if (i > 0)
				rows.append(",");
			// The index is taken before the child is added, so it is the child's position in the
			// output. For example, with top-level rows A, which has child C, and B, A is at 0, C
			// at 1 and B at 2, and A gets the child row index "1" with a child count of 1.
			rows.append(aList.size());
			child.m_data.setLevel(aLevel);
			aList.add(child.m_data);
			child.fill(aList, aLevel + 1);
		}
		// The virtual root has no row, so the top-level list "0,2" from that example is computed
		// but not stored.
		if (m_data != null) {
			m_data.setChildCount(m_children.size());
			m_data.setChildRowIndexs(rows.toString());
		}
	}
}

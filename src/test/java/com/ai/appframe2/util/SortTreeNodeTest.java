/*
 * Builds ServerInfoBean rows from id, parent id and sort id, then checks how
 * SortTreeNode.buildTree orders and annotates them.
 */
package com.ai.appframe2.util;

import static org.junit.Assert.assertEquals;

import com.ai.monitor.server.impl.ServerInfoBean;

import org.junit.Test;

public class SortTreeNodeTest {

	private static ServerInfoBean row(long id, long parentId, long sortId) {
		ServerInfoBean b = new ServerInfoBean();
		b.setId(id);
		b.setParentId(parentId);
		b.setSortId(sortId);
		return b;
	}

	/** Rows in any order come back depth first, siblings by sortId, with level and child rows set. */
	@Test
	public void buildsTreeFromIdAndParentId() {
		// The roots are the rows with parent 0: 2 (sort 1) comes before 1 (sort 2), and under 2,
		// 22 (sort 0) comes before 21 (sort 1). That gives 2, 22, 21, 1, 11.
		ServerInfoBean[] rows = { row(21, 2, 1), row(1, 0, 2), row(2, 0, 1), row(11, 1, 1), row(22, 2, 0) };
		ServerInfoBean[] out = (ServerInfoBean[]) SortTreeNode.buildTree(rows).toArrayOfData(new ServerInfoBean[0]);
		long[] ids = new long[out.length];
		for (int i = 0; i < out.length; i++)
			ids[i] = out[i].getId();
		assertEquals("[2, 22, 21, 1, 11]", java.util.Arrays.toString(ids));
		assertEquals(0, out[0].getLevel());
		assertEquals(1, out[1].getLevel());
		assertEquals(2, out[0].getChildCount());
		// Child row indexes point into the output array: 22 and 21 sit at 1 and 2, and 11 at 4.
		assertEquals("1,2", out[0].getChildRowIndexs());
		assertEquals("4", out[3].getChildRowIndexs());
		assertEquals(0, out[4].getChildCount());
	}

	@Test(expected = RuntimeException.class)
	public void rejectsRowsThatAreNoTreeNodes() {
		SortTreeNode.buildTree(new Object[] { row(1, 0, 1), "not a node" });
	}
}

package com.ai.appframe2.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A sequence value starts a block of INCREMENT_VALUE ids handed out SKIP_TYPE apart; the next
 * block comes from the next sequence value.
 */
public class IdBlockTest {
	@Test
	public void idsComeInBlocks() throws Exception {
		// SEQ_SYS_USER_DESKTOP steps by 10, as its sys_id_generator row says.
		SequenceCacheItem item = new SequenceCacheItem("base", 2, "SEQ_SYS_USER_DESKTOP", 10, null);
		long first = item.getNewId();
		// With SKIP_TYPE 2 a block gives first, first+2, first+4, first+6, first+8.
		for (int i = 1; i < 5; i++)
			assertEquals(first + 2 * i, item.getNewId());
		// The sixth id starts a new block.
		assertTrue(item.getNewId() >= first + 10);
	}
}

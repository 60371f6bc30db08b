package com.ai.appframe2.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.frame.desktopui.bo.SysUserDesktopBean;

import org.junit.Test;

/**
 * The states the data store reads: a read row is neither new nor modified until a value is set;
 * its old values stay what was read; a property the type lacks is refused.
 */
public class DataContainerStateTest {
	@Test
	public void readRowBecomesModifiedOnlyBySet() throws Exception {
		SysUserDesktopBean bean = new SysUserDesktopBean();
		bean.initDeskPictId(5);
		bean.initDispText("a");
		// The init calls fill values without marking them modified, and setStsToOld makes the bean
		// a row read from the store, so it is neither new nor modified.
		bean.setStsToOld();
		assertFalse(bean.isNew());
		assertFalse(bean.isModified());
		bean.setDispText("b");
		assertTrue(bean.isModified());
		assertEquals("a", bean.getDispTextInitialValue());
		assertEquals("b", bean.getDispText());
		// Only the one property set after reading counts as new.
		assertEquals(1, bean.getNewProperties().size());
		assertEquals(Long.valueOf(5), bean.getKeyProperties().get("DESK_PICT_ID"));
		bean.delete();
		assertTrue(bean.isDeleted());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownPropertyIsRefused() throws Exception {
		new SysUserDesktopBean().set("NO_SUCH_COLUMN", "x");
	}
}

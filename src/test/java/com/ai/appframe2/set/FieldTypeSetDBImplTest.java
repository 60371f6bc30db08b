/*
 * Builds a field type set from the XML stream that AutoSet produces and checks that its name,
 * alias, field count and the properties of each field read back as declared.
 */
package com.ai.appframe2.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.web.tag.AutoSet;

import org.junit.Test;

/**
 * A field type set built from the stream web.tag.AutoSet writes (GB2312 XML) reads back the fields
 * as AutoSet declared them.
 */
public class FieldTypeSetDBImplTest {
	@Test
	public void setBuiltFromAutoSetStream() throws Exception {
		AutoSet auto = new AutoSet("com.ai.test.AutoQuery");
		// The 40 here comes back as the string "40" for maxLength in the last assertion.
		auto.addDBEditField("name", "姓名", "String", 40, 0, true, "");
		auto.addDBListBoxField("state", "状态", false,
				AutoSet.createListDataSource("com.ai.frame.desktopui.ds.State", false, true, "-1"), "1", "有效");
		// The set is built only from the stream, so every assertion below reflects what AutoSet
		// wrote.
		FieldTypeSetDB set = FieldTypeSetDBFactory.getFieldTypeSet(auto.getName(), auto.getXmlInputStream());

		assertEquals("AutoQuery", set.getName());
		// The alias is the full name with dots replaced by underscores: com.ai.test.AutoQuery
		// becomes com_ai_test_AutoQuery.
		assertEquals("com_ai_test_AutoQuery", set.getAlias());
		assertEquals(2, set.getFieldCount());
		// The field was declared as "state" but is looked up in upper case.
		FieldTypeDB state = set.getField("STATE");
		assertEquals("状态", state.getTitle());
		// The listbox field was declared with false and reads back with authority "R".
		assertEquals("R", state.getAuthority());
		// This is the second field added, and it has display sequence 1.
		assertEquals(1, state.getDisplaySeq());
		assertEquals("DBListBox", state.getDefaultEditType().getName());
		assertEquals("com.ai.frame.desktopui.ds.State", state.getListDataSourceName());
		assertTrue(state.getListDataSource().hasNull());
		assertEquals("-1", state.getListDataSource().getNullID());
		assertEquals("1", state.getDefaultId());
		assertEquals("有效", state.getDefaultValue());
		assertEquals("40", set.getField("NAME").getDataType().getMaxLength());
	}
}

package com.ai.appframe2.util.locale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppframeLocaleFactoryTest {

	/** Keys resolve in the framework bundle with their parameters; an unknown key comes back as itself. */
	@Test
	public void resolvesKeysWithParameters() {
		assertEquals("No service is defined with id a.b.IX",
				AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceConfigRuntime.no_service", new String[] { "a.b.IX" }));
		assertEquals("Table T1 in the SQL select 1 has no sub-table configuration",
				new AII18NException("com.ai.appframe2.subtable.SubTableFactory.check_config", new Object[] { "T1", "select 1" }).getMessage());
		// An unknown key comes back as its own text instead of throwing.
		assertEquals("no.such.key", AppframeLocaleFactory.getResource("no.such.key"));
	}
}

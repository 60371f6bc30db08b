/*
 * Checks the monitor rule configuration in two ways. First, MonitorRuleConfig.main runs with
 * System.out sent into a buffer, and its dump of the parsed rule file must start with the
 * scheduler line and the database filter's slow rule set, and must also hold the log filter's
 * failed set. Second, a MonitorRuleSet built in code must list a rule added by name and drop it
 * when it is removed by that name.
 */
package com.ai.appframe2.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.ai.appframe2.monitor.poster.rule.CostTimeMonitorRule;
import com.ai.appframe2.monitor.poster.rule.MonitorRuleConfig;
import com.ai.appframe2.monitor.poster.rule.MonitorRuleSet;

public class MonitorRuleConfigTest {
	@Test
	public void mainPrintsTheParsedRuleFile() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on and the stream encodes in UTF-8, the same charset used to decode the
		// buffer afterwards.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			MonitorRuleConfig.main(new String[0]);
		}
		finally {
			// Restored in finally, so a main that throws does not leave later tests printing into
			// the buffer.
			System.setOut(old);
		}
		String printed = out.toString("UTF-8");
		assertTrue(printed, printed.startsWith("Scheduler period=1s batchSize=5000\n"
				+ "MonitorFilter database postservices=[com.ai.appframe.monitor.MonitorPostDB]\n"
				+ "  ruleset slow enable=true\n"
				+ "    rule costtime class=com.ai.appframe2.monitor.poster.rule.CostTimeMonitorRule costtime=1\n"
				+ "    rule calltype class=com.ai.appframe2.monitor.poster.rule.MethodTypeMonitorRule type=METHOD type=ACTION\n"));
		assertTrue(printed, printed.contains("\nMonitorFilter log postservices=[com.ai.appframe.monitor.MonitorPostLog]\n"
				+ "  ruleset failed enable=true\n"));
	}

	@Test
	public void ruleAddedByNameIsRemovedByThatName() throws Exception {
		MonitorRuleSet set = new MonitorRuleSet("added");
		set.addRule("slow", CostTimeMonitorRule.class.getName());
		// getRulenames renders the names inside braces, so one rule reads {slow} and none reads
		// {}.
		assertEquals("{slow}", set.getRulenames());
		set.removeRule("slow");
		assertEquals("{}", set.getRulenames());
		set.destory();
	}
}

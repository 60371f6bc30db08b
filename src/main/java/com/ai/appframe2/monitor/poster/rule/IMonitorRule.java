package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

/**
 * One rule of a rule set: matches the recorded events it keeps.
 */
public interface IMonitorRule {
	public void init(RuleConfig ruleconfig);

	public boolean match(MonitorDataRawStruct data);

	/**
	 * Spelled destory; implementations must use this exact name to override it.
	 */
	public void destory();

	public String getName();

	public void setRulesetname(String rulesetname);
}

package com.ai.appframe2.monitor.poster.rule;

/**
 * A named set of rules that can be switched off as a whole.
 */
public interface RuleSetConfig {
	public String getName();

	public void setName(String name);

	public boolean isEnable();

	public void setEnable(boolean enable);

	/**
	 * Returns MonitorRuleConfig.Rule, while addRule and removeRule take RuleConfig.
	 */
	public MonitorRuleConfig.Rule[] getRules();

	public void addRule(RuleConfig r);

	public void removeRule(RuleConfig r);
}

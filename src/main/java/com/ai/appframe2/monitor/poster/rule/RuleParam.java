package com.ai.appframe2.monitor.poster.rule;

/**
 * One named value of a rule.
 */
public interface RuleParam {
	public String getName();

	public void setName(String name);

	/**
	 * Held as a string, whatever type the rule expects.
	 */
	public String getValue();

	public void setValue(String value);
}

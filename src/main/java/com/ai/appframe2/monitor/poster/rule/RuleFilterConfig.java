package com.ai.appframe2.monitor.poster.rule;

/**
 * A filter: its rule sets and the post services that receive what passes them.
 */
public interface RuleFilterConfig {
	public String getName();

	public void setName(String name);

	public RuleSetConfig[] getRulesets();

	public void addRuleset(RuleSetConfig rSet);

	public void removeRuleset(RuleSetConfig rSet);

	/**
	 * Services are named by their service id strings, as add and remove take them.
	 */
	public String[] getPostservices();

	public void addPostservice(String serviceid);

	public void removePostservice(String serviceid);
}

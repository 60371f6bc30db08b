package com.ai.appframe2.monitor.poster.rule;

/**
 * A rule: its name, its IMonitorRule class and its parameters.
 */
public interface RuleConfig {
	public String getName();

	public void setName(String name);

	public String getClazz();

	public void setClazz(String clazz);

	public RuleParam[] getParams();

	/**
	 * Returns an array because one parameter name may carry several values.
	 */
	public String[] getPara(String name);

	public void addParam(RuleParam para);

	public void removeParam(RuleParam para);
}

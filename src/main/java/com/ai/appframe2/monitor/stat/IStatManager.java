package com.ai.appframe2.monitor.stat;

/**
 * Counts the calls of one name and type in periods, keeping the last items and a running total.
 */
public interface IStatManager {
	public String getName();

	public String getType();

	public void start();

	public void stop();

	/**
	 * The number of period items kept; older items drop out beyond it.
	 */
	public void setCapacity(int aCapacity);

	public void setPeriod(long aPeriod);

	/**
	 * aParent selects the caller whose counts are added, as in StatItemContainter.
	 */
	public void addFetchNum(long aNum, String aParent);

	public void addSuccessNum(long aNum, long aSpendTime, String aParent);

	public void addFailNum(long aNum, long aSpendTime, String aParent);

	public StatItem getTotalStatItem();

	public StatItem[] getStatItems();

	public StatItem[] getLastStatItems(int aNum);

	public void statRun();

	public boolean canStop();
}

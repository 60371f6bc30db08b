/*
 * Extends the remotely callable stat operations with local ones. These create managers by name and
 * type and remove them. They record a success or failure with its spend time and parent. They also
 * schedule TimerTasks, persist finished items, and get or set the manager removal period and the
 * transaction connection name.
 */
package com.ai.appframe2.monitor.stat;

import java.util.TimerTask;

/**
 * Creates and keeps the stat managers of this server, and persists their items.
 */
public interface IStatManagerFactory extends IStatManagerFactoryRemote {
	public void initial();

	public IStatManager createStatManager(String aName, String aType, boolean aIsPermissionStop);

	public String addStatType(String aType);

	public void removeStatManager(IStatManager aStatManager);

	public void addSuccessStatRecord(String aStatement, String aType, long aSpendTime, String aParent);

	public void addFailStatRecord(String aStatement, String aType, long aSpendTime, String aParent);

	public void addTimerTask(TimerTask aTask, long aTime);

	public void persistent(StatItem aItem);

	public long getRemoveStatManagerPeriod();

	public void setRemoveStatManagerPeriod(long aRemoveStatManagerPeriod);

	public String getTransactionConnName();

	public void setTransactionConnName(String aTransactionConnName);
}

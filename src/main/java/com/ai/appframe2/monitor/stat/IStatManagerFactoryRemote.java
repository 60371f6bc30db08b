package com.ai.appframe2.monitor.stat;

/**
 * What a client may ask of a server's stat managers, locally or through the StatManager MBean
 * (RMIStatManagerFactory).
 */
public interface IStatManagerFactoryRemote {
	/**
	 * These are the names the per-name methods below accept.
	 */
	public String[] getStatNames();

	public StatItem[] getLastStatItems(String aName, int aNumberOfItems);

	public boolean startStat(String aName);

	public boolean stopStat(String aName);

	public boolean setCapacity(String aName, int aCapacity);

	public boolean setPeriod(String aName, long aPeriod);

	/**
	 * Switches persistence on or off for this server's stat items.
	 */
	public void setIsPersistent(boolean aIsPersistent);

	public boolean getIsPersistent();

	public void setDefaultPeriod(long aPeriod);

	public void setDefaultPersistentPeriod(long aPeriod);
}

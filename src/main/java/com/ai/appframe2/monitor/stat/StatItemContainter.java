package com.ai.appframe2.monitor.stat;

import java.io.Serializable;

/**
 * The counts of one caller (parent) within a stat item: fetches, successes, failures, total and
 * longest and shortest spend time, and the calls beyond the normal spend time.
 */
public class StatItemContainter implements Serializable {
	/** Calls taking longer than this many milliseconds count as beyond. */
	public static final long NORMAL_SPEND_TIME = 3000;

	public String parent;
	public long fetNum = 0;
	public long sucessNum = 0;
	public long failNum = 0;
	public long spendTime = 0;
	public long maxTime = 0;
	public long minTime = 0;
	public long beyondNum = 0;

	public StatItemContainter(String parent) {
		this.parent = parent;
	}

	public void addFetchNum(long aNum) {
		fetNum += aNum;
	}

	public void addSuccessNum(long aNum, long aSpendTime) {
		sucessNum += aNum;
		addTime(aNum, aSpendTime);
	}

	public void addFailNum(long aNum, long aSpendTime) {
		failNum += aNum;
		addTime(aNum, aSpendTime);
	}

	private void addTime(long aNum, long aSpendTime) {
		// The counter has already been increased by the caller before this runs, so counts equal
		// to aNum mean this is the first add. For example, a first success of 1 call at 120 gives
		// 1+0 == 1, so minTime becomes 120. Calling addTime before the increment would break this.
		boolean first = sucessNum + failNum == aNum;
		// Added once per call of addTime, not multiplied by aNum.
		spendTime += aSpendTime;
		if (aSpendTime > maxTime)
			maxTime = aSpendTime;
		// Without first, minTime would stay 0, since it starts at 0 and no spend time is below
		// that.
		if (first || aSpendTime < minTime)
			minTime = aSpendTime;
		// The whole aSpendTime is compared, and all aNum calls then count as beyond. For example,
		// aNum 5 with 3500 adds 5.
		if (aSpendTime > NORMAL_SPEND_TIME)
			beyondNum += aNum;
	}

	/**
	 * Copies every field; a new field must be added here too, or copies will lose it.
	 */
	public void copyTo(StatItemContainter target) {
		target.parent = parent;
		target.fetNum = fetNum;
		target.sucessNum = sucessNum;
		target.failNum = failNum;
		target.spendTime = spendTime;
		target.maxTime = maxTime;
		target.minTime = minTime;
		target.beyondNum = beyondNum;
	}

	public String getParent() {
		return parent;
	}

	public long getFetNum() {
		return fetNum;
	}

	public long getSucessNum() {
		return sucessNum;
	}

	public long getFailNum() {
		return failNum;
	}

	public long getSpendTime() {
		return spendTime;
	}

	public long getMaxTime() {
		return maxTime;
	}

	public long getMinTime() {
		return minTime;
	}

	public long getBeyondNum() {
		return beyondNum;
	}
}

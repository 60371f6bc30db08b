/*
 * Declares the typed view of one appframe_stat row that AppframeStatInfoDB returns, with a
 * column-name constant and a getter and setter for each field. The constants spell the upper-case
 * column names that the query builders concatenate into their WHERE clauses, so renaming one
 * changes the generated SQL.
 */
package com.ai.monitor.stat.db;

import com.ai.appframe2.common.DataStructInterface;

import java.sql.Timestamp;

public interface IAppframeStatValue extends DataStructInterface {
	
	public static final String S_StatName = "STAT_NAME";
	public static final String S_MinTime = "MIN_TIME";
	public static final String S_StatType = "STAT_TYPE";
	public static final String S_SpendTime = "SPEND_TIME";
	public static final String S_BeyondNum = "BEYOND_NUM";
	/**
	 * FET_NUM is the alias the grouped queries give to sum(success_num)+sum(fail_num).
	 */
	public static final String S_FetNum = "FET_NUM";
	public static final String S_SuccessNum = "SUCCESS_NUM";
	public static final String S_EndTime = "END_TIME";
	public static final String S_Parent = "PARENT";
	public static final String S_ServerId = "SERVER_ID";
	public static final String S_StartTime = "START_TIME";
	public static final String S_MaxTime = "MAX_TIME";
	public static final String S_FailNum = "FAIL_NUM";
	public static final String S_Id = "ID";
	/**
	 * The hash columns are the ones compared with :statNameHash and :parentHash in the filters,
	 * where a zero query argument means no filter.
	 */
	public static final String S_NameHashCode = "NAME_HASH_CODE";
	public static final String S_ParentHashCode = "PARENT_HASH_CODE";

	public String getStatName();

	public long getMinTime();

	public String getStatType();

	public long getSpendTime();

	public long getBeyondNum();

	public long getFetNum();

	public long getSuccessNum();

	/**
	 * Times are held as Timestamps here, while the query filters take them as text in yyyy-mm-dd
	 * hh24:mi:ss form.
	 */
	public Timestamp getEndTime();

	public String getParent();

	public String getServerId();

	public Timestamp getStartTime();

	public long getMaxTime();

	public long getFailNum();

	public long getId();

	public long getParentHashCode();

	public long getNameHashCode();

	public void setStatName(String statName);

	public void setMinTime(long minTime);

	public void setStatType(String statType);

	public void setSpendTime(long spendTime);

	public void setBeyondNum(long beyondNum);

	public void setFetNum(long fetNum);

	public void setSuccessNum(long successNum);

	public void setEndTime(Timestamp endTime);

	public void setParent(String parent);

	public void setServerId(String serverId);

	public void setStartTime(Timestamp startTime);

	public void setMaxTime(long maxTime);

	public void setFailNum(long failNum);

	public void setId(long id);

	public void setParentHashCode(long parentHashCode);

	public void setNameHashCode(long nameHashCode);
}

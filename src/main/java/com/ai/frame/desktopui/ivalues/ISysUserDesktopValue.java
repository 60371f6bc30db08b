/*
 * Typed get/set pairs over a data container for one desktop icon row: owner ids, the function and
 * address it opens, picture and text, position, state, and four dates.
 */
package com.ai.frame.desktopui.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

import java.sql.Timestamp;

/**
 * A user's desktop icon, a row of SYS_USER_DESKTOP.
 */
public interface ISysUserDesktopValue extends DataContainerInterface {
	/**
	 * Ten of the columns are long, four are Timestamp and three are String, each with a set and
	 * get pair.
	 */
	public void setState(long value);

	public long getState();

	public void setDomainId(long value);

	public long getDomainId();

	public void setDoneDate(Timestamp value);

	public Timestamp getDoneDate();

	public void setFuncId(long value);

	public long getFuncId();

	public void setOrgId(long value);

	public long getOrgId();

	public void setCreateDate(Timestamp value);

	public Timestamp getCreateDate();

	public void setDoneCode(long value);

	public long getDoneCode();

	public void setPosX(long value);

	public long getPosX();

	public void setGotoUrl(String value);

	public String getGotoUrl();

	/**
	 * New values come from SysUserDesktopEngine.getNewId, which returns a BigDecimal while this
	 * accessor takes a long.
	 */
	public void setDeskPictId(long value);

	public long getDeskPictId();

	public void setExpireDate(Timestamp value);

	public Timestamp getExpireDate();

	public void setOpId(long value);

	public long getOpId();

	public void setPosY(long value);

	public long getPosY();

	public void setDispText(String value);

	public String getDispText();

	public void setPictUrl(String value);

	public String getPictUrl();

	public void setUserId(long value);

	public long getUserId();

	public void setValidDate(Timestamp value);

	public Timestamp getValidDate();
}

/*
 * Typed get/set pairs over a data container for one recently opened menu row: owner ids, the menu
 * and its address, notes, state and five dates.
 */
package com.ai.frame.desktopui.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

import java.sql.Timestamp;

/**
 * A menu a user opened recently, a row of SYS_USER_RECENT_FUNC.
 */
public interface ISysUserRecentFuncValue extends DataContainerInterface {
	/**
	 * Seven of the columns are long, five are Timestamp and three are String.
	 */
	public void setDomainId(long value);

	public long getDomainId();

	public void setState(long value);

	public long getState();

	public void setDoneDate(Timestamp value);

	public Timestamp getDoneDate();

	public void setNotes(String value);

	public String getNotes();

	public void setOrgId(long value);

	public long getOrgId();

	/**
	 * StateDate is a fifth date beside the four that the desktop icon row has.
	 */
	public void setStateDate(Timestamp value);

	public Timestamp getStateDate();

	public void setCreateDate(Timestamp value);

	public Timestamp getCreateDate();

	public void setDoneCode(long value);

	public long getDoneCode();

	public void setUrlAddr(String value);

	public String getUrlAddr();

	public void setExpireDate(Timestamp value);

	public Timestamp getExpireDate();

	public void setMenuName(String value);

	public String getMenuName();

	public void setOpId(long value);

	public long getOpId();

	public void setUserId(long value);

	public long getUserId();

	public void setValidDate(Timestamp value);

	public Timestamp getValidDate();

	/**
	 * MenuName and UrlAddr sit on the same row as MenuId, so each entry carries its own name and
	 * address.
	 */
	public void setMenuId(long value);

	public long getMenuId();
}

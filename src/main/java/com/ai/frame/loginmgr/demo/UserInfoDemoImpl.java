/*
 * Implements the user-info contract over one attribute map. Each typed getter converts whatever
 * object sits under its key, so both a value stored by a setter and a string set by name read back
 * correctly. Setters store boxed values, and a null removes the key.
 */
package com.ai.frame.loginmgr.demo;

import com.ai.appframe2.privilege.UserInfoInterface;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * 演示用的登录用户信息。各项信息都存放在属性表中（键如SERIAL_ID、ID、CODE、NAME），
 * 因此getAttrs()带有全部信息，单点登录按属性名set回来的字符串值也能取出。
 */
public class UserInfoDemoImpl implements UserInfoInterface {
	/**
	 * getAttrs hands out this map itself, so a caller's changes show through every getter.
	 */
	private HashMap attrs = new HashMap();

	/** 空值不入表，以便属性都能转成字符串 */
	private void put(String name, Object value) {
		if (value == null)
			attrs.remove(name);
		else
			attrs.put(name, value);
	}

	private String getString(String name) {
		Object o = attrs.get(name);
		return o == null ? null : o.toString();
	}

	private long getLong(String name) {
		Object o = attrs.get(name);
		// A missing or empty value gives 0, and "42" gives 42; any other non-numeric text throws
		// NumberFormatException.
		return o == null || o.toString().length() == 0 ? 0 : Long.parseLong(o.toString());
	}

	private boolean getBoolean(String name) {
		Object o = attrs.get(name);
		// Only text equal to true, in any case, gives true; a missing value, yes or 1 all give
		// false.
		return o != null && Boolean.valueOf(o.toString()).booleanValue();
	}

	public String getSerialID() { return getString("SERIAL_ID"); }
	public void setSerialID(String pSerialID) { put("SERIAL_ID", pSerialID); }
	public long getID() { return getLong("ID"); }
	/**
	 * Stored boxed so that getLong reads it back through toString.
	 */
	public void setID(long pID) { put("ID", Long.valueOf(pID)); }
	public String getIP() { return getString("IP"); }
	public void setIP(String pIP) { put("IP", pIP); }
	public String getSessionID() { return getString("SESSION_ID"); }
	public void setSessionID(String pSessionID) { put("SESSION_ID", pSessionID); }
	public String getCode() { return getString("CODE"); }
	public void setCode(String pCode) { put("CODE", pCode); }
	public String getName() { return getString("NAME"); }
	public void setName(String pName) { put("NAME", pName); }
	public long getOrgId() { return getLong("ORG_ID"); }
	public void setOrgId(long pOrgId) { put("ORG_ID", Long.valueOf(pOrgId)); }
	public String getOrgName() { return getString("ORG_NAME"); }
	public void setOrgName(String pOrgName) { put("ORG_NAME", pOrgName); }
	public boolean isMultiLogin() { return getBoolean("MULTI_LOGIN"); }
	public void setMultiLogin(boolean pMultiLogin) { put("MULTI_LOGIN", Boolean.valueOf(pMultiLogin)); }
	public boolean isAllowChPassword() { return getBoolean("ALLOW_CH_PASSWORD"); }
	public void setAllowChPassword(boolean pAllowChPassword) { put("ALLOW_CH_PASSWORD", Boolean.valueOf(pAllowChPassword)); }
	public long getLogID() { return getLong("LOG_ID"); }
	public void setLogID(long pLogID) { put("LOG_ID", Long.valueOf(pLogID)); }
	public long getDomainId() { return getLong("DOMAIN_ID"); }
	public void setDomainId(long domainId) { put("DOMAIN_ID", Long.valueOf(domainId)); }

	public Timestamp getLoginTime() {
		Object o = attrs.get("LOGIN_TIME");
		// A stored Timestamp comes back as it is. A string must be in Timestamp.valueOf form,
		// yyyy-mm-dd hh:mm:ss with an optional fraction, or IllegalArgumentException is thrown.
		return o == null || o instanceof Timestamp ? (Timestamp) o : Timestamp.valueOf(o.toString());
	}

	public void setLoginTime(Timestamp loginTime) { put("LOGIN_TIME", loginTime); }

	public Object get(String attrName) { return attrs.get(attrName); }
	/**
	 * Goes through put, so a null obj removes attrName, while remove returns the old value.
	 */
	public void set(String attrName, Object obj) { put(attrName, obj); }
	public Object remove(String attrName) { return attrs.remove(attrName); }
	public Map getAttrs() { return attrs; }
}

/*
 * Describes one logged-in user as the UserManager contract passes it around: ID and code,
 * organization, client IP and session, serial and log IDs, login time, multi-login and
 * password-change flags, and domain. It also offers an open attribute map reached through get,
 * set, remove and getAttrs. Extending Serializable lets implementations be written out with
 * standard Java serialization.
 */
package com.ai.appframe2.privilege;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;


public interface UserInfoInterface extends Serializable {
	public String getSerialID();
	public void setSerialID(String pSerialID);
	public long getID();
	/**
	 * The setters for ID, code, org name and log ID, and set for attributes, declare Exception, so
	 * implementations may reject a value and callers must handle it.
	 */
	public void setID(long pID) throws Exception;
	public String getIP();
	public void setIP(String pIP);
	public String getSessionID();
	public void setSessionID(String pSessionID);
	public String getCode();
	public void setCode(String pCode) throws Exception;
	public String getName();
	public void setName(String pName);
	public long getOrgId();
	public void setOrgId(long pOrgId);
	public String getOrgName()throws Exception ;
	public void setOrgName(String pOrgName) throws Exception;
	
	public boolean isMultiLogin();
	public void setMultiLogin(boolean pMultiLogin);
	
	public boolean isAllowChPassword();
	public void setAllowChPassword(boolean pAllowChPassword);
	
	public long getLogID() throws Exception ;
	public void setLogID(long pLogID) throws Exception;
	
	public Timestamp getLoginTime();
	public void setLoginTime(Timestamp loginTime);
	
	public Object get(String attrName);
	public void set(String attrName,Object obj)throws Exception;	
	public Object remove(String attrName);
	public Map getAttrs();
	public long getDomainId();
    public void setDomainId( long domainId );
}

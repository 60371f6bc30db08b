/*
 * Contract for the pluggable user service that UserManagerFactory instantiates from a configured
 * class name. It authenticates and records logins, tracks failed-attempt counts per user, looks up
 * and ends online sessions by serial or session ID, and supplies menu data, the main page URL and
 * blank user objects. Logout failures are reported as LoginException; the other operations that
 * declare a failure use plain Exception.
 */
package com.ai.appframe2.privilege;

import java.util.List;

import javax.servlet.http.HttpServletRequest;


public interface UserManager {
	

    public void changePassword(String userName, String oldPassword, String newPassword) throws Exception;
    public UserInfoInterface[] getLogedUsers() throws Exception;

    public UserInfoInterface getLogedUsersBySerialID(String pSerialID) throws Exception;
    

    public UserInfoInterface getLogedUsersBySessionID(String sessionId) throws Exception;

    /**
     * The failed-attempt counter is keyed by user name and is handled through three calls, add,
     * read and clear, none of which declares an exception.
     */
    public void addFaultTime(String name);

    public int getFaultTime(String name);

    public void clearFaultTime(String userName);

    public UserInfoInterface loginIn(String userName, String password, long domainId, int loginType, HttpServletRequest request) throws Exception;

    public void setLogined(UserInfoInterface customInfo) throws Exception;

    public UserInfoInterface loginInNoCertify(String userName, String password, long domainId ,int loginType, HttpServletRequest request) throws Exception;

    public void loginOut(UserInfoInterface userInfo) throws LoginException;

    public void loginOut(String serialID) throws LoginException;

    public String getUserMenuXml(String userID, String systemID, long domainId) throws Exception;

    public List getUserMenuNodeList(String userID, String systemID, long domainId) throws Exception;

    public String getMainWebPageUrl() throws Exception;

    public UserInfoInterface getBlankUserInfo();
    
    public void clearUserByAuthId(String authID);
}

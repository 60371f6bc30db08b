/*
 * Keeps the shared record of logged-in users and failed-login counts in two maps taken from the
 * session cache manager, and builds a user's menu XML. setLogined gives each user a new serial id
 * and stores the user under it. The lookups scan or index that map. Both loginOut forms and
 * clearUserByAuthId remove the entry, drop the session's fault count and clear the session cache.
 * getUserMenuXml takes the node list from getUserMenuNodeList and links it into a FuncNode tree
 * under a MenuRootNode. The login, password, guest and menu-list hooks throw until a subclass
 * overrides them.
 */
package com.ai.frame.loginmgr;

import com.ai.appframe2.common.SessionCasheFactory;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.LoginException;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractUserManagerImpl implements UserManager {
    private static transient Log log = LogFactory.getLog(AbstractUserManagerImpl.class);

    /**
     * 已登录用户HashMap
     */
    protected static Map m_loginUserHashMap=SessionManager.getCacheManager().getMap("SYS_LOGIN_USERS");

    /**
     * 登录失败人员的HASHMAP,key值为用户SESSIONID 值为登录失败次数
     */
    private static Map m_loginFaultHashMap=SessionManager.getCacheManager().getMap("SYS_LOGINFAULT_USERS");

    /**
     * Next number handed out by getSerialID; being static, the counter is shared by every instance
     * and subclass.
     */
    public static long initSerialID = 10000;

    // ==========================Other Function
    // =========================//

    /**
     * 得到系统认可的一个单号
     *
     * @return
     */
    public static synchronized String getSerialID() {
        // The increment happens after the read, so the first call returns AppframeSerial_10000 and
        // leaves 10001 for the next. Because the method is static synchronized, concurrent calls
        // to it cannot read the same number.
        long serialID = initSerialID++;

        return "AppframeSerial_" + serialID;
    }

    /**
     * 读取用户列表
     * @return 返回基类列表
     * @throws Exception
     */
    @Override
    public UserInfoInterface[] getLogedUsers() throws Exception {
    	// Builds a new array from the current map values; an empty map gives a zero-length array,
    	// not null.
    	return (UserInfoInterface[]) m_loginUserHashMap.values().toArray(new UserInfoInterface[0]);
    }

    /**
     * 根据用户SERIALID得到用户对象
     * @param pSerialID 流水
     * @throws Exception
     * @return UserInfoInterface 用户基类对象
     */
    @Override
    public UserInfoInterface getLogedUsersBySerialID(String pSerialID)
        throws Exception {
        // A null id returns null before the map is touched.
        if (pSerialID == null || pSerialID.trim() == "") {
            return null;
        }

        // Keys are the serial ids assigned in setLogined; an unknown id falls through to null.
        if (m_loginUserHashMap.containsKey(pSerialID)) {
            return (UserInfoInterface) m_loginUserHashMap.get(pSerialID);
        }

        return null;
    }

    /**
     * 根据用户SESSIONID得到用户对象
     * @param pSessionID 用户SESSION
     *
     * @throws Exception
     * @return UserInfoInterface 用户基类对象
     */
    @Override
    public UserInfoInterface getLogedUsersBySessionID(String pSessionID)
        throws Exception {
    	UserInfoInterface selUser = null;

        // There is no index by session id, so this scans every logged-in user and stops at the
        // first match. With no match, or an empty map, the result stays null.
        if (!m_loginUserHashMap.isEmpty()) {
            Iterator iter = m_loginUserHashMap.values().iterator();

            UserInfoInterface item;

            while (iter.hasNext()) {
                item = (UserInfoInterface) iter.next();
                if (item.getSessionID().equals(pSessionID)) {
                    selUser = item;

                    break;
                }
            }
        }

        return selUser;
    }

    @Override
    public synchronized void addFaultTime(String pUserKey) {
        if (pUserKey == null || pUserKey.trim() == "") {
            return;
        }

        // Counts are stored as decimal strings, so each update parses and rewrites the value. An
        // absent key becomes "1"; on the next call "1" is read as 1, incremented and stored as
        // "2".
        if (m_loginFaultHashMap.containsKey(pUserKey)) {
            int curKeyValue = Integer.parseInt((String) m_loginFaultHashMap.get(
                        pUserKey));
            curKeyValue++;
            m_loginFaultHashMap.put(pUserKey,curKeyValue+"");
        } else {
            m_loginFaultHashMap.put(pUserKey,"1");
        }
    }

    @Override
    public synchronized int getFaultTime(String pUserKey) {
        if (pUserKey == null || pUserKey.trim() == "") {
            return 0;
        }

        // An unknown key reports 0 failures, the same as null input.
        if (m_loginFaultHashMap.containsKey(pUserKey)) {
            return Integer.parseInt((String) m_loginFaultHashMap.get(pUserKey));
        }

        return 0;
    }

    @Override
    public synchronized void clearFaultTime(String pUserKey) {
        if (pUserKey == null || pUserKey.trim() == "") {
            return;
        }

        // Dropping the key resets the count, so the next addFaultTime starts again at "1".
        if (m_loginFaultHashMap.containsKey(pUserKey)) {
            m_loginFaultHashMap.remove(pUserKey);
        }
    }

    /**
     * 读取用户菜单XML流，系统要求：
     * 利用pStaffCode,pFuncType 得到MenuInterface 对象 列表
     * 根据上上步骤得到的列表XML
     * @param pStaffCode 员工代码
     * @param pFuncType 菜单功能类型
     * @param domainId
     * @throws Exception
     * @return String 菜单节点XML流
     */
    @Override
    public String getUserMenuXml(String pStaffCode, String pFuncType,long domainId)
        throws Exception {
        // getUserMenuNodeList throws in this class, so this yields XML only when a subclass
        // supplies the node list.
        List menuList = getUserMenuNodeList(pStaffCode, pFuncType,domainId);

        return getUserMenuXml(menuList);
    }

    /**
     * 返回菜单列表XML流
     * @param menuList 菜单实体列表
     * @return String 菜单节点XML流
     * @throws Exception
     */
    protected String getUserMenuXml(List menuList) throws Exception {
    	FuncNode rootNode = null;

        try {
            // The root wraps a MenuRootNode whose id is FuncNode.ROOT_FUNC_ID, so items with
            // parent id 1 hang directly under it. Map keys are ids converted to strings, for
            // example "1".
            rootNode = new FuncNode(new MenuRootNode());

            HashMap funcNodeHashMap = new HashMap();
            HashMap backMap = new HashMap();
            funcNodeHashMap.put(rootNode.getMenuID() + "", rootNode);

            FuncNode funcNode = null;

            Iterator iter = menuList.iterator();

            // First pass: each item is registered by id and linked at once if its parent was
            // already seen. Otherwise it is parked in backMap, because the list need not put
            // parents before children.
            while (iter.hasNext()) {
            	MenuNodeInterface item = (MenuNodeInterface) iter.next();
            	funcNode = new FuncNode(item);

                funcNodeHashMap.put(item.getId() + "", funcNode);

                if (funcNodeHashMap.containsKey(item.getParentId() + "")) {
                    ((FuncNode) funcNodeHashMap.get(item.getParentId() + "")).addChild(funcNode);
                } else {
                	//暂时还没取出父节点,需要保存当前的节点
                	backMap.put(item.getId() + "", funcNode);
                	if(backMap.containsKey(item.getParentId() + "")){
                		((FuncNode) backMap.get(item.getParentId() + "")).addChild(funcNode);
                	}
                }
            }

            // Second pass: every item is now registered, so parked nodes are linked to their
            // parents. For the list [id 20 parent 10, id 10 parent 1], 20 is parked, 10 joins the
            // root, and here 20 is added under 10. A node whose parent id appears nowhere is left
            // out of the XML.
            Iterator iter1 = backMap.values().iterator();

            while (iter1.hasNext()) {
            	FuncNode item = (FuncNode) iter1.next();
            	if(funcNodeHashMap.containsKey(item.getParentId() + "")){
            		((FuncNode) funcNodeHashMap.get(item.getParentId()+"")).addChild(item);
            	}
            }
        } catch (Exception ex) {
            // Failures while linking nodes are logged, not rethrown, and the tree built up to that
            // point is still rendered.
            log.error(ex.getMessage(), ex);
        }

        return rootNode.toXmlString();
    }

    /**
     * 用户注销后,调用本函数，清除用户信息
     * @param pUser 用户基类对象
     * @throws LoginException
     */
    @Override
    public void loginOut(UserInfoInterface pUser) throws LoginException {
        // Only the entry under this user's serial id is removed; other entries for the same staff
        // code stay in the map.
        if ((pUser.getSerialID() != null) && (pUser.getSerialID().trim() != "")) {
            m_loginUserHashMap.remove(pUser.getSerialID());
        }

        // Fault counts are dropped by session id here, so addFaultTime must be keyed by session id
        // for logout to reset the count.
        if (m_loginFaultHashMap.containsKey(pUser.getSessionID())) {
            m_loginFaultHashMap.remove(pUser.getSessionID());
        }

        // Resets the user held by SessionManager, then clears the session cache for this session
        // id.
        SessionManager.setUser(null);
        SessionCasheFactory.clear(pUser.getSessionID());
    }

    /**
     * 用户注销后,调用本函数，清除用户信息
     * @param pSessionID 用户SESSION号
     * @throws LoginException
     */
    @Override
    public synchronized void loginOut(String pSessionID) throws LoginException {
        if (m_loginUserHashMap.isEmpty()) {
            return;
        }

        // Matches are collected first and removed in a second loop, so entries are not removed
        // from the map while its values are being iterated. The session id match ignores case.
        List selItem = new ArrayList();
        Iterator iter = m_loginUserHashMap.values().iterator();

        while (iter.hasNext()) {
        	UserInfoInterface item =(UserInfoInterface) iter.next();

            if ((item.getSessionID()).equalsIgnoreCase(pSessionID)) {
                selItem.add(item);
            }
        }

        for (int i = 0; i < selItem.size(); i++) {
            // Each match goes through the single-user loginOut, which does the map, fault-count
            // and cache clean-up.
            loginOut((UserInfoInterface) selItem.get(i));
        }
    }

    /**
     * 得到用户的首页URL,不分导航用户和一般用户
     * @return 首页地址
     * @throws Exception
     */
    @Override
    public String getMainWebPageUrl() throws Exception {
    	// The result is the context name followed directly by the page URL, with no separator
    	// added here.
    	return (SessionManager.getContextName() + SessionManager.getMainWebPageUrl());
    }

    /**
     * 此函数将会被登录引擎调用，当用户登录成功后，登录引擎将调用本函数，每个用户拥有唯一一个SerialID
     * 此函数注意多线程安全问题
     *
     * @param pUser 用户基类对象
     * @throws Exception
     */
    @Override
    public synchronized void setLogined(UserInfoInterface pUser) throws Exception {
        if (pUser == null) {
            log.error("set logined error UserInferInterface is null");

            return;
        }

        // Every call assigns a new serial id. Passing the same user object in twice leaves two map
        // entries under different keys.
        String serialID = AbstractUserManagerImpl.getSerialID();
        pUser.setSerialID(serialID);
        m_loginUserHashMap.put(serialID, pUser);

        // The login time is stamped after the user is stored, taken from the current clock in
        // milliseconds.
        Calendar cal = Calendar.getInstance();
        long timeLong = cal.getTime().getTime();
        Timestamp timeStamp = new Timestamp(timeLong);
        pUser.setLoginTime(timeStamp);
    }

    /**
     * 判断用户是否已经登录
     * @param pStaffCode 用户代码
     * @return true:已登录 false:未登录
     */
    public synchronized boolean isLoginedUser(String pStaffCode) {
        boolean reVal = false;

        // Compares staff codes across all entries. The scan does not stop at a match, so it always
        // visits the whole map.
        if (!m_loginUserHashMap.isEmpty()) {
            Iterator iter = m_loginUserHashMap.values().iterator();

            while (iter.hasNext()) {
            	UserInfoInterface item = (UserInfoInterface)iter.next();

                if (item.getCode().equals(pStaffCode)) {
                    reVal = true;
                }
            }
        }

        return reVal;
    }

    /**
     * 根据授权ID清出相同授权ID的用户
     * @param authid 用户所拥有的权限值
     */
    @Override
    public synchronized void clearUserByAuthId(String authid) {
        if (m_loginUserHashMap.isEmpty()) {
            return;
        }

        // Users whose stored "_AUTHID" value equals authid are collected first, then removed in a
        // separate loop, as in loginOut(String).
        List selItem = new ArrayList();
        Iterator iter = m_loginUserHashMap.values().iterator();

        while (iter.hasNext()) {
        	UserInfoInterface item =(UserInfoInterface) iter.next();

            if (authid.equals(item.get("_AUTHID"))) {
                selItem.add(item);
            }
        }

        for (int i = 0; i < selItem.size(); i++) {
        	UserInfoInterface pUser = (UserInfoInterface) selItem.get(i);

            // Repeats the clean-up of loginOut(UserInfoInterface) inline: the serial-id entry, the
            // session-keyed fault count, the SessionManager user and the session cache.
            if ((pUser.getSerialID() != null) && (pUser.getSerialID().trim() != "")) {
                m_loginUserHashMap.remove(pUser.getSerialID());
            }

            if (m_loginFaultHashMap.containsKey(pUser.getSessionID())) {
                m_loginFaultHashMap.remove(pUser.getSessionID());
            }

            SessionManager.setUser(null);
            SessionCasheFactory.clear(pUser.getSessionID());
        }
    }

    // ==========================以下方法论由子类重载=========================//

    public UserInfoInterface getGuestUser() throws Exception {
    	// Each hook from here on throws an Exception whose localized com.ai.frame.method_not_impl
    	// message names the method. A subclass must override every hook it relies on.
    	String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"getGuestUser()"});
    	throw new Exception(msg);
    }

    public void login(UserInfoInterface pUser) throws Exception {
    	String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"login(UserInfoInterface pUser)"});
    	throw new Exception(msg);
    }

    @Override
    public void changePassword(String pUserCode, String pOldPass, String pNewPass)
        throws Exception {
    	String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"changePassword(String pUserCode, String pOldPass, String pNewPass)"});
    	throw new Exception(msg);
    }

    /**
     * @param curLoginNum 当前用户数
     */
    @Override
    public UserInfoInterface loginIn(String pUserCode,  String pPassWord,long domainId,int curLoginNum,HttpServletRequest req)
        throws Exception{
    	String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"loginIn(String pUserCode, String pPassWord,long domainId,int curLoginNum,HttpServletRequest req)"});
    	throw new Exception(msg);
    }

    @Override
    public List getUserMenuNodeList(String pStaffCode, String pFuncType,long domainId)
        throws Exception {
    	String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"getUserMenuNodeList(String pStaffCode,String pFuncType,long domainId)"});
    	throw new Exception(msg);
    }

  //==========================以下方法论由子类重载=========================//
    /**
     * @param curLoginNum 当前用户数
     */
    @Override
    public UserInfoInterface loginInNoCertify(String pUserCode,  String pPassWord,long domainId,int curLoginNum,HttpServletRequest req)
        throws Exception{
    	String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"loginInNoCertify(String pUserCode, String pPassWord,long domainId,int curLoginNum,HttpServletRequest req)"});
    	throw new Exception(msg);
    }
}

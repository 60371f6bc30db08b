/*
 * Keeps the login server's table of signed-in users and handles both sides of single sign-on.
 * login creates an AuthInfo under a generated id, and authCookie checks and touches that entry for
 * app servers. logout drops the entry and tells every app server that checked it to clear its
 * copy. An entry expires after TIMEOUT_TIME without a visit, and is removed either by a
 * five-minute daemon timer or when getAuthInfo reads it. App servers call SSOService, which sends
 * the cookie's id to the login URL stored in the cookie and parses the sucess$... or failed reply;
 * refresh flag cookies named after each client host tell app servers to fetch user attributes
 * again.
 */
package com.ai.appframe2.web.sso;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthInfoManager {
	
	private static transient Log log = LogFactory.getLog(AuthInfoManager.class);
	
	/**
	 * Idle time in milliseconds after which an entry is dropped; the static block replaces it with
	 * AuthTimeOut seconds times 1000, so 600 gives 600000.
	 */
	public static long TIMEOUT_TIME = 5 * 60 * 1000;

	/**
	 * Milliseconds an app server session may go untouched before its filter asks the login server
	 * again; the static block sets it from AuthRefreshTime seconds.
	 */
	public static long REFRESH_TIME_INTERNAL = 2 * 60 * 1000;
	
	/**
	 * Advanced only through getSeq; it starts at zero again each time the class loads, which is
	 * why ids also carry the login time.
	 */
	public static long seq = 0;
	
	public static String COOKIE_NAME = "AppframeSSOAuth";
	
	public static String AUTHID_HEAD = "AUTHID";
	
	/**
	 * Filled by getLocalIP once an address is found; while it is null, each call searches the
	 * network interfaces again.
	 */
	public static String localIP = null;
	
	/**
	 * Created during class initialization before the static block runs, so its timer starts before
	 * the timeout settings are read; the timer reads TIMEOUT_TIME on every run, so the configured
	 * value still applies.
	 */
	public static AuthInfoManager m_instance = new AuthInfoManager();
	
	/**
	 * Maps authId to AuthInfo; the wrapper guards single calls, but iterating its views needs a
	 * synchronized block on the map itself, as the cleanup timer uses.
	 */
	public Map m_authInfoList = Collections.synchronizedMap(new HashMap());
	
	public static final String COOKIE_PATH ="/";
	
	public static final String REFRESH_AUTHINFO = "_REFRESH_AUTHINFO";
	
	public static final String REFRESH_AUTHINFO_VALUE = "Y";
	
	/**
	 * Cookie domain taken from the DomainName item; when the item is missing it stays null and the
	 * problem is only logged.
	 */
	public static String SERVER_DOMAIN_ID; 
	
    /**
     * One client shared by all threads; the multithreaded connection manager set in the static
     * block lets concurrent requests use it.
     */
    private static HttpClient httpclient = new HttpClient();   
    
	static{
		httpclient.setHttpConnectionManager(new MultiThreadedHttpConnectionManager());

		try{
			SERVER_DOMAIN_ID = AIConfigManager.getConfigItem("DomainName");
			if(SERVER_DOMAIN_ID == null ){
				log.error("Failed to obtain configuration of DomainName from the file named aiconfig.xml");
			}
	    }catch(Exception e){
			log.error(e.getMessage(), e);
		}
		try{
			// Long.parseLong also throws NumberFormatException for a missing item, so a missing
			// value and a malformed value both keep the five-minute default.
			long seconds = Long.parseLong(AIConfigManager.getConfigItem("AuthTimeOut"));
		    TIMEOUT_TIME = seconds * 1000;
	    }catch(NumberFormatException e){
			log.error("The AuthTimeOut configuration item of SSO authentication is wrong in format,and the default value is 5 minutes to take."
					+ "Exception is as below:" + e.getMessage());
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		try{
			// Handled like AuthTimeOut: a missing or malformed value keeps the two-minute default.
			long seconds = Long.parseLong(AIConfigManager.getConfigItem("AuthRefreshTime"));
		    REFRESH_TIME_INTERNAL = seconds * 1000;
	    }catch(NumberFormatException e){
			log.error("The AuthRefreshTime configuration item of SSO authentication is wrong in format,and the default value is 2 minutes to take."
					+ "Exception is as follows:" + e.getMessage());
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Synchronized so that concurrent logins never receive the same number.
	 */
	public static synchronized long getSeq(){
		seq ++ ;
		return seq;
	}
	
	public static AuthInfoManager getInstance(){
		return m_instance;
	}

	public AuthInfoManager(){
	    // Daemon timer, so it never keeps the JVM alive; each instance starts its own, with the
	    // first run after 300000 ms and then one every 300000 ms.
	    Timer timer = new Timer(true);
	    //五分钟清理一次过期的登陆用户信息
	    timer.schedule(new TimerTask(){
	    	public void run(){
	    		log.debug("clear authinfo");
	    		// Locks the map for the whole scan so logins and lookups wait instead of changing
	    		// it mid-iteration; iter.remove deletes from the map itself.
	    		synchronized(m_authInfoList){
	    		Iterator iter = m_authInfoList.keySet().iterator();
	    		while(iter.hasNext()){
	    			String authId = (String)iter.next();
	    			AuthInfo authInfo = (AuthInfo)m_authInfoList.get(authId);
	    			// Example: with TIMEOUT_TIME 300000, an entry last visited 300001 ms ago is
	    			// removed, while one visited exactly 300000 ms ago stays.
	    			if(System.currentTimeMillis()-authInfo.lastVisitTime > TIMEOUT_TIME){
		    			log.debug("Clear off login information when the login is timeout:" + authInfo);
		    			iter.remove();
		    			authInfo = null;
	    			}
	    		}
	    		}
	    	};
	    },300000,300000);    
	}
	
	/**
	 * Registers a new entry and returns its id, which SSOAuth puts into the encrypted cookie.
	 */
	public String login(UserInfoInterface user){
		AuthInfo authInfo = createAuthInfo(user);
		if(log.isTraceEnabled()){
		    log.trace("-----auth info:    " + authInfo);
		}
		m_authInfoList.put(authInfo.authId,authInfo);	   
		return authInfo.authId;   
	}	
	
	public void logout(UserInfoInterface user) {		
		//首先清除登陆服务器上的已登陆用户
		String authId = (String)user.get("_AUTHID"); 
        // The id comes from the user's _AUTHID attribute; if there is no entry for it, only the
        // local removal happens and no app server is told.
        AuthInfo authInfo = (AuthInfo)m_authInfoList.get(authId);
    	m_authInfoList.remove(authId);
	    //再清除应用服务器上已登陆的用户信息
        if(authInfo == null){
        	return;
        }
        // clientHosts holds every client name passed to authCookie for this id, so each URL below
        // ends at that application's SSOAuth servlet with action=clearuser.
        Iterator iter = authInfo.clientHosts.keySet().iterator();
        while(iter.hasNext()){
        	String clientHost = (String)iter.next();
    	    String authAction = "/SSOAuth?action=clearuser&authid=" + authId;
            GetMethod httpget = new GetMethod("http://" + clientHost + authAction);   
        	// A failing host is logged and skipped so the rest are still cleared; the connection
        	// is released back to the shared manager either way.
        	try{
	            httpclient.executeMethod(httpget);
        	}catch(Exception e){
			    log.error("An error occured when clearing logged-in user information from application server[" + clientHost + "]：",e);
        	}finally{
			    httpget.releaseConnection();
        	}
        }
	}
	
	//这里的cookValue 是存储在cookies里面的AUTHID
	public void logout(String cookValue) {
		//首先清除登陆服务器上的已登陆用户
		m_authInfoList.remove(cookValue);
	}
	
	public AuthInfo createAuthInfo(UserInfoInterface user){
		AuthInfo result = new AuthInfo();
		result.loginTime = System.currentTimeMillis();
		result.lastVisitTime = System.currentTimeMillis();
		// Example: seq 7, user id 12, code admin and login time 1000 give AUTHID7-12-admin-1000.
		result.authId = AUTHID_HEAD + getSeq() + "-" + user.getID() +"-" + user.getCode() + "-" + result.loginTime;
		result.userAttrs = getAttrs(user);
		return result;
	}
	/**
	 * Joins all user attributes as URL-encoded UTF-8 name=value pairs separated by &, so {a=x y,
	 * b=1} gives a=x+y&b=1 in map order; the trailing & is cut off, and an empty map gives an
	 * empty string.
	 */
	private String getAttrs(UserInfoInterface user){
		Map map = user.getAttrs();
		StringBuffer sb = new StringBuffer();
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()){
			String name = (String) iter.next();
			try{
			    String attrName = URLEncoder.encode(name,"utf-8");
			    String attrValue = URLEncoder.encode(map.get(name).toString(),"utf-8");
			    sb.append(attrName).append("=").append(attrValue).append("&");
			}catch(UnsupportedEncodingException e){
				log.error("encode userinfo error, attrname:" + name + " ,value:" + map.get(name));
			}
		}
		if(sb.length()>0)
			return sb.substring(0,sb.length()-1);
		else
			return sb.toString();
	}	
    
	/**
	 * 获取用户登陆信息
	 * @param authId
	 * @return AuthInfo,若用户登陆信息不存在，返回null
	 */
	public AuthInfo getAuthInfo(String authId){
		AuthInfo authInfo = (AuthInfo)m_authInfoList.get(authId);
		// Expiry is also checked here, so an entry past TIMEOUT_TIME is removed and reported
		// absent even if the timer has not run yet.
		if(authInfo!=null &&System.currentTimeMillis()-authInfo.lastVisitTime > TIMEOUT_TIME){
			log.debug("Clear off login information when the login is timeout:" + authInfo);
			m_authInfoList.remove(authId);
			authInfo = null; 
		}
		return authInfo;
		
	}
	
	/**
	 * Answers an app server's check. On success it touches the entry, records the caller in
	 * clientHosts for later logout notices, and returns sucess$ plus the entry's text; otherwise
	 * it returns failed. SSOService parses the reply with splitAuthInfo.
	 */
	public String authCookie(String clientHost,String authId){
		AuthInfo authInfo = getAuthInfo(authId);
		StringBuffer result = new StringBuffer();
		if(authInfo==null){
			result.append("failed");
		}else{
			authInfo.lastVisitTime = System.currentTimeMillis();
		    authInfo.clientHosts.put(clientHost,"exist");
		    result.append("sucess");
		    result.append("$");
		    result.append(authInfo.toString());
		    log.trace("---result: " + result);
		}
		return result.toString();
	}
	
	public static AuthInfo splitAuthInfo(String authStr){
		// StringUtils.split treats each $ as a separator and drops empty tokens, so the first
		// token is the status and the remaining tokens go to AuthInfo.toAuthInf.
		String[] list = StringUtils.split(authStr,"$");
		if(list[0].equals("failed")) return null;
		String[] dest = new String[list.length-1];
		System.arraycopy(list,1,dest,0,dest.length);
		return AuthInfo.toAuthInf(dest);
	}
    /**
     * The cookie text is authId$$url; split drops the empty token between the two $ characters, so
     * index 0 is the id and index 1 the URL, and neither part may contain a $.
     */
    public static String getAuthURL(String cookievalue){
    	return StringUtils.split(cookievalue, "$$")[1];
    }
    public static String getAuthId(String cookievalue){
    	return StringUtils.split(cookievalue, "$$")[0];
    }
    
	/**
	 * 获取SSO 验证Cookie的值
	 * @param request
	 * @return
	 * @throws IOException
	 */
	public static String getSSOCookieValue(HttpServletRequest request) throws IOException{
		Cookie cookie = getCookie(request,COOKIE_NAME);
		if(cookie!=null){
			// Reverses SSOAuth's cookie encoding by GBK URL-decoding first and then calling
			// PrivateEncrypt.DoDecrypt, which yields authId$$url.
			String cookieValue = URLDecoder.decode(cookie.getValue(), "GBK");
			return PrivateEncrypt.DoDecrypt(cookieValue);
		}else return null;
	}
	
	/**
	 * 获取服务器JSESSIONID Cookie
	 * @param request
	 * @return
	 * @throws IOException
	 */
	public static Cookie getJSESSIONIDCookie(HttpServletRequest request) throws IOException{
		return getCookie(request, "JSESSIONID");
	}
	
	/**
	 * 从request的头信息中提取指定名称的Cookie
	 * @param request
	 * @param cookieName
	 * @return
	 * @throws IOException
	 */
	public static Cookie getCookie(HttpServletRequest request,String cookieName) throws IOException{
		// Returns the first cookie with exactly this name, or null when there is none or the
		// request carries no cookies.
		Cookie [] diskCookies = request.getCookies();
		if(diskCookies!=null){
			for(int i=0;i<diskCookies.length;i++){
				if(diskCookies[i].getName().equals(cookieName)){
					return diskCookies[i];
				}
			}
		}else return null;
		return null;
	}
	
	public static String inputStream2String(InputStream in) throws IOException{
		// Uses the platform default charset and drops line breaks, which is enough for the
		// one-line reply from authCookie.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = reader.readLine()) != null) {
			buffer.append(line);
		}	    
		return buffer.toString();
	}
	
	public static AuthInfo SSOService(String cookievalue,boolean aIsAuthServer,String clientName) throws IOException{
		AuthInfo authInfo;
		// On the login server the table is read directly and the visit time is touched, matching
		// what authCookie does for remote callers.
		if(aIsAuthServer){
	   		//登陆服务器	
			authInfo = AuthInfoManager.getInstance().getAuthInfo(AuthInfoManager.getAuthId(cookievalue));
			if(authInfo!=null){
				authInfo.lastVisitTime = System.currentTimeMillis();
			}
		}else{
			//应用服务器
			String authAction = "?action=authcookie&cookievalue=";
            // On an app server the login URL comes from the cookie itself, so the check goes to
            // the SSOAuth servlet that issued the cookie, with this server's client name for
            // clientHosts.
            GetMethod httpget = new GetMethod(AuthInfoManager.getAuthURL(cookievalue) + authAction + cookievalue+"&clientname="+clientName);   
        	try{
	            httpclient.executeMethod(httpget);
	            String result = AuthInfoManager.inputStream2String(httpget.getResponseBodyAsStream());
	            // A failed reply becomes null; errors from executeMethod reach the caller after
	            // the finally block releases the connection.
	            authInfo = AuthInfoManager.splitAuthInfo(result);
        	}finally{
	            httpget.releaseConnection();			
        	}
		}
		return authInfo;
	}
	
	public static String getLocalIP(){
		// Returns the cached address without reading the network interfaces again.
		if(localIP != null){
			return localIP;
		}
		try{
			Enumeration allNetInterfaces = NetworkInterface.getNetworkInterfaces();
			InetAddress ip = null;
			while (allNetInterfaces.hasMoreElements()){
				NetworkInterface netInterface = (NetworkInterface)allNetInterfaces.nextElement();
				Enumeration addresses = netInterface.getInetAddresses();
				// With HostIPPrefix set, only IPv4 addresses starting with it are taken; otherwise
				// an interface's first IPv4 address is taken. break leaves only the address loop,
				// so a later interface with a match replaces the value.
				String ipPrefix = AIConfigManager.getConfigItem("HostIPPrefix");
				while (addresses.hasMoreElements()){
					ip = (InetAddress) addresses.nextElement();
					if (ip != null && ip instanceof Inet4Address){
						log.debug("LocalIP = "+ip.getHostAddress());
						if(ipPrefix != null && ipPrefix.trim().length() != 0){
							if(ip.getHostAddress().startsWith(ipPrefix)){
								localIP = ip.getHostAddress();
								break;
							}
						}else{
							localIP = ip.getHostAddress();
							break;
						}
					}
				}
			}
		} catch (Exception e){
			// Errors are logged, and the current value is returned even if it is still null.
			log.error(e.getMessage(), e);
		}
		return localIP;
	}
	
	/**
	 * 在登陆SSO服务器上的一个应用后，如果该应用更新了登陆用户的属性，则在SSO服务器上，应用新的属性到登陆用户，
	 * 然后为该用户登录过的每个服务器在response中写入一个标志cookie，通知这些应用服务器更新内存中该用户属性
	 * @param request
	 * @param response
	 * @throw Exception
	 */
	public void addRefreshAuthInfoFlag(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Expects the SSO cookie in the request and a table entry for its authId; the session
		// user's attributes replace the ones stored under it.
		String authId = AuthInfoManager.getAuthId(AuthInfoManager.getSSOCookieValue(request));
		//更新登录用户信息
		AuthInfo info = updateAuthInfo(SessionManager.getUser(), authId);
		String clientHost;
		Iterator iter = info.clientHosts.keySet().iterator();
		while(iter.hasNext()){
			clientHost = (String)iter.next();//登录用户登录过的服务器
			//将需要更新的服务器的信息置为一个“REFRESH_AUTHINFO”变量置为”Y”，以服务器名为前缀
			Cookie cookie= new Cookie(clientHost + REFRESH_AUTHINFO,REFRESH_AUTHINFO_VALUE);
	        cookie.setDomain(SERVER_DOMAIN_ID);
	        cookie.setPath(COOKIE_PATH);
	        cookie.setMaxAge(-1);
	        response.addCookie(cookie);
		}
	}
	
	/**
	 * 更新用户登陆信息的属性值
	 * @param user 需要更新的新属性值
	 * @param authId
	 * @return
	 */
	private AuthInfo updateAuthInfo(UserInfoInterface user, String authId){
		AuthInfo result = (AuthInfo)m_authInfoList.get(authId);
		// Touching the visit time keeps the entry from expiring right after its attributes change.
		result.lastVisitTime = System.currentTimeMillis();
		result.userAttrs = getAttrs(user);
		return result;
	}
	
	/**
	 * 返回一个cookie设置好Domain的Cookie
	 * @param name
	 * @param value
	 * @return
	 */
	public static Cookie getNewCookie(String name, String value){
		// Max age -1 makes it last for the browser session; path / and the configured domain let
		// every application under that domain receive it.
		Cookie cookie = new Cookie(name, value);
		cookie.setDomain(SERVER_DOMAIN_ID);
        cookie.setPath(COOKIE_PATH);
        cookie.setMaxAge(-1);
        return cookie;
	}
	
	/**
	 * 判断内存中是否有必要再次向SSO服务器获取该用户的属性
	 * @param request
	 * @param clientHostAndContextPath
	 * @return
	 * @throws IOException
	 */
	public static boolean isRefreshAuthInfoNeeded(
			HttpServletRequest request, String clientHostAndContextPath) throws IOException{
        // True only when the flag cookie for this client name exists and has the value Y.
        Cookie cookie = getCookie(request, clientHostAndContextPath + REFRESH_AUTHINFO);
        if(cookie!=null && REFRESH_AUTHINFO_VALUE.equals(cookie.getValue())){
        	return true;
        }
        return false;
	}
	
	/**
	 * 更新完属性之后清除refresh_authinfo标志
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void removeRefreshAuthInfoFlag(HttpServletRequest request, 
			HttpServletResponse response, String clientHostAndContextPath) throws Exception{
        Cookie cookie = getCookie(request,clientHostAndContextPath + REFRESH_AUTHINFO);
        if(cookie!=null){
        	// Max age 0 deletes the cookie; path and domain are set to the values used when it was
        	// added so that the browser matches and removes it.
        	cookie.setMaxAge(0);
        	cookie.setPath(COOKIE_PATH);
        	cookie.setDomain(SERVER_DOMAIN_ID);
        	response.addCookie(cookie);
        }
	}

	public static void main(String args[]){
		System.out.println(PrivateEncrypt.DoEncrypt("$%^&*&)(*)(*(^%$$%^%^"));
	}
}

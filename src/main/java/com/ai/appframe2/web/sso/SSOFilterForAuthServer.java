/*
 * Enforces single sign-on login and per-user URL permissions as a servlet filter. init reads its
 * flags from filter parameters and AIConfigManager, compiles the unchecked URL rules into
 * case-insensitive RE patterns, and stores them in the SessionManager cache. doFilter binds the
 * request and the session's user to SessionManager and passes unchecked URLs straight through. For
 * checked URLs it tests the user's cached permission patterns and reloads user attributes from
 * AuthInfoManager.SSOService using the SSO cookie; when the session has no user, it logs one in
 * from that cookie. When no auth info comes back, it redirects to the login or logout page.
 */
package com.ai.appframe2.web.sso;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.IUrlPermissionSRV;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.ResourceUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.BaseServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.regexp.RE;

public class SSOFilterForAuthServer implements Filter {
	static private transient Log log = LogFactory.getLog(SSOFilterForAuthServer.class);
	/**
	 * Nothing in this class assigns this field, so resetSessionId always attempts its reflective
	 * call.
	 */
	private static boolean IS_TOMCAT = true;
	/**
	 * 权限服务器登录页面路径.
	 */
	public String AUTH_SERVER_LOGIN_URL;
	
	/**
	 * 服务器ID(Cache)
	 */
	public  String SERVER_DOMAIN_ID;
	
	/** 
	 * 是否认证服务器,如果是认证服务器将不刷新认证信息,直接将要登录的服务器中发过来的信息返回
	 */
	public boolean isAuthServer = false;
	
	/**
	 * 当前客户端名称
	 */
	public String CLIENT_NAME;
	
	/**
	 * Stays false unless IS_LOGIN_CHECK_FLAG is "Y" in any case; while false, doFilter lets every
	 * request through after binding the user.
	 */
	private boolean is_session_check=false;
	/**
	 * judgeIsValidPage also needs permissionSrv to be non-null, and init sets that only when
	 * URL_PERMISSION_SERVICE_SRV_NAME is non-blank as well.
	 */
	private boolean is_url_check=false;
	private String urlPermissionSrvName;	
	
	/**
	 * Single Sign On Key
	 */
	public final static String SSO_AUTH_ID = "_AUTHID";
	
	/** 
	 * 不需要检查的URL列表存放至Cache的标识
	 */	
	private final String UNCHECK_URLS="APPFRAME_LOGINFILTER_UNCHECK_URLS";
	
	/** 
	 * 用户对应有权限的URL列表存放至Cache的标识
	 */	
	private final String USER_VALID_URLS="APPFRAME_LOGINFILTER_USER_VALID_URLS";  	

	/** 
	 * 放置在Cache中的用于存放登录相关数据的Region的名称
	 */	
	private final String APPFRAME_LOGIN_URL="APPFRAME_LOGIN_URL_CACHE"; 
	
	/** 
	 * 该类型为了避免系统每次判断URL合法性时从缓存获取
	 */	
	private IUrlPermissionSRV permissionSrv=null;   
	
	/**
	 * 当前服务会话名称
	 */
	private String SERVER_SESSION_NAME="";
	
	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			AUTH_SERVER_LOGIN_URL = filterConfig.getInitParameter("AUTH_SERVER_LOGIN_URL");
			log.info("The login URL:"+AUTH_SERVER_LOGIN_URL);

			SERVER_DOMAIN_ID = AIConfigManager.getConfigItem("DomainName");
			String authServerFlag = filterConfig.getInitParameter("ISAUTH_SERVER");
			if(authServerFlag!=null){
				// Boolean.valueOf yields true only for "true" in any case, so a value such as
				// "yes" leaves this server treated as a client.
				isAuthServer = Boolean.valueOf(authServerFlag).booleanValue();
			}
			log.info("Is authentication server? " + isAuthServer);
			
			//是否需要登录检查
            String flagValue=AIConfigManager.getConfigItem("IS_LOGIN_CHECK_FLAG");
            if(flagValue!=null && flagValue.equalsIgnoreCase("Y")){
            	is_session_check=true;
            }
            
            //是否需要URL权限检查
            flagValue=AIConfigManager.getConfigItem("IS_URL_CHECK_FLAG");
            if(flagValue!=null && "Y".equalsIgnoreCase(flagValue)){
            	is_url_check=true;
              //URL权限验证服务
            	urlPermissionSrvName=AIConfigManager.getConfigItem("URL_PERMISSION_SERVICE_SRV_NAME");
            }
			
              //从配置文件中获取不检查的URL，遍历初始化不检查的URL对象列表
              List unCheckUrlList = getUnCheckUrl();
              // isUnCheckUrl reads this list back from the same region and key on every checked
              // request, so init must complete before the first doFilter.
              SessionManager.getCacheManager().put(APPFRAME_LOGIN_URL,UNCHECK_URLS,unCheckUrlList);
              
			// 从URL权限验证服务中获取初始化不检查的URL列表，并将不检查的URL列表的名称对象加入Cache
            if(StringUtils.isNotBlank(urlPermissionSrvName) && is_url_check){
            	permissionSrv = (IUrlPermissionSRV)ServiceFactory.getService(urlPermissionSrvName);
            	String[] unCheckedUrls=permissionSrv.getAllUncheckUrls();
            	if(unCheckedUrls!=null && unCheckedUrls.length>0){
            		 for(int i=0;i<unCheckedUrls.length;i++){
            			 // Blank entries are skipped, so no pattern is compiled from an empty
            			 // string.
            			 if(StringUtils.isNotBlank(unCheckedUrls[i])){
            				 // Service URLs are relative to the context, as isUnCheckUrl matches
            				 // them; patterns ignore case, so upper-casing changes nothing.
            				 String url=unCheckedUrls[i];
            				 url=url.toUpperCase();
            				 unCheckUrlList.add(tranformCond2RegExp(url));
            			 }
            		 }
            	}
            }
		}
		catch (Exception ex) {
			// Any failure, including a missing permission service, is rethrown unchecked, so the
			// filter fails to initialise.
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * 初始化服务器ID
	 * 服务器ID = "JSESSIONID-"+服务器IP+"-"+服务器端口号
	 */
	private boolean isInitial=false;
	
	public void doFilter(
		ServletRequest request,
		ServletResponse response,
		FilterChain chain)
		throws IOException, ServletException {

		HttpServletRequest hreq = (HttpServletRequest) request;
		HttpServletResponse hres = (HttpServletResponse) response;
		if(isInitial==false){
			SERVER_SESSION_NAME="JSESSIONID-"+AuthInfoManager.getLocalIP()+"-"+request.getServerPort();
			isInitial=true;
			CLIENT_NAME=AuthInfoManager.getLocalIP()+":"+ServerInfoManager.getServerInfoHelper().getServerInfo(hreq,hres).getProperty(ServerInfoHelper.SERVER_PORT)+hreq.getContextPath();
			log.info("Initialized SERVER_ID = " + SERVER_SESSION_NAME);			
		}
		// Clears any user left on SessionManager before this request's user is looked up, so an
		// anonymous request carries no user.
		SessionManager.setUser(null);
		
		String requestURI=hreq.getRequestURI();		
		SessionManager.setContextName(hreq.getContextPath());		
		SessionManager.setRequest(hreq);	
		// Only whether this attribute is non-blank matters; the user object itself comes from
		// BaseServer.getCurUser.
		String serialID=(String)hreq.getSession().getAttribute("USERINFO_ATTR");  	
		UserInfoInterface curUser = null;

		try {
			if(StringUtils.isNotBlank(serialID)){
				curUser=BaseServer.getCurUser(hreq);
				SessionManager.setUser(curUser);				
			}
			if (!is_session_check || isUnCheckUrl(requestURI)) {
				// 密码检测为未开启或者请求为非受检URL的情况，继续处理请求
				chain.doFilter(request, response);
				return;
			} 

			// 判断该用户是否是会话状态下
			// 如果不是会话状态下, 则表明用户不了解权限认证过程
			// 将回到权认证服务器，请用户从头进行权限认证
			if(curUser!=null && judgeIsValidPage(curUser,requestURI)){
				// 会话状态，并访问为允许的URL
				String cookieValue = AuthInfoManager.getSSOCookieValue(hreq);
				String cookieAuthId = AuthInfoManager.getAuthId(cookieValue);
				// On the authentication server, auth info is fetched again on every checked
				// request. A null result, from a missing cookie or from SSOService, ends the
				// request with logoutUsr.
				if(isAuthServer){
					// 认证过程
					// 认证的过程当中，位于授权的Context之后的URL都会通过此过程
					AuthInfo authInfo = getAuthInfo(hreq);
					if (authInfo == null) {
						log.info("sso info:session timem out, exit");
						logoutUsr(hreq, hres);
						return;
					} else{
						fillUserInfo(authInfo, curUser,cookieAuthId);						
					}
				} else {
					// A client server cannot refresh without the SSO cookie. The exception thrown
					// here is logged by the catch below and rethrown wrapped.
					if(cookieValue==null){
						String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.sso.cookie_error");
				        throw new RuntimeException(msg);
					}
					// 需要从认证服务器获取最新的用户认证信息
					if (AuthInfoManager.isRefreshAuthInfoNeeded(hreq, CLIENT_NAME)
							|| System.currentTimeMillis() - hreq.getSession().getLastAccessedTime() > AuthInfoManager.REFRESH_TIME_INTERNAL) {					
						// This runs when the refresh flag for CLIENT_NAME is set, or when the
						// session's last-access time is more than REFRESH_TIME_INTERNAL
						// milliseconds old.
						AuthInfo authInfo = getAuthInfo(hreq);
						if (authInfo == null) {
							log.info("sso info:refresh error, exit");
							logoutUsr(hreq, hres);
							return;
						} else {								
							fillUserInfo(authInfo, curUser,cookieAuthId);							
						}
						// The flag is cleared only after a successful refresh; a failed one
						// returns through logoutUsr first and leaves the flag set.
						AuthInfoManager.removeRefreshAuthInfoFlag(hreq, hres,CLIENT_NAME);
					}
					// fillUserInfo stores the cookie's auth id on the user. A different id in the
					// current cookie means it was reissued, so the attributes are reloaded to
					// match it.
					if (!cookieAuthId.equals(curUser.get(SSO_AUTH_ID))) {
						// 这里表示认证信息定时刷新的机制生效了
						AuthInfo authInfo = getAuthInfo(hreq);
						if (authInfo == null) {
							log.info("sso info:check authId error, exit");
							logoutUsr(hreq, hres);
							return;
						} else {
							fillUserInfo(authInfo, curUser,cookieAuthId);
						}
					} 
				}
				// 执行succeed处理
				// 认证,授权首页处理
				chain.doFilter(request, response);
				return;
			}
			else{
				// A logged-in user without permission gets a localized message with the URI
				// HTML-escaped. The chain is not called and no error status is set.
				if(curUser!=null){
					//用户已通过登录,但没有对应当前访问的URL的权限
					String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.sso.access_forbidden",new String[]{StringEscapeUtils.escapeHtml(requestURI)});
					response.getWriter().print(msg);
					log.error("The current user does not have the permission to access the link of "+requestURI);
					return;
				}
				else{
					// 会话已经结束，那么将直接确认后续的anonymous验证方式
					// 首先取出原有用户信息
					AuthInfo authInfo = getAuthInfo(hreq);
					// Without a session user, valid cookie auth info creates a fresh user, logs it
					// in through BaseServer.processLogin, and then continues the chain as that
					// user.
					if (authInfo != null) {
						curUser = UserManagerFactory.getUserManager().getBlankUserInfo();
						String cookieValue = AuthInfoManager.getSSOCookieValue(hreq);
						String cookieAuthId = AuthInfoManager.getAuthId(cookieValue);

						fillUserInfo(authInfo, curUser,cookieAuthId);
						
						BaseServer.processLogin(hreq, curUser);
						
						//reset sessionID
						Cookie cookie = AuthInfoManager.getNewCookie(SERVER_SESSION_NAME, hreq.getSession().getId());						
						// The cookie name carries this server's IP and port, and its value is the
						// session id of the session just logged in.
						hres.addCookie(cookie);
						
						// 继续处理request
						chain.doFilter(hreq,hres);
						return;
					} else {
						log.info("sso info:get authinfo fail, exit");
						logoutUsr(hreq, hres);
						return;
					}
				}
			}
		}
		catch(ServletException ex){
			// The root cause is logged, but the original ServletException is rethrown unchanged;
			// other exceptions are wrapped in RuntimeException.
			Throwable rootCause = ex.getRootCause() != null ? ex.getRootCause() : ex;
			log.error(rootCause.getMessage(),rootCause);
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new RuntimeException(ex);
		}
		finally {
			// The finally block runs after every return and exception above, so SessionManager
			// never keeps this request afterwards.
			SessionManager.setRequest(null);
			// 更新用户信息刷新时间
			if (curUser!=null &&System.currentTimeMillis() - hreq.getSession().getLastAccessedTime()
				> AuthInfoManager.REFRESH_TIME_INTERNAL) {
				// The SSOService result is discarded here. The call can follow a refresh already
				// made in the same request when the session was idle too long.
				String cookieValue = AuthInfoManager.getSSOCookieValue(hreq);
				if (cookieValue != null) {
					AuthInfoManager.SSOService(cookieValue, isAuthServer,CLIENT_NAME);
				} else {
					log.error("System exception,no cookie infomation found in the request！");
				}			 
			}
		}
	}

	/**
	 * Anonymous登录方式的超时处理
	 * @param request a value of type 'HttpServletRequest'
	 * @param response a value of type 'HttpServletResponse'
	 * @exception IOException if an error occurs
	 */
	private void logoutUsr(HttpServletRequest request,HttpServletResponse response) throws IOException {
		//如果为XMLHTTP在登录失败后，通过返回带错误信息的XML，在前台显示用户登录错误信息并跳转。。。		
		String urlSource = request.getParameter("url_source");
		// XMLHttpRequest callers get this marker body instead of a redirect, because such a
		// request would follow the redirect without the page changing.
		if("XMLHTTP".equalsIgnoreCase(urlSource)){
			//是通过XMLHTTP请求过来的，需要跳转
			response.getWriter().write("<LOGIN_OUT>LOGINOUT</LOGIN_OUT>");
		}else{			
			if(isAuthServer){
				response.sendRedirect(BaseServer.getLogoutHTML());
			}else{
				// getRequestURL omits the query string, so the original request's parameters are
				// not part of goto.
				response.sendRedirect(AUTH_SERVER_LOGIN_URL+"?goto="+request.getRequestURL().toString());
			}			
		}
	}

	/**
	 * @return a value of type 'AuthInfo', or null if the request carries no SSO cookie
	 */
	private AuthInfo getAuthInfo(HttpServletRequest request) throws IOException {
		String cookieValue = AuthInfoManager.getSSOCookieValue(request);
		AuthInfo authInfo = null;
		if (cookieValue != null) {
			// The result is also null when SSOService itself returns null, and callers treat both
			// cases as a failed login.
			authInfo = AuthInfoManager.SSOService(cookieValue, isAuthServer,CLIENT_NAME);
		}
		return authInfo;
	}

	/** 
	 * 从sso.properties中获取需要忽略处理的URL，通过正则表达式的形式存放在List中
	 * 
	 */
	public List getUnCheckUrl() throws Exception {
		List unCheckUrlList = new ArrayList();
	    PropertiesConfiguration pc = ResourceUtil.loadPropertiesConfigurationFromClassPath("sso.properties");
	    String[] uncheckUrls = pc.getString("UnCheckURLs").split(";");
	    for(int i =0; i<uncheckUrls.length;i++){
	    	unCheckUrlList.add(tranformCond2RegExp(uncheckUrls[i]));
	    }
	    return unCheckUrlList;
	  }	
	
	/** 
	 * 判断检查的URL是否为初始化参数中忽略处理的URL，忽略处理的则返回true
	 * 
	 */
	public boolean isUnCheckUrl(String urlStr) {	   		
		// The context root itself, such as "/app" or "/app/", always passes without any pattern.
		if(urlStr.equals(SessionManager.getContextName())
				||urlStr.equals(SessionManager.getContextName()+"/")){
			
			 return true;
		}
		List unCheckUrlList=(List)SessionManager.getCacheManager().get(APPFRAME_LOGIN_URL,UNCHECK_URLS);
	     for(int i=0;i<unCheckUrlList.size();i++){	    	
	    	RE re = null;
			re = (RE) unCheckUrlList.get(i);
	    	 // An RE keeps the state of its last match, which getParenStart reads, so the lock
	    	 // keeps match and getParenStart consistent across concurrent requests.
	    	 synchronized(re){
	    		 // Patterns are matched against the URI with the context path removed, so
	    		 // "/app/login.jsp" is tested as "/login.jsp".
	    		 if (re.match(urlStr.substring(SessionManager.getContextName().length())) == true && re.getParenStart(0)==0) {
	        		return true;
	        	 }	
	    	 }
	     }
	     return false;
	}

	/**
	 * 判断用户是否有权限访问当前URL
	 * @param userInfo the current user
	 * @param urlStr the requested URL
	 * @return 'true' if the URL check is off or the user may access the URL, else 'false'
	 * 
	 */
	public boolean judgeIsValidPage(UserInfoInterface userInfo,String urlStr) throws Exception{
		if(!is_url_check  || permissionSrv==null){
			return true;
		}
		
		List validUrlList=null;		
		
		// The cache key is per user ID, for example USER_VALID_URLS + "42". The service is asked
		// once, and the list is reused while the cache holds it.
		Object cacheObj=SessionManager.getCacheManager().get(APPFRAME_LOGIN_URL,USER_VALID_URLS+userInfo.getID());		
		RE re = null;
		if(cacheObj!=null){
			validUrlList=(List)cacheObj;
		}
		else{
			validUrlList=new ArrayList();
			String[] validUrls=permissionSrv.getValidUrls(userInfo,userInfo.getDomainId());
			if(validUrls!=null){
				for(int i=0;i<validUrls.length;i++){
					// The context path is prepended because this method matches the full request
					// URI, unlike isUnCheckUrl.
					String url=SessionManager.getContextName()+validUrls[i];
					// Patterns ignore case, so the upper-cased URL still matches the request URI.
					url=url.toUpperCase();				
					validUrlList.add(tranformCond2RegExp(url));
				}
			}
			SessionManager.getCacheManager().put(APPFRAME_LOGIN_URL,USER_VALID_URLS+userInfo.getID(),validUrlList);		
		}
	     for(int i=0;i<validUrlList.size();i++){	    	
				re = (RE) validUrlList.get(i);
				 synchronized(re){
		        	if (re.match(urlStr) == true && re.getParenStart(0)==0) {
		        		return true;
		        	}	
				 }
	     }
		return false;
	}
	
	  public void destroy() {
	  }
	  
	  /**
	     * 将对应的轨迹条件转变成正规表达式
	     * @param pStr 轨迹条件的位置
	     *
	     */
	    private RE tranformCond2RegExp(String pStr) {

	        String tmp = StringUtils.replace(pStr, ".", "\\.");

	        tmp = StringUtils.replace(tmp, "*", ".*");

	        // The trailing word boundary keeps "/a.jsp" from matching "/a.jspx"; RE.match finds
	        // the pattern anywhere in the input, so the callers take only a match starting at 0.
	        tmp = tmp + "\\b";
	        
	        return new RE(tmp, RE.MATCH_CASEINDEPENDENT);
	    }
	
	/**
	 * 从认证信息获取用户信息并给用户信息赋值
	 */
	private static void fillUserInfo(AuthInfo authInfo, UserInfoInterface user,String authId) {		  				
		try{			
			if (StringUtils.isNotEmpty(authInfo.userAttrs)) {
				// userAttrs has the form "name=value&name=value", with UTF-8 URL-encoded parts.
				// "DEPT=sales%20east" sets DEPT to "sales east", while "a=b=c" splits into three
				// parts and is skipped. SERIAL_ID is never copied onto the user.
				String[] extAttrs = authInfo.userAttrs.split("&");
				for (int i = 0; i < extAttrs.length; i++) {
					String[] attr = extAttrs[i].split("=");
					if (attr.length == 2) {
						String attrname = URLDecoder.decode(attr[0],"utf-8");						
						if("SERIAL_ID".equals(attrname)){
							continue;
						}else{
							user.set(attrname, URLDecoder.decode(attr[1],"utf-8"));
							if(log.isTraceEnabled()){
								log.trace("set user info:    "+URLDecoder.decode(attr[0],"utf-8")+"="+ URLDecoder.decode(attr[1],"utf-8"));
							}
						}
					}
				}
			}
			user.setLoginTime(new Timestamp(authInfo.loginTime));
			// This needs SessionManager.getRequest, which doFilter sets before any call here and
			// clears in its finally block, so this method works only inside doFilter.
			user.setSessionID(SessionManager.getRequest().getSession().getId());
			user.set(SSO_AUTH_ID, authId);
		}
		catch(Exception ex){
			log.error("Set user information error："+ex.getMessage(),ex);
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * 重置SessionID
	 */
	public void resetSessionId(HttpServletRequest request,String sessionid){
		if(IS_TOMCAT == false){
			return;
		}
		try {			 
			 // Reaches Tomcat's wrapped request through the private "request" field of
			 // RequestFacade, then sets its requested session id. Where those classes are missing,
			 // the ClassNotFoundException is rethrown unchecked.
			 Field f = request.getClass().getClassLoader().loadClass("org.apache.catalina.connector.RequestFacade").getDeclaredField("request");
			 f.setAccessible(true);
			 Object facadeRequest = f.get(request);
			 Method m = request.getClass().getClassLoader().loadClass("org.apache.catalina.connector.HttpRequestBase").getMethod("setRequestedSessionId", String.class);
			 m.invoke(facadeRequest, sessionid);
		}
		catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
}

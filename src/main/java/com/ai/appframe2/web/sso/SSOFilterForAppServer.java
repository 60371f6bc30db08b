/*
 * Guards an application server. A session that already holds an AuthInfo and was used within
 * REFRESH_TIME_INTERNAL passes straight through; otherwise the SSO cookie is checked through
 * AuthInfoManager.SSOService. Without a valid result the browser goes to the login URL with goto
 * set to the requested URL. With one, the info is fetched again if a refresh flag cookie or a
 * different authId is seen, then stored in the session under $AUTH-INFO and $AUTH-ID before the
 * chain continues.
 */
package com.ai.appframe2.web.sso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSOFilterForAppServer implements Filter {
	
	public String AUTH_SERVER_LOGIN_URL;
	private String SERVER_SESSION_NAME = "";
	private boolean isInitial = false;
	/**
	 * Stays false unless changed, so SSOService checks over HTTP against the URL in the cookie.
	 */
	public boolean isAuthServer = false;
	public String SERVER_DOMAIN_ID;
	private static boolean IS_TOMCAT = true; 
	public String CLIENT_NAME;
	
	public void destroy() {}
	public void init(FilterConfig filterConfig){
		AUTH_SERVER_LOGIN_URL = filterConfig.getInitParameter("AUTH_SERVER_LOGIN_URL");
		SERVER_DOMAIN_ID = filterConfig.getInitParameter("SERVER_DOMAIN_ID");
		System.out.println("The login URL:"+AUTH_SERVER_LOGIN_URL);
	}
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
				throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)req; 	  
		HttpServletResponse response = (HttpServletResponse)res;
		if(!isInitial){
			// Set on the first request because port and context path come from it; CLIENT_NAME,
			// e.g. h:8080/app, is the name the login server records and uses in refresh flag
			// cookie names.
			SERVER_SESSION_NAME = "JSESSIONID-"+InetAddress.getLocalHost().getHostAddress()+"-"+req.getServerPort();
		    CLIENT_NAME = AuthInfoManager.getLocalIP()+":"+request.getServerPort()+request.getContextPath();
		    isInitial = true;
		    System.out.println("Initialize the SERVER_ID with a value of "+ SERVER_SESSION_NAME);
		}
		AuthInfo result = null;
		Object sessionObject = null;
		sessionObject = request.getSession().getAttribute("$AUTH-INFO");
		String cookieValue = AuthInfoManager.getSSOCookieValue(request);
			
       	if(sessionObject != null){
       		// Example: with REFRESH_TIME_INTERNAL 120000, a session last accessed 30 seconds ago
       		// passes through, while one idle for three minutes is checked again.
       		if(System.currentTimeMillis()-request.getSession().getLastAccessedTime() > AuthInfoManager.REFRESH_TIME_INTERNAL){
       			//登陆会话有效，已登陆
       			if(cookieValue!=null){			   			
       			    result = AuthInfoManager.SSOService(cookieValue,isAuthServer,CLIENT_NAME);
       		    }else{
       			    System.out.println("System Exception:No cookie data in the request.");
       		    }
       		}else{
       			chain.doFilter(req, res);
       			return ;
       		}
         }else{
       		if(cookieValue!=null){
       			result = AuthInfoManager.SSOService(cookieValue,isAuthServer,CLIENT_NAME);
       		}
       	}
        	
       	// getRequestURL omits the query string, so goto carries only scheme, host and path.
       	if(result==null){
       		//未登陆
       		response.sendRedirect(AUTH_SERVER_LOGIN_URL + "?goto="+
           			request.getRequestURL().toString());
       	}else{

       		if(AuthInfoManager.isRefreshAuthInfoNeeded(request, CLIENT_NAME)){
       			//如果当前用户信息在登录服务器上已经失效，就再次向登陆服务器获取一份
       			result = AuthInfoManager.SSOService(cookieValue,isAuthServer,CLIENT_NAME);
       		}
       		// A changed authId means the cookie now belongs to another login, so the session copy
       		// is replaced.
       		String cookieAuthId = AuthInfoManager.getAuthId(cookieValue);
       		//判断该应用服务器上获取的登录用户是否失效
       		if(!cookieAuthId.equals(request.getSession().getAttribute("$AUTH-ID"))){
       			result = AuthInfoManager.SSOService(cookieValue,isAuthServer,CLIENT_NAME);
       		}
       		request.getSession().setAttribute("$AUTH-INFO", result);
       		request.getSession().setAttribute("$AUTH-ID", cookieAuthId);
    		// Publishes this session's id across the domain under a cookie name specific to this
    		// server, lasting for the browser session.
    		Cookie cookie = new Cookie(SERVER_SESSION_NAME,request.getSession().getId());
    	    cookie.setDomain(this.SERVER_DOMAIN_ID);
    	    cookie.setMaxAge(-1);
    	    cookie.setPath("/");
    	    response.addCookie(cookie);
        	chain.doFilter(req, res);
    	}    		
	}

	/**
	 * Applies only to Tomcat: it reaches the wrapped request inside RequestFacade by reflection
	 * and sets its requested session id; any failure is rethrown unchecked.
	 */
	public void resetSessionId(HttpServletRequest request,String sessionid){
		if(!IS_TOMCAT) return;
		try{
		Field f =request.getClass().getClassLoader().loadClass( "org.apache.catalina.connector.RequestFacade").getDeclaredField("request");
		f.setAccessible(true);
		Object facadeRequest = f.get(request);
		Method m = request.getClass().getClassLoader().loadClass("org.apache.catalina.connector.HttpRequestBase").getMethod("setRequestedSessionId",String.class);
		m.invoke(facadeRequest,sessionid);
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}

}

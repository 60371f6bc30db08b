/*
 * Servlet of the login server. Without an action it logs the user in and sets the encrypted SSO
 * cookie, redirecting to jumpurl if that URL is allowed. authcookie answers checks from app
 * servers, logout ends the login everywhere, and clearuser removes a user by authId on the server
 * receiving it. The cookie holds authId$$AUTH_URL, so app servers learn from it where to send
 * their checks.
 */
package com.ai.appframe2.web.sso;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.web.BaseServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class SSOAuth extends HttpServlet{

	public String AUTH_URL;
    
	private boolean isInitial = false;

	public String SERVER_DOMAIN_ID;
	
	public void init() throws ServletException {
		super.init();
		try{
			// A failure reading DomainName stops servlet startup; the value limits which jumpurl
			// hosts are allowed.
			this.SERVER_DOMAIN_ID = AIConfigManager.getConfigItem("DomainName");
	    }catch(Exception e){
		    throw new RuntimeException(e);
		}		
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException {
		doGet(request,response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
		if(!isInitial){
		    AUTH_URL = "http://"+AuthInfoManager.getLocalIP()+":"+getServerPort(request,response) + request.getContextPath()+"/"+getServletName();
		    isInitial = true;
		    System.out.println("Initialized AuthURL=" + AUTH_URL);
		}
        String action = request.getParameter("action");
		String result = "failed";
        if (action==null){
        	String jumpurl = request.getParameter("jumpurl");
        	// An empty or disallowed jumpurl falls back to a plain login without a redirect.
        	if(StringUtils.isNotEmpty(jumpurl) && isAllowedJumpUrl(request, jumpurl)){
        		String serialID = (String)request.getSession().getAttribute("USERINFO_ATTR");
        		UserInfoInterface curUser = null;
        		try {
        			// A user is looked up only when the session holds a USERINFO_ATTR value;
        			// lookup errors are printed and treated as no user.
        			if(StringUtils.isNotBlank(serialID)){
        				curUser = BaseServer.getCurUser(request);
        			}
				} catch (Exception e) {
					e.printStackTrace();
				} 
        		//如果当前用户为空 再次登录后再返回到JUMPURL
        		if(null == curUser){
        			// Logs in first so the cookie is set before the redirect to jumpurl.
        			handlerFromLogin(request, response);
        		}
        		response.sendRedirect(jumpurl);
        	}else{
        		handlerFromLogin(request, response);
        	}
        }else if(action.equals("authcookie")){
        	String myCookie = null;
        	String clientHost = null;
        	try{
	        	myCookie = request.getParameter("cookievalue");
	        	clientHost = request.getParameter("clientname");
	            if(myCookie!=null){
		            // The reply body is exactly failed or sucess$..., which
		            // AuthInfoManager.splitAuthInfo parses on the app server; if cookievalue is
		            // missing, the reply stays failed.
		            result = AuthInfoManager.getInstance().authCookie(clientHost,AuthInfoManager.getAuthId(myCookie));
	            }
        	}catch(Exception ex){
        		ex.printStackTrace();
        		throw new RuntimeException(ex);
        	}
            PrintWriter out = response.getWriter();
            out.print(result);
            out.close();
        }else if(action.equals("logout")){
        	UserInfoInterface user = SessionManager.getUser();
            // Clears the login table and notifies the app servers before the local session is
            // ended.
            AuthInfoManager.getInstance().logout(user);
        	try {
				BaseServer.processLogout(request, response);//清除session
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else if(action.equals("clearuser")){
        	String authid = request.getParameter("authid");
        	// Sent by AuthInfoManager.logout to each app server that checked this authId.
        	UserManagerFactory.getUserManager().clearUserByAuthId(authid);
        }
    }
	
	private void handlerFromLogin(HttpServletRequest request ,HttpServletResponse response)
		throws ServletException{
		try {
			BaseServer.processLogin(request, response);
			UserInfoInterface user = SessionManager.getUser();
			if(user!=null){
				String authId = AuthInfoManager.getInstance().login(user);
				user.set(SSOFilterForAuthServer.SSO_AUTH_ID, authId);//logout finds the auth info by it
				String cookieValue = authId + "$$" + AUTH_URL;
				cookieValue = PrivateEncrypt.DoEncrypt(cookieValue);
				Cookie cookie = AuthInfoManager.getNewCookie(AuthInfoManager.COOKIE_NAME,URLEncoder.encode(cookieValue, "GBK"));
				response.addCookie(cookie);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Accepts relative URLs with no scheme and no authority, such as /home. Otherwise it accepts
	 * only http, https or no scheme, pointing to the request's server name, the configured domain
	 * or a subdomain of it. The leading dot of DomainName is dropped, so .example.com allows
	 * a.example.com but not badexample.com; an empty domain allows no other hosts.
	 */
	private boolean isAllowedJumpUrl(HttpServletRequest request, String url){
		try{
			URI uri = new URI(url);
			String host = uri.getHost();
			if(host == null){
				return uri.getScheme() == null && uri.getRawAuthority() == null;
			}
			String scheme = uri.getScheme();
			if(scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)){
				return false;
			}
			if(host.equalsIgnoreCase(request.getServerName())){
				return true;
			}
			String domain = StringUtils.removeStart(StringUtils.trimToEmpty(SERVER_DOMAIN_ID), ".").toLowerCase();
			host = host.toLowerCase();
			return domain.length() > 0 && (host.equals(domain) || host.endsWith("." + domain));
		}catch(URISyntaxException e){
			return false;
		}
	}
	
	private static String getServerPort(HttpServletRequest request,
			HttpServletResponse response){
		// The port comes from the helper that ServerInfoManager returns; with
		// DefaultServerInfoHelper it is request.getServerPort().
		String port = ServerInfoManager.getServerInfoHelper().getServerInfo(request,response).getProperty("ServerPort");
		return port;
	}
}

package com.ai.appframe2.web.filter;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.IUrlPermissionSRV;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.web.BaseServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.regexp.RE;

/**
 * 校验用户是否成功登录过并填充用户信息
 */
public class LoginFilter implements Filter {
	protected FilterConfig filterConfig;
	
	//是否对用户登录进行session校验
	private static boolean is_session_check=false;
		
	//是否对用户请求的Url进行权限校验
	private static boolean is_url_check=false;
	
	//权限服务逻辑接口
	private IUrlPermissionSRV permissionSrv=null;
	
	//权限服务名称
	private static String urlPermissionSrvName;
	
	private final String UNCHECK_URLS="APPFRAME_LOGINFILTER_UNCHECK_URLS";
	private final String USER_VALID_URLS="APPFRAME_LOGINFILTER_USER_VALID_URLS";
	private final String APPFRAME_LOGIN_URL="APPFRAME_LOGIN_URL_CACHE";
	private static transient Log log;
	static{
		is_session_check = false;
		is_url_check = false;
		try {
			String str = AIConfigManager.getConfigItem(
					"IS_LOGIN_CHECK_FLAG");
			if (str != null && str.equalsIgnoreCase("Y")) {
				is_session_check = true;
			}
			
			str = AIConfigManager.getConfigItem(
					"IS_URL_CHECK_FLAG");
			if(str!=null && "Y".equalsIgnoreCase(str)){
				is_url_check=true;				
			}
			
			urlPermissionSrvName = AIConfigManager.getConfigItem(
			"URL_PERMISSION_SERVICE_SRV_NAME");
		} catch (Throwable e) {
			// If reading the configuration fails, both checks stay off.
			e.printStackTrace();
		}
		log=LogFactory.getLog(LoginFilter.class);
	}
	
	/**
	 * 初始化filter.
	 * 获取配置信息为后续检查做准备.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig=filterConfig;
		try{
			initial();
		}catch(Exception e){	
			log.error("Get the value of configuration item named 'URL_PERMISSION_SERVICE_SRV_NAME'"+
                    " from file aiconfig.xml occured an error."+
                    "The cause:"+(e.getCause()==null?e.getMessage():e.getCause().getMessage()),e);
			throw new ServletException(e);
		}catch(Throwable ex){
			log.error(ex.getMessage(),ex);
			throw new ServletException(ex);
		}
	}
	
	/**
	 * 初始化需从配置参数等获取的信息
	 * @throws Throwable
	 */
	private void initial()throws Throwable{
		// Nothing is prepared when both checks are off. judgeIsValidPage then never reads the
		// cache.
		if(!is_session_check && !is_url_check) return;
		
		List unCheckUrlList=new ArrayList();
		//从服务获取免检Url列表
		if(urlPermissionSrvName!=null && !urlPermissionSrvName.trim().equals("")){
			permissionSrv=(IUrlPermissionSRV)ServiceFactory.
	          						getService(urlPermissionSrvName);
			
	        String[] unCheckedUrls=permissionSrv.getAllUncheckUrls();
	        if(unCheckedUrls!=null && unCheckedUrls.length>0){
	        	for(int i=0;i<unCheckedUrls.length;i++){
		        	// Empty entries are skipped. Entries are upper-cased so matching ignores case.
		        	if(StringUtils.isEmptyString(unCheckedUrls[i])) continue;
		        	String url=unCheckedUrls[i].toUpperCase();
		        	unCheckUrlList.add(tranformCond2RegExp(url));
		        }
	        }	        
		}
		
		//放入默认免检Url
		unCheckUrlList.add(tranformCond2RegExp(BaseServer.getMainHTML().toUpperCase()));
		unCheckUrlList.add(tranformCond2RegExp(BaseServer.getLoginHTML().toUpperCase()));
		unCheckUrlList.add(tranformCond2RegExp(BaseServer.getLogoutHTML().toUpperCase()));
		
		// The whole list is replaced under one shared key. All requests read it from there.
		SessionManager.getCacheManager().put(APPFRAME_LOGIN_URL,UNCHECK_URLS, unCheckUrlList);
	}
	
	/**
	 * 过滤器方法.
	 * 校验用户是否成功登录过并填充用户信息
	 * @param request
	 * @param response
	 * @param chain
	 * @exception IOException, ServletException
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		//过滤器必须先调用SessionManager.clearThreadLocals()
		SessionManager.clearThreadLocals();
		
		try{
			SessionManager.setUser(null);
			HttpServletRequest hreq = (HttpServletRequest) request;
			HttpServletResponse hres = (HttpServletResponse) response;
			String requestURI = hreq.getRequestURI();
			SessionManager.setContextName(hreq.getContextPath()); //放入contextname
			SessionManager.setRequest(hreq);
			SessionManager.setLocale(BaseServer.getLocale(hreq));
			UserInfoInterface curUser = null;
			String serialID = (String) hreq.getSession().getAttribute("USERINFO_ATTR");
			// A user is loaded only when the session holds USERINFO_ATTR. Otherwise curUser stays
			// null and only unchecked URLs pass.
			if(!StringUtils.isEmptyString(serialID)){
				try{
					curUser = BaseServer.getCurUser(hreq);
					SessionManager.setUser(curUser);
				}catch(Exception ex){
					log.error("Get user information by serialID occured an error."+
								"serialID="+serialID+",ex:"+(ex.getCause()==null?ex.getMessage():ex.getCause().getMessage()));	
					throw new ServletException(ex);
				}
			}
			try{
				if(judgeIsValidPage(curUser,requestURI)){					
					chain.doFilter(request, response);
				}else{
					//ajax请求返回登出标记,其他请求跳转到登出页面
					String urlSource = hreq.getParameter("url_source");
					if("XMLHTTP".equalsIgnoreCase(urlSource)){
						hres.getWriter().write("<LOGIN_OUT>LOGINOUT</LOGIN_OUT>");
					}else{
						hres.sendRedirect(BaseServer.getLogoutHTML());
					}
				}
			}catch(Exception e){
				throw new ServletException(e);
			}
		}
		finally{
			// Cleared again so a pooled thread carries no user, request or locale into the next
			// request, even after an exception.
			SessionManager.clearThreadLocals();
		}
	}
	
	/**
	 * 判断是否需要进行用户请求的Url进行合法性校验
	 * @return true 用户请求有权访问;false 用户请求无权访问
	 */
	private boolean judgeIsValidPage(UserInfoInterface userInfo,String urlStr)throws Exception{
		if(!is_session_check && !is_url_check){//两个都不检查				
			return true;
		}
		
		// Without a user in the session only unchecked URLs pass, whichever of the two checks is
		// enabled.
		if(userInfo==null){	//此时表示 服务启动时配置了session检查，则必须要登录				
			return judgeUrlIsUnCheck(urlStr);
		}
		
		if(is_url_check){//不仅仅是session检查，而是进行URL级检查
			if(judgeUrlIsUnCheck(urlStr))return true;
			return judgeUrlIsAurhored(userInfo,urlStr);
		}
		
		// Only the session check is on and a user exists, so any URL is allowed.
		return true;
	}
	
	/**
	 * 判断请求的Url是否为免检Url
	 * @param urlStr
	 * @return
	 */
	private boolean judgeUrlIsUnCheck(String urlStr){		
		try {
			// The bare context root, with or without a trailing slash, always passes.
			if(urlStr.equals(SessionManager.getContextName())||
					urlStr.equals(SessionManager.getContextName()+"/"))return  true;
			
			List unCheckUrlList=(List)SessionManager.getCacheManager().
			get(APPFRAME_LOGIN_URL,UNCHECK_URLS);
			
			// The cache entry can be missing, for example after eviction, so the list is rebuilt
			// here from the same sources as init.
			if (unCheckUrlList == null) {
				initial();
				unCheckUrlList = (List) SessionManager.getCacheManager().
					get(APPFRAME_LOGIN_URL,UNCHECK_URLS);
			}
			
			for(int i=0;i<unCheckUrlList.size();i++){
				RE re=(RE) unCheckUrlList.get(i);			
				// The path is cut after the context name and upper-cased, because the patterns
				// were built from upper-cased, context-relative URLs. getParenStart(0)==0 requires
				// the match to start at the first character, not somewhere inside the path.
				if(re.match(urlStr.substring(SessionManager.getContextName().length()).toUpperCase()) && re.getParenStart(0)==0){
					return true;
				}
			}			
			
		} catch (Throwable e) {
			// Any failure while matching falls through to false, so the URL is treated as needing
			// a check.
			log.error(e.getMessage(),e);
		}
		
		return false;
	}
	
	/**
	 * 判断插入用户是否有权访问urlStr指定的网络资源
	 * @param userInfo 插入用户信息对象
	 * @param urlStr 请求的Url路径
	 * @return 插入用户有权　返回true;反之　返回false
	 */
	private boolean judgeUrlIsAurhored(UserInfoInterface userInfo,String urlStr){
		try{
			List validUrlList=null;
			// Each user's pattern list is cached under its own key with the user ID appended. The
			// permission service is asked only on the first request of that user.
			if(SessionManager.getCacheManager().containsKey(APPFRAME_LOGIN_URL,
					USER_VALID_URLS+userInfo.getID())){
				validUrlList=(List)SessionManager.getCacheManager().get(APPFRAME_LOGIN_URL,
						USER_VALID_URLS+userInfo.getID());
			}else{
				//从权限服务获取用户的合法URL集合
		    	String[] validUrls=permissionSrv.getValidUrls(userInfo,userInfo.getDomainId());
		    	// When the service returns null nothing is cached, and the loop below throws. The
		    	// catch then returns false, so the request is refused.
		    	if(validUrls!=null){		    		
		    		validUrlList=new ArrayList();
		    		for(int i=0;i<validUrls.length;i++){		    			
		    			String url= SessionManager.getContextName()+validUrls[i];
		    			url=url.toUpperCase();
		    			validUrlList.add(tranformCond2RegExp(url));
		    		}
		    		
		    		SessionManager.getCacheManager().put(APPFRAME_LOGIN_URL,
		    				USER_VALID_URLS+userInfo.getID(), validUrlList);
		    	}
			}
			
			boolean reVal=false;
			for(int i=0;i<validUrlList.size();i++){
				RE re=(RE) validUrlList.get(i);			
				// Unlike the unchecked list, these patterns already carry the context name, so the
				// whole URI is matched. The match must start at its first character.
				if(re.match(urlStr.toUpperCase()) && re.getParenStart(0)==0){
					reVal=true;
					break;
				}
			}			
			
			return reVal;
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
		
		return false;
	}
	
	/**
	 * 过滤器销毁方法
	 */
	public void destroy() {		
		this.filterConfig=null;		
	}
	
	/**
	 * 类似SQL中条件字段的条件值可以通配的方式.将不规则的条件如:
	 * 'abc*','*xxx*','sjf*sdjk*sdf'转换成正则表达式
	 */
	public static RE tranformCond2RegExp(String pStr){
		
		//先处理'.'
		String tmp=StringUtils.replace(pStr,".","\\.");
		//处理'*'
		tmp=StringUtils.replace(tmp,"*",".*");
		//加进\\b 用以处理类似"login.html?" 也可枚举该Url串
		tmp=tmp+"\\b";
				
		// '.' is escaped before '*' is widened, or the dot in each inserted ".*" would be escaped
		// too. The trailing \b lets a URL with a query still match. Example: "/LOGIN.HTML" gives
		// "/LOGIN\.HTML\b", which matches "/LOGIN.HTML?A=1".
		return new RE(tmp);
	}
}

package com.ai.appframe2.web.filter;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.util.Encrypt;
import com.ai.appframe2.util.MD5;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.BaseServer;
import com.ai.appframe2.web.HttpUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
该类用于用户从app门户点击相关资源后,不用登陆就能直接显示相关资源
此功能对安全性有影响
 */
public class VerifyCodeLoginServlet extends HttpServlet{
	/** 日志记录*/
	private static transient Log log = LogFactory.getLog(VerifyCodeLoginServlet.class);
	
	/** 组装新URL操作*/
	private static String OP_CREATE_URL_CODE = "OP_CREATE_URL_CODE";
	
	/** 校验身份操作*/
	private static String OP_VERIFY_URL_CODE = "OP_VERIFY_URL_CODE";
	
	private static final String S_VERIFY_CODE = "<VERIFY_CODE_SECRET>";
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,IOException{
		SessionManager.setRequest(req);
		try {
			String op = HttpUtil.getParameter(req, "op");
			// A missing or empty op is handled as the create operation.
			if(op == null || op.equals("") || OP_CREATE_URL_CODE.equals(op)){
				String server = HttpUtil.getParameter(req, "server");
				String uri = HttpUtil.getParameter(req, "uri");
				// The server address is required because the generated URL is built on it. The uri
				// may be absent.
				if(server == null || server.equals("")){
					String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.filter.miss_http_addr");
					throw new Exception(msg);
				}
				
		        String newURL = server + "/VerifyCodeLoginServlet?op="+OP_VERIFY_URL_CODE;
		        newURL += "&verifycode="+generatorRandomString();
		        newURL += "&uri=" + uri;
		        log.info("create new url for server:"+server);
				
				PrintWriter out = resp.getWriter();
				out.println("<script>");
				out.println("window.location='"+ escapeJs(newURL) +"';");
				out.println("</script>");
			}else if(OP_VERIFY_URL_CODE.equals(op)){
				String verifycode = HttpUtil.getParameter(req, "verifycode");
				String uri = HttpUtil.getParameter(req, "uri");
				
				// The code is accepted only when it equals the digest that generatorRandomString
				// puts into the generated URL.
				if(!judgeRomdomStringValid(verifycode)){
					log.info("code:" + verifycode + "' is invalid");
					String msg=AppframeLocaleFactory.getResource("com.ai.appframe2.web.filter.invalid_url");
					throw new Exception(msg);
				}
				log.info("code is valid");
				
				//跳转到目标资源之前, 需要根据agent登陆用户
				loginUser(req);
				
				// '$' stands for '&' inside uri, because the uri is appended unencoded to the
				// generated URL, where a raw '&' would end the parameter.
				uri = uri.replace('$', '&');
				// Leading slashes and backslashes are stripped, so the target always stays under
				// this context. Example: "//a/b.jsp" becomes "<context>/a/b.jsp".
				uri = req.getContextPath() + "/" + uri.replaceFirst("^[/\\\\]+", "");
				
				log.info("redirect:" + uri);
				
				PrintWriter out = resp.getWriter();
				out.println("<script>");
				out.println("window.location='"+ escapeJs(uri) +"';");
				out.println("</script>");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 转义后可安全放入脚本的单引号字符串中
	 */
	private static String escapeJs(String s){
		// The backslash is escaped first, or the backslashes added for quotes would be doubled.
		// '<' becomes \x3c so a "</script>" inside the value cannot close the script tag.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c")
				.replace("\r", "\\r").replace("\n", "\\n");
	}
	
	private void loginUser(HttpServletRequest request) throws Exception {

		UserInfoInterface user = null;
		String userCode = request.getParameter("user");
		String password = request.getParameter("password");
		if (userCode != null && userCode.trim().length() > 0) {
			// The password arrives encrypted and is decrypted before the login call.
			password = Encrypt.DoDecrypt(password);
			user = UserManagerFactory.getUserManager().loginIn(userCode, password,
					1L, 0, request);
		} else { // 没有登录用户就是用超级用户进行登录
			user = UserManagerFactory.getUserManager().loginIn(userCode, password,
					1L, 0, request);
			user = UserManagerFactory.getUserManager().getBlankUserInfo();
			user.setID(1L);
			user.setCode("ADMINISTRATOR");
		}

		BaseServer.processLogin(request, user);
		log.info("login user success!");
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,IOException{
		doGet(req, resp);
	}
	
	/**
	 * 生成校验md5码
	 */
	private String generatorRandomString(){
		MD5 md5code = new MD5();
		return md5code.getMD5ofStr(S_VERIFY_CODE);
	}
	
	
	/**
	 * 校检md5码的合法性
	 */
	private boolean judgeRomdomStringValid(String valid_str){
		MD5 md5code = new MD5();
		if(md5code.getMD5ofStr(S_VERIFY_CODE).equals(valid_str)){
			return true;
		}
		return false;
	}
	
	private String generatorRandomString2(){
		Calendar.getInstance();
		String str = S_VERIFY_CODE;
		MD5 md5code = new MD5();
		str = md5code.getMD5ofStr(str);
		str = str.substring(6, 26);
		
		String rand_str1=Integer.toString((new Random()).nextInt()%(100)+1000).substring(0,3);
		String rand_str2="";
		while(true){
		   rand_str2=Integer.toString((new Random()).nextInt()%(100)+1000).substring(0,3);
		   if(!rand_str2.endsWith(rand_str1))break;
		}
		str = rand_str1+str+rand_str2;
		str = md5code.getMD5ofStr(str);
		
		str = str.substring(0, 3) + rand_str1 + str.substring(3, 20) + rand_str2 + str.substring(20,32);
		
		return str;
		
	}
	
	private boolean judgeRomdomStringValid2(String valid_str){
		
		if(valid_str==null || valid_str.length()!=38) return false;
		
		Calendar.getInstance();

		String str = S_VERIFY_CODE;
		MD5 md5code = new MD5();
		str = md5code.getMD5ofStr(str);
		str = str.substring(6,26);
		
		String rand_str1=valid_str.substring(3,6);
		String rand_str2=valid_str.substring(23,26);
		str = rand_str1+str+rand_str2;
		str = md5code.getMD5ofStr(str);
		str = str.substring(0, 3)+rand_str1+str.substring(3,20)+rand_str2+str.substring(20,32);
		
		return str.equals(valid_str);
		
	}
}

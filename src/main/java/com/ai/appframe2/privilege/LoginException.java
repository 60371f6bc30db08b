/*
 * Carries the outcome of a login, logout or password change, either as a plain message or as an
 * integer code that is turned into localized text. The code constants select branches of the
 * switch in getUserLoginChnInfo, whose message strings are looked up when the class is
 * initialized. getErrorInfo picks between the two forms by whether errorKey still holds -1.
 */
package com.ai.appframe2.privilege;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;


public class LoginException extends java.lang.Exception {
	
	/**
	 * Codes are not grouped contiguously: login results use 1-7, 10, 11, 14 and 15, logout uses 8
	 * and 9, and password change uses 12 and 13. A new code must avoid every value already taken
	 * and also -1, which marks a message-only exception.
	 */
	public static final int USER_LOGIN_SUCC = 1;
	public static final int USER_LOGIN_USERNOTFOUND = 2;
	public static final int USER_LOGIN_PWDERROR = 3;
	public static final int USER_LOGIN_NOTMULTI = 4;
	public static final int USER_LOGIN_TIMEOUT = 5;
	public static final int USER_LOGIN_UNREPORTERROR = 6;
	public static final int USER_LOGIN_LOCKED = 7;
	public static final int USER_LOGIN_EFFECTDATEERROR = 10;
	public static final int USER_LOGIN_EXPIREDATEERROR = 11;
	public static final int USER_LOGIN_GETUSERFROMDBERROR = 14;
	public static final int USER_LOGIN_VERTIFYCODEERROR = 15;
	
	public static final int USER_LOGINOUT_SUCC = 8;
	public static final int USER_LOGINOUT_FAULT = 9;
	
	public static final int USER_CHPASSWORD_SUCC = 12;
	public static final int USER_CHPASSWORD_FAIL = 13;
	
	/**
	 * Starts at -1 so the no-argument and String constructors need no code; calling
	 * setErrorKey(-1) later also switches getErrorInfo back to the superclass message.
	 */
	private int errorKey = -1;
	
	/**
	 * Static, so each text is resolved through AppframeLocaleFactory once at class initialization
	 * and getUserLoginChnInfo reuses it on every call instead of asking the locale factory again.
	 */
	private static String msg_login_succ = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_succ");
	private static String msg_login_no_user = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_no_user");
	private static String msg_login_pwd = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_pwd");
	private static String msg_login_not_mulit = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_mulit");
	private static String msg_login_timeout = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_timeout");
	private static String msg_login_unknown = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_unknown");
	private static String msg_login_locked = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_locked");
	private static String msg_login_notvalid = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_not_valid");
	private static String msg_login_expired = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_expired");
	private static String msg_login_user_error = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_user_error");
	private static String msg_login_vertifycode = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_vertifycode");
	
	private static String msg_logout_succ = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.logout_succ");
	private static String msg_logout_fail = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.logout_fail");
	
	private static String msg_pwd_succ = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_succ");
	private static String msg_pwd_fail = AppframeLocaleFactory.getResource("com.ai.appframe2.privilege.LoginException.login_fail");
	  
	public LoginException() {
		super();
	}

	public LoginException(String errorMsg){
		super(errorMsg);
		errorKey = -1;
	}
	
	/**
	 * Passes no message to the superclass, so getMessage returns null for this form and callers
	 * should read the text through getErrorInfo.
	 */
	public LoginException(int pErrorKey){
		this.setErrorKey(pErrorKey);
	}
	public void setErrorKey(int pErrorKey){
		this.errorKey = pErrorKey;
	}

	public int getErrorKey(){   	
		return this.errorKey;
	}
	
	/**
	 * For example, new LoginException(3).getErrorInfo() returns the password-error text, and new
	 * LoginException("x").getErrorInfo() returns "x". The no-argument constructor yields null
	 * because no message was ever set.
	 */
	public String getErrorInfo() {
		if (errorKey == -1){
			return super.getMessage();
		}else{
			return getUserLoginChnInfo(errorKey);
		}
	}
	
	/**
	 * Static so callers can translate a result code without building an exception. Any value
	 * outside the listed constants, such as 99 or -1, falls into the default branch and gets the
	 * same unknown-error text as USER_LOGIN_UNREPORTERROR.
	 */
	public static String getUserLoginChnInfo(int errorKey){
		StringBuffer sRe = new StringBuffer();
		switch (errorKey) {
			case USER_LOGIN_SUCC:
				sRe.append(msg_login_succ);
				break;
			case USER_LOGIN_USERNOTFOUND:
				sRe.append(msg_login_no_user);
				break;
			case USER_LOGIN_PWDERROR:
				sRe.append(msg_login_pwd);
				break;
			case USER_LOGIN_NOTMULTI:
				sRe.append(msg_login_not_mulit);
				break;
			case USER_LOGIN_TIMEOUT:
				sRe.append(msg_login_timeout);
				break;
			case USER_LOGIN_UNREPORTERROR:
				sRe.append(msg_login_unknown);
				break;
			case USER_LOGIN_LOCKED:
				sRe.append(msg_login_locked);
				break;
			case USER_LOGINOUT_SUCC:
				sRe.append(msg_logout_succ);
				break;
			case USER_LOGINOUT_FAULT:
				sRe.append(msg_logout_fail);
				break;
			case USER_LOGIN_EFFECTDATEERROR:
				sRe.append(msg_login_notvalid);
				break;
			case USER_LOGIN_EXPIREDATEERROR:
				sRe.append(msg_login_expired);
				break;
			case USER_CHPASSWORD_SUCC:
				sRe.append(msg_pwd_succ);
				break;
			case USER_CHPASSWORD_FAIL:
				sRe.append(msg_pwd_fail);
				break;
			case USER_LOGIN_GETUSERFROMDBERROR:
				sRe.append(msg_login_user_error);
				break;
			case USER_LOGIN_VERTIFYCODEERROR:
				sRe.append(msg_login_vertifycode);
				break;
			default:
				sRe.append(msg_login_unknown);
				break;
		}
		return sRe.toString();
	}
	
	
}

/*
 * Dispatches an HTTP request to an action method by reflection. The single path segment names a
 * class, loaded through WebClassLoader and built with its no-argument constructor. The "action"
 * parameter, or the action's default, names a public method taking (request, response). In
 * multi-center mode, center info from the request is pushed for the call and popped afterwards. If
 * the method fails, the action's error method runs instead when one is set; otherwise the
 * exception is logged and rethrown.
 */
package com.ai.appframe2.web.action;

import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestProcessor {

	private static transient Log log = LogFactory
			.getLog(RequestProcessor.class);
	
	private final static String DEFAULT_VIEW = "view";

	public final static String ACTION = "action";
	
	/**
	 * Parameter signature every action and error method must declare.
	 */
	protected Class[] types = new Class[] { HttpServletRequest.class,
			HttpServletResponse.class };

	public void process(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		BaseAction action;
		String className = null;
		String methodName = null;
		long start = System.currentTimeMillis();
		try {
			action = getClassInstance(request);
			className = action.getClass().getName();

			start = System.currentTimeMillis();
			methodName = getMethodName(action, request);

			if (StringUtils.isBlank(methodName) || StringUtils.isEmpty(methodName)) {
				String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.empty_method_name");
				throw new Exception(msg + "!");
			}
			this.exeMethod(action, methodName, request, response);
		}catch (Exception ex) {
			log.error("The request processor occured an error.Please check the class name and method name is correct.The request URI is :" + request.getRequestURL() + ", Exception:"+ ex);
			throw ex;
		}
	}

	protected void exeMethod(BaseAction action, String pMethodName,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			Method method;
			Object[] args = new Object[] { request, response };

			// Records whether a push happened, so the pop in finally only matches a real push.
			boolean isHasCenter = false;
			// 指定中心类型时的实例类型
			if (CenterFactory.isMultCenter()) {
				// Clears center info left from earlier use before this request's values are read.
				CenterFactory.setCenterInfoEmpty();
				String centerType = HttpUtil.getParameter(request,
						"CenterType");
				String centerValue = HttpUtil.getParameter(request,
						"CenterValue");
				if (StringUtils.isNotBlank(centerType)
						&& StringUtils.isNotBlank(centerValue)) {
					isHasCenter = true;
					CenterFactory.pushCenterInfo(centerType, centerValue);
				}
			}
			
			if (log.isDebugEnabled()) {
				log
						.debug("Starting to invoke method :" + pMethodName);
			}
			// getMethod finds only public methods, inherited ones included; an unknown name throws
			// into the catch below, so the error action also covers bad method names.
			method = action.getClass().getMethod(pMethodName, types);
			try{
				method.invoke(action, args);
			}finally{
				// Runs even when the method throws, so the center stack is restored before any
				// error handling.
				if(isHasCenter){
					CenterFactory.popCenterInfo();	
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("The end of method invocation:" + pMethodName);
			}
		} catch (Exception ex) {

			// With no error action, or a blank one, the exception is rethrown. Otherwise the named
			// method runs with the same request and response, and its own exceptions propagate.
			String errorAction = action.getErrorAction();
			if (errorAction == null || errorAction.trim().equalsIgnoreCase("")) {
				log.error(
						"The action method got an exception.  ex:" + ex
								.getMessage(), ex);
				throw ex;
			} else {
				Object[] args = new Object[] { request, response };
				Method method = action.getClass().getMethod(errorAction,
						types);
				method.invoke(action, args);
			}
		}
	}

	protected BaseAction getClassInstance(HttpServletRequest request)
			throws Exception {
		String className;

		String requestUrl = request.getPathInfo();
		if (StringUtils.isEmpty(requestUrl) || StringUtils.isBlank(requestUrl)) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.param_error");
			throw new Exception(msg);
		}
		
		// StringUtils.split drops empty tokens, so "/test" and "/test/" both give ["test"], while
		// "/so/test" gives two segments and is rejected.
		String[] detailUrl = StringUtils.split(requestUrl,'/');
		if (detailUrl.length != 1) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.module_error");
			throw new Exception(msg + ":http://localhost:8080/business/so/test?action=save");
		}	
		
		className = detailUrl[0];
		if (StringUtils.isEmpty(className) || StringUtils.isBlank(className)) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.no_class_name");
			throw new Exception(msg + "!");
		}
		if (log.isDebugEnabled()) {
			log.debug("Class name:" + className);
		}

		if (StringUtils.isBlank(className) || StringUtils.isEmpty(className)) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.empty_class_name");
			throw new Exception(msg + "!");

		}

		Class cls = WebClassLoader.loadClass(className);

		Class[] types = {};
		Object[] args = {};
		// The class needs a no-argument constructor; a class that is not a BaseAction fails at the
		// cast.
		BaseAction a = (BaseAction) cls.getDeclaredConstructor(types)
				.newInstance(args);

		return a;
	}

	protected String getMethodName(BaseAction action,HttpServletRequest request) throws Exception {
		
		String methodName;
		
		// Only a missing parameter falls back to the default action; an empty "action=" is kept
		// and rejected below.
		methodName = request.getParameter(ACTION);
		if(methodName==null){
			methodName = action.getDefaultAction();
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Method name:" + methodName);
		}
		
		if (StringUtils.isEmpty(methodName)
				|| StringUtils.isBlank(methodName)) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.action.empty_param",new String[]{ACTION,ACTION});
			throw new Exception(msg);
		}
		return methodName;
	}
	
	/**
	 * Prints "so" and then "test?save=sds", the two segments split yields for this sample path.
	 */
	public static void main(String[] args){
		String str = "/so/test?save=sds";
		String[] ss = StringUtils.split(str,'/');
		for(int i=0;i<ss.length;i++){
			System.out.println(ss[i]);
		}
	}
}

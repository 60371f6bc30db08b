/*
 * Records each request for monitoring, and doFilter picks one of three paths. JSP requests and
 * requests carrying an AILOGSTRING parameter are timed around the rest of the chain and reported
 * to MonitorDataDealCenter as JSP or ACTION calls. Any other request only registers client and
 * call details in CallManager before the chain runs. Client details come from getIpAddr, the
 * session user and an optional business-attribute class loaded in init. CallManager is cleared
 * before and after every request, so per-request call state does not carry over.
 */
package com.ai.appframe2.monitor;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.monitor.poster.MonitorDataDealCenter;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class URLFilter implements Filter
{

    /**
     * Names a cookie whose value, URL-decoded as UTF-8, takes precedence over every header in
     * getIpAddr.
     */
    public static final String APPFRAME_ClIENTIPCOOKIE = "APPFRAME_ClIENTIP";

    private static transient Log log = LogFactory.getLog(URLFilter.class);

    /**
     * Request parameter that marks an action call; its value must hold logPK@order@uiid, as split
     * in recordActionExecInfo.
     */
    private static String AI_LOG_STRING = "AILOGSTRING";

    /**
     * Set in init from configuration. It stays null when no class is configured, which makes
     * setBusinessAttr do nothing.
     */
    private Class businessAttrManagerClass;

    public URLFilter()
    {
        super();

    }

    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException
    {

        try
        {
            // Clearing first drops any call state left on this thread by an earlier request.
            CallManager.clear();
            SessionManager.setRequest((HttpServletRequest) request);
            String requestURI = ((HttpServletRequest) request).getRequestURI();
            // The JSP and action recorders run chain.doFilter themselves, so these branches must
            // return before reaching the chain call below.
            if (requestURI != null && requestURI.endsWith(".jsp"))
            {
                recordJSPExecInfo(request, response, chain, requestURI);
                return;
            }
            String log_string = HttpUtil.getParameter(request, AI_LOG_STRING);
            if (log_string != null && !log_string.equals(""))
            {
                recordActionExecInfo(request, response, chain, log_string);
                return;
            }
            else
                recordServletInfo(request, response, chain, requestURI);
            
            
            // Only the plain-servlet path reaches this call; its call was pushed, but no before or
            // after events are sent for it.
            chain.doFilter(request, response);
        }
        catch (Exception e)
        {
            log.error("Recording record of monitoring error ", e);
            if (e instanceof IOException)
                throw (IOException) e;
            if (e instanceof ServletException)
                throw (ServletException) e;
            throw (RuntimeException) e;
        }
        finally
        {
            CallManager.clear();
        }
    }

    private void recordServletInfo(ServletRequest request,
            ServletResponse response, FilterChain chain, String requestURI)
            throws IOException, ServletException
    {

        ClientInfo clientinfo = new ClientInfo();

        String ip = getIpAddr((HttpServletRequest) request);

        clientinfo.setClientIP(ip);

        long startTime = System.currentTimeMillis();

        String logPK = ip + "_" + startTime;
        clientinfo.setCallPK(logPK);

        CallManager.setClientInfo(clientinfo);
        setBusinessAttr(clientinfo);
        CallInfo callInfo = new CallInfo();

        callInfo.setCallid(1);
        callInfo.setStatement(requestURI);

        CallManager.pushCall(callInfo);

        // The user fields stay unset when the session has no user.
        UserInfoInterface user = SessionManager.getUser();
        if (user != null)
        {
            clientinfo.setOpId(user.getID() + "");
            clientinfo.setOrgId(user.getOrgId() + "");
            clientinfo.setChannelId(user.getDomainId() + "");
        }

    }

    /**
     * Times a JSP request as a call with id 1 under a synthetic parent with id -1. It reports a
     * before event, then an OK or an exception event, then an after event around the chain.
     */
    private void recordJSPExecInfo(ServletRequest request,
            ServletResponse response, FilterChain chain, String requestURI)
            throws IOException, ServletException
    {
        long startTime = System.currentTimeMillis();

        ClientInfo clientinfo = new ClientInfo();

        CallInfo callInfo = new CallInfo();


        CallInfo parent_callInfo = new CallInfo();
        parent_callInfo.setCallid(-1);
        callInfo.setParent(parent_callInfo);

        CallManager.setClientInfo(clientinfo);
        setBusinessAttr(clientinfo);
        String ip = getIpAddr((HttpServletRequest) request);

        clientinfo.setClientIP(ip);

        UserInfoInterface user = SessionManager.getUser();
        if (user != null)
        {
            clientinfo.setOpId(user.getID() + "");
            clientinfo.setOrgId(user.getOrgId() + "");
            clientinfo.setChannelId(user.getDomainId() + "");
        }

        String logPK = ip + "_" + startTime;
        clientinfo.setCallPK(logPK);

        callInfo.setCallid(1);
        callInfo.setStatement(requestURI);

        CallManager.pushCall(callInfo);
        callInfo.setMonitorDataType("JSP");

        // Query pairs are split on & and = into a HashMap that becomes the only argument, and
        // values stay URL-encoded. Pairs without '=' or with an empty name are skipped, and a
        // repeated name keeps its last value. Without a query string, argTypes and args stay null.
        String queryString = ((HttpServletRequest) request).getQueryString();
        String[] argTypes = (String[])null;
        Object[] args = (Object[])null;
        if (queryString != null && queryString.length() > 0)
        {
            HashMap map = new HashMap();
            argTypes = new String[1];
            argTypes[0] = "HashMap";
            args = new Object[1];
            args[0] = map;
            String[] tmp = queryString.split("&");
            for (int i = 0; i < tmp.length; i++)
            {

                int equal_index = tmp[i].indexOf("=");

                if (equal_index > 0)
                {

                    String name = tmp[i].substring(0, equal_index);
                    String value = tmp[i].substring(equal_index + 1);
                    map.put(name, value);
                }

            }

        }

        

        // throwable stays null on success for the after event. IOException and ServletException
        // are rethrown as they are, and anything else is wrapped in a RuntimeException.
        Throwable throwable = null;
        try
        {
            MonitorDataDealCenter.urlHandleBefore(clientinfo, callInfo,
                    argTypes, null, args, startTime);
            chain.doFilter(request, response);
            MonitorDataDealCenter.urlHandleOK(clientinfo, callInfo, argTypes,
                    null, args, null, startTime, System.currentTimeMillis());
        }
        catch (IOException ie)
        {
            throwable = ie;
            MonitorDataDealCenter.urlHandleException(clientinfo, callInfo,
                    argTypes, null, args, ie, startTime, System
                            .currentTimeMillis());
            throw ie;
        }
        catch (ServletException se)
        {
            throwable = se;
            MonitorDataDealCenter.urlHandleException(clientinfo, callInfo,
                    argTypes, null, args, se, startTime, System
                            .currentTimeMillis());
            throw se;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throwable = t;
            MonitorDataDealCenter.urlHandleException(clientinfo, callInfo,
                    argTypes, null, args,
                    t, startTime, System.currentTimeMillis());

            throw new RuntimeException(t);
        }
        finally
        {
            MonitorDataDealCenter.urlHandleAfter(clientinfo, callInfo,
                    argTypes, null, args, null, throwable,
                    startTime, System.currentTimeMillis());
        }

    }

    /**
     * Records an action call tied to a page already logged. log_string is split on @ into the
     * page's call key, the action's order and a UI id, so it needs at least three parts and a
     * numeric order.
     */
    private void recordActionExecInfo(ServletRequest request,
            ServletResponse response, FilterChain chain, String log_string)
            throws IOException, ServletException
    {
        long startTime = System.currentTimeMillis();

        ClientInfo clientinfo = new ClientInfo();

        CallManager.setClientInfo(clientinfo);

        String[] log_info = log_string.split("@");

        String logPK = log_info[0];

        int exec_order = Integer.parseInt(log_info[1]);

        // Order 1 gives call id 2, and later orders give 5000 times (order - 1): order 2 gives
        // 5000 and order 3 gives 10000.
        int callId = 2;
        if (exec_order > 1)
        {
            callId = 5000 * (exec_order - 1);
        }

        CallManager.setCallSeq(callId);

        String action_url = ((HttpServletRequest) request).getRequestURI();

        CallInfo callInfo = new CallInfo();

        // The synthetic parent has id 1, the id the page's own call receives in recordJSPExecInfo
        // and recordServletInfo.
        CallInfo parent_callInfo = new CallInfo();
        parent_callInfo.setCallid(1);
        callInfo.setParent(parent_callInfo);

        callInfo.setStatement(action_url);

        callInfo.setMonitorDataType("ACTION");

        clientinfo.setCallPK(logPK);
        clientinfo.setClientIP(getIpAddr((HttpServletRequest) request));
        clientinfo.setUiid(log_info[2]);

        setBusinessAttr(clientinfo);

        UserInfoInterface user = SessionManager.getUser();
        if (user != null)
        {
            clientinfo.setOpId(user.getID() + "");
            clientinfo.setOrgId(user.getOrgId() + "");
            clientinfo.setChannelId(user.getDomainId() + "");
        }

        callInfo.setCallid(callId);
        CallManager.pushCall(callInfo);

        String queryString = ((HttpServletRequest) request).getQueryString();

        // Arguments are captured only when url_source=XMLHTTP appears after the first character,
        // and only the text before it, minus the preceding separator, is parsed. For
        // a=1&b=2&url_source=XMLHTTP the index is 8, and a=1&b=2 is kept.
        int index = queryString == null ? -1 : queryString.indexOf("url_source=XMLHTTP");

		String[] argTypes = (String[]) null;
		Object[] args = (Object[]) null;
		if (index > 0)
		{
            HashMap map = new HashMap();
			argTypes = new String[1];
			argTypes[0] = "HashMap";
			args = new Object[1];
			args[0] = map;
            queryString = queryString.substring(0, index - 1);
            String[] tmp = queryString.split("&");
            for (int i = 0; i < tmp.length; i++)
            {

                int equal_index = tmp[i].indexOf("=");

                if (equal_index > 0)
                {

                    String name = tmp[i].substring(0, equal_index);
                    String value = tmp[i].substring(equal_index + 1);
                    map.put(name, value);
                }

            }

		}
		
        // Follows the same event sequence and exception handling as recordJSPExecInfo.
        Throwable throwable = null;
        try
        {
            MonitorDataDealCenter.urlHandleBefore(clientinfo, callInfo,
                    argTypes, null, args, startTime);
            chain.doFilter(request, response);
            MonitorDataDealCenter.urlHandleOK(clientinfo, callInfo, argTypes,
                    null, args, null, startTime, System.currentTimeMillis());
        }
        catch (IOException ie)
        {
            throwable = ie;
            MonitorDataDealCenter.urlHandleException(clientinfo, callInfo,
                    argTypes, null, args, ie, startTime, System
                            .currentTimeMillis());
            throw ie;
        }
        catch (ServletException se)
        {
            throwable = se;
            MonitorDataDealCenter.urlHandleException(clientinfo, callInfo,
                    argTypes, null, args, se, startTime, System
                            .currentTimeMillis());
            throw se;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throwable = t;
            MonitorDataDealCenter.urlHandleException(clientinfo, callInfo,
                    argTypes, null, args, t, startTime, System
                            .currentTimeMillis());

            throw new RuntimeException(t);
        }
        finally
        {
            MonitorDataDealCenter.urlHandleAfter(clientinfo, callInfo,
                    argTypes, null, args, null, throwable, startTime, System
                    .currentTimeMillis());
        }
    }

    /**
     * Returns the first cookie with exactly this name, or null when there is none or the request
     * has no cookies.
     */
    private static Cookie getCookie(HttpServletRequest request, String cookieName)
    {

        Cookie[] diskCookies = request.getCookies();
        if (diskCookies != null)
        {
            for (int i = 0; i < diskCookies.length; i++)
            {
                if (diskCookies[i].getName().equals(cookieName))
                {
                    return diskCookies[i];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Falls back through x-forwarded-for, Proxy-Client-IP and WL-Proxy-Client-IP, skipping null,
     * empty or "unknown" values, and finally uses the remote address. A header value is returned
     * whole, so a list of forwarded addresses is not split.
     */
    public static String getIpAddr(HttpServletRequest request)
    {
        Cookie ipcookie = getCookie(request, APPFRAME_ClIENTIPCOOKIE);
        if (ipcookie != null)
        {
            try
            {
                return URLDecoder.decode(ipcookie.getValue(), "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // A decoding failure is only logged, and the lookup falls through to the headers.
                log.error("Parsing Ip address from the cookie error:"+ipcookie);
            }
        }

        String ip = request.getHeader("x-forwarded-for");
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip))
        {
            ip = request.getHeader("Proxy-Client-IP");
        }

        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip))
        {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }

        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip))
        {
            ip = request.getRemoteAddr();
        }

        return ip;
    }

    /**
     * Loads the configured business-attribute class once; a load failure throws ServletException,
     * so the filter does not start.
     */
    public void init(FilterConfig filterConfig) throws ServletException
    {
        try
        {
            String className = AIConfigManager
                    .getConfigItem("BusinessAttrManagerClass");

            if (className != null && className.trim().length() > 0)
            {
                businessAttrManagerClass = WebClassLoader.loadClass(className);
            }
        }

        catch (Exception ex)
        {
            log.error("Failed to initialize Business Property management classes", ex);
            throw new ServletException(ex);
        }

    }

    public void destroy()
    {

        log.info("Filter Destruction");

    }

    /**
     * Creates a fresh instance of the configured class on every call, which needs an accessible
     * no-argument constructor, and copies its attributes into clientInfo. Failures are logged and
     * leave the attributes unset.
     */
    public void setBusinessAttr(ClientInfo clientInfo)
    {
        if (this.businessAttrManagerClass != null)
        {
            try
            {
                BusinessAttrManager businessAttrManager = (BusinessAttrManager) this.businessAttrManagerClass
                        .newInstance();
                clientInfo.setAttrList(businessAttrManager.getBusinessAttrs());
            }
            catch (Exception ex)
            {
                log.error("Failed to set service properties", ex);
            }
        }
    }

}

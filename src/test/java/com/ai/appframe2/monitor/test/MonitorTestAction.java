/*
 * Serves a web request by parsing the millis parameter as a long and passing it to the service
 * looked up as MonitorTestSV. It writes the service's reply to the response.
 */
package com.ai.appframe2.monitor.test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.action.BaseAction;

/** Action of the monitor tests: /business/com.ai.appframe2.monitor.test.MonitorTestAction?action=work&millis=n */
public class MonitorTestAction extends BaseAction {
	public void work(HttpServletRequest request, HttpServletResponse response) throws Exception {
		IMonitorTestSV sv = (IMonitorTestSV) ServiceFactory.getService("MonitorTestSV");
		// A missing or non-numeric millis makes Long.parseLong throw.
		response.getWriter().print(sv.work(Long.parseLong(request.getParameter("millis"))));
	}
}

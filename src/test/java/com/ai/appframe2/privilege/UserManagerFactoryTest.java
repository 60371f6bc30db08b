/*
 * Covers three paths of the user manager. A logged-in user is listed and forced out through the
 * user manager MBean, a menu XML is built for a user, and a user is logged out when an HTTP
 * session is destroyed. The first and last tests log a user in the same way, with loginIn, a
 * session id and setLogined. Both expect getLogedUsersBySerialID to return null once that user is
 * out. They use distinct user and session names, so their users stay apart.
 */
package com.ai.appframe2.privilege;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.Test;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.web.BaseListenerServer;
import com.ai.appframe2.web.sso.AuthInfoManager;

public class UserManagerFactoryTest {

	@Test
	public void mbeanListsAndForcesOutOnlineUsers() throws Exception {
		UserManager manager = UserManagerFactory.getUserManager();
		UserInfoInterface user = manager.loginIn("mbean1", "pw", 1L, 0, null);
		user.setSessionID("session-mbean1");
		manager.setLogined(user);
		// The auth id is stored on the user under _AUTHID; the forced logout must remove that auth
		// info as well.
		String authId = AuthInfoManager.getInstance().login(user);
		user.set("_AUTHID", authId);

		MBeanServer server = MBeanManager.getMBeanServer();
		ObjectName name = new ObjectName(UserManagerFactory.S_MBEAN_NAME);
		// Null parameter and signature arrays invoke the no-argument operation.
		UserInfoInterface[] online = (UserInfoInterface[]) server.invoke(name, "getOnlineUsers", null, null);
		assertTrue(Arrays.asList(online).contains(user));

		server.invoke(name, "forceLogoutUser", new Object[] { user.getSerialID() }, new String[] { "java.lang.String" });
		assertNull(manager.getLogedUsersBySerialID(user.getSerialID()));
		assertNull(AuthInfoManager.getInstance().getAuthInfo(authId));
	}

	@Test
	public void menuXmlNestsTheUsersFunctionsUnderTheRoot() throws Exception {
		String xml = UserManagerFactory.getUserManager().getUserMenuXml("staff1", "H", 1L);
		// The pattern pins a root menu with id 1 and an empty url, holding exactly two children in
		// order, 10 then 20; the root caption and the image paths may vary.
		assertTrue(xml, xml.matches("<menu id1=\"1\" caption=\"[^\"]+\" img=\"\" url=\"\">"
				+ "<menu id1=\"10\" caption=\"Employee Management\" img=\"[^\"]*\" url=\"/example/Staff.jsp\"></menu>"
				+ "<menu id1=\"20\" caption=\"System monitor\" img=\"[^\"]*\" url=\"/monitor/server/ServerMonitorView.jsp\"></menu></menu>"));
	}

	@Test
	public void sessionEndLogsItsUserOutAndClearsItsCache() throws Exception {
		UserManager manager = UserManagerFactory.getUserManager();
		UserInfoInterface user = manager.loginIn("ended1", "pw", 1L, 0, null);
		user.setSessionID("session-ended1");
		manager.setLogined(user);
		// A cache entry under the session id as its type, which the session end must remove.
		ServiceManager.getCacheManager().put("session-ended1", "key", "value");
		// A dynamic proxy implements HttpSession: getId returns the session id and every other
		// method returns null.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(proxy, method, args) -> "getId".equals(method.getName()) ? "session-ended1" : null);

		// Called directly, as the container would call it when the session ends.
		new BaseListenerServer().sessionDestroyed(new HttpSessionEvent(session));
		assertNull(manager.getLogedUsersBySerialID(user.getSerialID()));
		assertFalse(ServiceManager.getCacheManager().isHasType("session-ended1"));
	}
}

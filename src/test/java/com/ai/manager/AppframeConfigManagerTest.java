package com.ai.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ai.appframe2.common.JVM;
import com.ai.appframe2.jmx.MBeanHelper;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.util.XmlUtil;

/** The config server over src/main/resources/ServerConfigList.xml and its group folder. */
public class AppframeConfigManagerTest {
	private static AppframeConfigManager manager;

	@BeforeClass
	public static void start() throws Exception {
		// Starts the app's modules, jmx.module among them, which registers the first config
		// server.
		ModuleFactory.initail();
		// the app's jmx.module registered its config server (else this fails); this one, over the
		// same static list, takes its name
		MBeanManager.unRegisterMBean("Appframe:name=ServerConfigList");
		manager = new AppframeConfigManager();
	}

	@Test
	public void answersThroughTheAppsRmiConnector() throws Exception {
		// Goes through the app's RMI connector, so the name must resolve to the manager built here
		// after the app's one was unregistered. The signature strings must match the parameter
		// types exactly.
		String file = (String) MBeanHelper.getRemoteMBeanServer(JVM.getJVMInstance().jmxRmiUrl).invoke(new ObjectName("Appframe:name=ServerConfigList"),
				"getConfigInfo", new Object[] { "127.0.0.1:appframe", "module-config.xml" }, new String[] { "java.lang.String", "java.lang.String" });
		assertTrue(file, file.contains("config server hands"));
	}

	@Test
	public void servesGroupFileAndGeneratesJmxModule() throws Exception {
		String file = manager.getConfigInfo("127.0.0.1:appframe", "module-config.xml");
		assertTrue(file, file.contains("config server hands") && file.contains("jmx.module"));

		String module = manager.getConfigInfo("127.0.0.1:appframe", "jmx.module");
		assertTrue(module, module.contains("com.ai.appframe2.jmx.MBeanManager"));
		// The generated jmx.module carries port 17010 for the RMI url and 17011 for the HTML
		// adaptor.
		assertTrue(module, module.contains("value=\"rmi://127.0.0.1:17010/appframe_server\""));
		assertTrue(module, module.contains("name=\"htmlAdaptorPort\" datatype=\"String\" value=\"17011\""));
	}

	/** Exact ip and application first, then any ip with the application, then the ip with any application, then *:*. */
	@Test
	public void itemMatchingPrecedence() throws Exception {
		manager.initial(XmlUtil.parseXmlOfString("<ServerConfig>"
				+ "<item name=\"10.9.9.9:crmx\" value=\"a\"/><item name=\"*:CRMX\" value=\"b\"/><item name=\"10.9.9.9:*\" value=\"c\"/>"
				+ "</ServerConfig>"));
		// The application part matches case-insensitively: "CrmX" finds "crmx", and "*:CRMX"
		// serves "crmx".
		assertEquals("a", manager.getConfigGroup(JVM.converStr2JVM("10.9.9.9:CrmX")));
		assertEquals("b", manager.getConfigGroup(JVM.converStr2JVM("10.9.9.8:crmx")));
		assertEquals("c", manager.getConfigGroup(JVM.converStr2JVM("10.9.9.9:other")));
		// No item fits, so the default group is answered.
		assertEquals("serverconfig/appframe", manager.getConfigGroup(JVM.converStr2JVM("10.9.9.8:other")));
	}

	/** A file name that leaves the group folder (parent steps, absolute, scheme or drive) is refused. */
	@Test
	public void refusesPathsOutsideTheGroup() throws Exception {
		// One name per way out: parent steps, parent steps behind a subfolder, an absolute path, a
		// URL scheme and backslash separators.
		String[] names = { "../../AIConfig.xml", "x/../../../AIConfig.xml", "/AIConfig.xml", "file:AIConfig.xml", "..\\..\\AIConfig.xml" };
		for (int i = 0; i < names.length; i++)
			assertTrue(names[i], manager.getConfigInfo("127.0.0.1:appframe", names[i]).startsWith("ERROR:"));
	}
}

package com.ai.appframe2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;

import org.dom4j.Element;
import org.junit.Test;

public class AIRootConfigTest {

	/** A named config file resolves on the class path; a wrong name gives null, which callers turn into their own error. */
	@Test
	public void resolvesConfigFilesByName() throws Exception {
		InputStream in = AIRootConfig.getConfigInfo("AIConfig.xml");
		assertNotNull(in);
		in.close();
		assertNull(AIRootConfig.getConfigInfo("no-such-config.xml"));
	}

	/** A registered server shows up, with its JMX urls, in the server list the monitor reads. */
	@Test
	public void registeredServerIsListed() throws Exception {
		// The server is looked up below by this whole string as its servername.
		JVM jvm = JVM.converStr2JVM("127.0.0.1:testapp");
		jvm.jmxRmiUrl = "rmi://127.0.0.1:1099/appframe_server";
		jvm.jmxHttpUrl = "http://127.0.0.1:8082/";
		AIRootConfig.getInstance().register(jvm);

		Element root = XmlUtil.parseXml(AIRootConfig.getServerInfo());
		Element found = null;
		// Other servers may be listed as well, so the loop searches by name instead of taking the
		// first element.
		for (Object o : root.elements("server"))
			if ("127.0.0.1:testapp".equals(((Element) o).attributeValue("servername")))
				found = (Element) o;
		assertNotNull(found);
		assertEquals("rmi://127.0.0.1:1099/appframe_server", found.attributeValue("rmiurl"));
		assertEquals("http://127.0.0.1:8082/", found.attributeValue("httpurl"));
	}
}

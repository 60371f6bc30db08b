/*
 * A singleton, built on first use, that reads AIRootConfig.xml from the class path. From it, it
 * takes this server's id, application name and JMX settings, and an ordered map of known servers
 * keyed by server name. A missing file, a parse failure or a missing element leaves the field
 * defaults in place. register adds or replaces an entry. fetchServerInfoOfString and getServerInfo
 * turn copies of the list into XML text or UTF-8 bytes. getConfigInfo is also the class path
 * lookup used for other config files.
 */
package com.ai.appframe2.common;

import com.ai.appframe2.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 根配置：按名字在类路径上找到各配置文件，并读取类路径上AIRootConfig.xml中本服务器的信息：
 * <pre>
 * &lt;AIRootConfig&gt;
 *   &lt;server name="唯一服务器标识" application="应用名"/&gt;
 *   &lt;jmx open="true|false" httpport="0" rmiurl="0" register="true|false" registerrate="秒"/&gt;
 *   &lt;servers&gt;&lt;server servername rmiurl httpurl/&gt;...&lt;/servers&gt;
 * &lt;/AIRootConfig&gt;
 * </pre>
 * 端口为0或rmiurl为0时由使用者取空闲端口；servers为已知的服务器列表，register()把服务器加入列表。
 */
public class AIRootConfig {
	private static transient Log log = LogFactory.getLog(AIRootConfig.class);

	public static final String ROOT_CONFIG_FILE = "AIRootConfig.xml";

	private static AIRootConfig s_instance = null;

	private String uniqueServerId;
	private String application = "appframe";
	private boolean openJmx = false;
	private int localJmxHttpPort = 0;
	private String localJmxRmiURL = "0";
	private boolean register = false;
	private int registerRate = 60;
	/** servername -> server元素 */
	private final Map servers = new LinkedHashMap();

	/**
	 * 取类路径上名为name的配置文件，找不到时返回null（由调用者给出自己的错误）
	 */
	public static InputStream getConfigInfo(String name) {
		// Gives null both when the file is absent, which only warns, and when the lookup throws,
		// which is logged as an error.
		try {
			InputStream in = Util.getResourceAsStream(AIRootConfig.class, name);
			if (in == null)
				log.warn("The config file " + name + " is not found on the class path.");
			return in;
		}
		catch (Exception ex) {
			log.error("Reading the config file " + name + " failed:" + ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * Synchronized, so the constructor's parsing runs only once, even when the first calls come in
	 * at the same time.
	 */
	public static synchronized AIRootConfig getInstance() {
		if (s_instance == null)
			s_instance = new AIRootConfig();
		return s_instance;
	}

	private AIRootConfig() {
		Element root = null;
		InputStream in = getConfigInfo(ROOT_CONFIG_FILE);
		if (in != null) {
			try {
				root = XmlUtil.parseXml(in);
				in.close();
			}
			catch (Exception ex) {
				log.error("Parsing " + ROOT_CONFIG_FILE + " failed:" + ex.getMessage(), ex);
			}
		}
		// With no parsable file, root stays null and every lookup below falls back to its default.
		Element server = root == null ? null : root.element("server");
		if (server != null) {
			uniqueServerId = server.attributeValue("name");
			if (server.attributeValue("application") != null)
				application = server.attributeValue("application");
		}
		// With no usable name, the id comes from the system property appframe.server.name, else
		// from the local IP, a colon and the application, such as "<local IP>:appframe" when no
		// application attribute is set.
		if (uniqueServerId == null || uniqueServerId.trim().length() == 0)
			uniqueServerId = System.getProperty("appframe.server.name", Util.getLocalIP() + ":" + application);
		Element jmx = root == null ? null : root.element("jmx");
		if (jmx != null) {
			// Only the value "true", in any case, turns a flag on; a missing or other value leaves
			// it false.
			openJmx = "true".equalsIgnoreCase(jmx.attributeValue("open"));
			// A non-numeric httpport or registerrate throws NumberFormatException out of the
			// constructor, so getInstance throws and s_instance stays null for the next call.
			localJmxHttpPort = Integer.parseInt(jmx.attributeValue("httpport", "0"));
			localJmxRmiURL = jmx.attributeValue("rmiurl", "0");
			register = "true".equalsIgnoreCase(jmx.attributeValue("register"));
			registerRate = Integer.parseInt(jmx.attributeValue("registerrate", "60"));
		}
		Element list = root == null ? null : root.element("servers");
		if (list != null) {
			for (Iterator it = list.elements("server").iterator(); it.hasNext();) {
				Element e = (Element) it.next();
				// Each entry is stored as a detached copy keyed by servername. With duplicate
				// names the last element wins, but the LinkedHashMap keeps the position of the
				// first one.
				servers.put(e.attributeValue("servername"), e.createCopy());
			}
		}
	}

	public String getUniqueServerId() {
		return uniqueServerId;
	}

	public String getApplication() {
		return application;
	}

	public boolean isOpenJmx() {
		return openJmx;
	}

	public int getLocalJmxHttpPort() {
		return localJmxHttpPort;
	}

	public String getLocalJmxRmiURL() {
		return localJmxRmiURL;
	}

	public boolean isRegister() {
		return register;
	}

	/**
	 * 注册的间隔（秒）
	 */
	public int getRegisterRate() {
		return registerRate;
	}

	/**
	 * 把服务器（名字及JMX地址）加入服务器列表，同名的替换
	 */
	public void register(JVM jvm) {
		// Only the JMX URLs that are not null become attributes of the new element.
		Element e = XmlUtil.createElement("server", "");
		e.addAttribute("servername", jvm.uuid);
		if (jvm.jmxRmiUrl != null)
			e.addAttribute("rmiurl", jvm.jmxRmiUrl);
		if (jvm.jmxHttpUrl != null)
			e.addAttribute("httpurl", jvm.jmxHttpUrl);
		// The servers map is guarded by its own monitor, both here and in fetchServerInfoOfString.
		synchronized (servers) {
			// Replacing an existing name keeps that server's place in the list order.
			servers.put(jvm.uuid, e);
		}
		log.info("Server registered:" + XmlUtil.formatElement(e));
	}

	/**
	 * 服务器列表：&lt;servers&gt;&lt;server servername rmiurl httpurl/&gt;...&lt;/servers&gt;
	 */
	public static String fetchServerInfoOfString() {
		AIRootConfig config = getInstance();
		Element root = XmlUtil.createElement("servers", "");
		synchronized (config.servers) {
			// Copies are added, so the stored elements are never moved under this temporary root.
			for (Iterator it = config.servers.values().iterator(); it.hasNext();)
				root.add(((Element) it.next()).createCopy());
		}
		return XmlUtil.formatElementWithXML(root);
	}

	public static InputStream getServerInfo() {
		// The text is encoded as UTF-8 whatever the platform default charset is.
		return new ByteArrayInputStream(fetchServerInfoOfString().getBytes(StandardCharsets.UTF_8));
	}
}

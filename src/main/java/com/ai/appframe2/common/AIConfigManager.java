/*
 * Loads the name/value pairs of the item elements in AIConfig.xml on the first lookup and answers
 * every later lookup from a static map. A missing or unreadable file is only logged. The empty or
 * partly filled map is still cached, so the file is not read again in this process.
 */
package com.ai.appframe2.common;

import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 读取类路径上AIConfig.xml中的配置项：&lt;AIConfig&gt;&lt;item name="..." value="..."/&gt;...&lt;/AIConfig&gt;
 */
public class AIConfigManager {
	private static transient Log log = LogFactory.getLog(AIConfigManager.class);

	public static final String CONFIG_FILE = "AIConfig.xml";

	private static Map items = null;

	private static synchronized Map getItems() {
		if (items == null) {
			Map map = new HashMap();
			try {
				InputStream in = Util.getResourceAsStream(AIConfigManager.class, CONFIG_FILE);
				if (in == null) {
					log.error(CONFIG_FILE + " is not found on the class path, no config item is set.");
				}
				else {
					try {
						// Only direct item children of the root are read. A later item with the
						// same name overwrites an earlier one, and an item without a name
						// attribute is stored under a null key.
						List list = XmlUtil.parseXml(in).elements("item");
						for (int i = 0; i < list.size(); i++) {
							Element e = (Element) list.get(i);
							map.put(e.attributeValue("name"), e.attributeValue("value"));
						}
					}
					finally {
						in.close();
					}
				}
			}
			catch (Exception ex) {
				log.error("Reading " + CONFIG_FILE + " failed:" + ex.getMessage(), ex);
			}
			// Assigned even after a failure, so lookups then return null instead of retrying the
			// read.
			items = map;
		}
		return items;
	}

	/**
	 * 取配置项的值，没有配置时返回null
	 */
	public static String getConfigItem(String name) {
		return (String) getItems().get(name);
	}
}

/*
 * Serves a single shared instance that loads "<moduleName>.properties" from the classpath root
 * once per module name and caches the PropertiesConfiguration in a static map. Later calls return
 * the cached object. The method is synchronized, so concurrent first calls for one module load it
 * only once.
 */
package com.ai.appframe2.web.action;

import java.util.HashMap;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesSingle {

	private static transient Log log = LogFactory
			.getLog(PropertiesSingle.class);

	private static HashMap propertiesHashMap = new HashMap();

	private static PropertiesSingle ps = new PropertiesSingle();

	private PropertiesSingle() {
	}

	/**
	 * singleton
	 * 
	 * @return the single instance
	 */
	public static PropertiesSingle getInstance() {
		return ps;
	}

	/**
	 * Loads and caches the properties file named after the module.
	 */
	public synchronized PropertiesConfiguration getPropertiesConfiguration(
			String moduleName)throws Exception {
		PropertiesConfiguration properties = null;
		
		String moduleFileName = moduleName.trim()
		+ ".properties";
		
		try {
			// The cache key is the untrimmed name while the file name is trimmed, so " a" and "a"
			// load the same file into two entries.
			if (!propertiesHashMap.containsKey(moduleName)) {
				properties = new PropertiesConfiguration();
				// The leading "/" makes the lookup absolute from the classpath root. A failed load
				// is logged and rethrown without being cached, so the next call tries again.
				properties.load(PropertiesSingle.class
						.getResourceAsStream(("/" + moduleFileName)));
				if (log.isDebugEnabled()) {
					log.debug("Load property file named "+moduleFileName+" successfully.");
				}
				propertiesHashMap.put(moduleName, properties);
			} else {
				properties = (PropertiesConfiguration) propertiesHashMap
						.get(moduleName);
			}
		} catch (Exception ex) {
			log.error("Failed to load property file named "+moduleFileName+" ：Cause 1: No this file. Cause 2: No this module.",ex);
			throw ex;
		}
		return properties;
	}

	/**
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args)throws Exception {
		PropertiesSingle.getInstance().getPropertiesConfiguration("asd");
	}
}

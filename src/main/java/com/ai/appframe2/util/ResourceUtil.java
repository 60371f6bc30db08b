/*
 * Looks up a classpath resource through Util.getResource, relative to this class, and loads it as
 * a commons-configuration PropertiesConfiguration; a missing file fails with a message that names
 * it.
 */
package com.ai.appframe2.util;

import com.ai.appframe2.common.Util;

import java.net.URL;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * 类路径上资源的读取
 */
public class ResourceUtil {

	/**
	 * 读取类路径上的属性文件，找不到时抛出异常
	 */
	public static PropertiesConfiguration loadPropertiesConfigurationFromClassPath(String fileName) throws Exception {
		URL url = Util.getResource(ResourceUtil.class, fileName);
		if (url == null)
			throw new Exception("The file " + fileName + " is not found on the class path.");
		return new PropertiesConfiguration(url);
	}
}

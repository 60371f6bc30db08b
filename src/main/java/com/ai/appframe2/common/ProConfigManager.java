/*
 * Loads a project-level XML configuration once, lazily, and hands out its top-level child elements
 * by tag name, either as dom4j elements or re-serialized as byte streams. Both lookups go through
 * initConfig, which fills the shared static root and flag. A reload call clears the flag so the
 * next lookup parses the file again. A null result means the project file has no entry, so callers
 * fall back on their own settings.
 */
package com.ai.appframe2.common;

import com.ai.appframe2.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class ProConfigManager {
    private static transient Log log = LogFactory.getLog(ProConfigManager.class);
    /**
     * Default name, replaced during initialisation when the ProjectConfigFile item is set and not
     * blank; getConfigFileName reports whichever name is current.
     */
    private static String CONFIG_FILE = "ProConfig.xml";
    private static Element root = null;
    /**
     * Volatile so the unlocked first check in initConfig sees the value written inside the lock.
     */
    private static volatile boolean isInitialed = false;

    // read the project config file once
    private static void initConfig() throws Exception {
        if (!isInitialed) {
            synchronized (ProConfigManager.class) {
                if (!isInitialed) {
                    // The flag is set after loading, so a failed read is not retried and root
                    // stays null until a reload.

                    // get config file name
                    try {
                        // Any failure reading this item is ignored and the default name kept.
                        String tmp = AIConfigManager.getConfigItem("ProjectConfigFile");
                        if (StringUtils.isNotBlank(tmp))
                            CONFIG_FILE = tmp;
                    } catch (Throwable e) {
                    }

                    // read ProConfig info
                    try {
                        root = XmlUtil.parseXml(AIRootConfig.getConfigInfo(CONFIG_FILE));
                    } catch (Throwable t) {
                        log.info("Did not get to the project configuration file:" + CONFIG_FILE + ",get info from their own files.");
                    }
                    isInitialed = true;
                }
            }
        }
    }

    public static InputStream getConfigKind(String kind) throws Exception {
        Element e = getConfigKindElement(kind);
        if (e == null) {
            log.info(CONFIG_FILE + " has no info for:" + kind);
            // 如果此工程没有设置，那么让它自己去找接着的设置。即不返回
            return null;
        }
        String xml = XmlUtil.formatElement(e);
        // getBytes uses the platform default charset.
        java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(xml.getBytes());
        return in;
    }

    public static Element getConfigKindElement(String kind) throws Exception {
        initConfig();
        if (root == null)
            return null;
        // dom4j gives the first direct child with this tag name, or null if there is none.
        return root.element(kind);
    }

    /**
     * 如果系统是刷新出来的，那么当配置文件被修改时，系统可以重新加载配置文件信息，而不用重新启动。
     */
    public static InputStream getConfigKindReload(String kind) throws Exception {
        // Clearing the flag makes initConfig parse the file again and replace root during this
        // call.
        isInitialed = false;
        return getConfigKind(kind);
    }

    public static String getConfigFileName() {
        return CONFIG_FILE;
    }
}

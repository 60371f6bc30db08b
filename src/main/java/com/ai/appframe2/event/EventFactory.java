/*
 * Registers event definition files by name in a static list. Each file is first loaded from
 * configuration and parsed as XML; a missing or unparsable file throws and is not recorded.
 */
package com.ai.appframe2.event;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 事件工厂：登记模块定义文件中 &lt;event id="..."/&gt; 所指的事件定义文件
 */
public class EventFactory {
    private static transient Log log = LogFactory.getLog(EventFactory.class);

    // 已登记的事件定义文件
    private static List m_modules = new ArrayList();

    public static synchronized void addModule(String fileName) throws Exception {
        InputStream in = AIRootConfig.getConfigInfo(fileName);
        if (in == null) {
            throw new Exception("Cannot load event file: " + fileName);
        }
        try {
            XmlUtil.parseXml(in);
        }
        finally {
            in.close();
        }
        // Nothing checks for duplicates, so a file added twice is listed twice.
        m_modules.add(fileName);
        log.info("Load event file:" + fileName + " successfully.");
    }
}

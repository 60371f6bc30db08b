/*
 * Parses a modules document and keeps one Module for each module child of the root, in document
 * order. Each Module records its file attribute and whether use is set. use counts as true only
 * when Boolean.valueOf accepts it, so a missing value, a blank value or any text other than true
 * in any letter case gives false.
 */
package com.ai.appframe2.module;

import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * 模块配置定义（module-config.xml 或 ProConfig.xml 的 modules 节点）：
 * &lt;modules&gt;&lt;module file="xxx.module" use="true"/&gt;...&lt;/modules&gt;
 */
public class ModuleConfigDefine {
    private List moduleList = new ArrayList();

    public ModuleConfigDefine(InputStream in) throws Exception {
        Element root = XmlUtil.parseXml(in);
        List l = root.elements("module");
        for (int i = 0; i < l.size(); i++) {
            moduleList.add(new Module((Element) l.get(i)));
        }
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes are seen here.
     */
    public List getModuleList() {
        return moduleList;
    }

    /**
     * This is an inner, non-static class, so each Module is tied to the enclosing instance that
     * created it.
     */
    public class Module {
        String moduleFile;
        boolean isUse;

        public Module(Element e) {
            moduleFile = e.attributeValue("file");
            String s = e.attributeValue("use");
            // The blank check trims, but valueOf receives the untrimmed string. So " true "
            // becomes false, while "TRUE" becomes true.
            if (s == null || s.trim().length() == 0) {
                isUse = false;
            }
            else {
                isUse = Boolean.valueOf(s).booleanValue();
            }
        }

        public String getModuleFile() {
            return moduleFile;
        }

        public boolean isUse() {
            return isUse;
        }
    }
}

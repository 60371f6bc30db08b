package com.ai.manager;

import org.dom4j.Element;

import com.ai.appframe2.util.XmlUtil;

/**
 * One item of ServerConfigList.xml: the servers it matches ("ip:application", either side may
 * be "*"), the config group folder they read their files from, and their JMX ports.
 */
public class ConfigItem {
    public String name;
    public String value;
    public int rmiport = -1;
    public int jmxhttpport = -1;

    public ConfigItem(Element e) {
        name = e.attributeValue("name");
        value = e.attributeValue("value");
        // A missing port stays -1; a non-numeric port throws NumberFormatException.
        if (e.attributeValue("rmiport") != null) rmiport = Integer.parseInt(e.attributeValue("rmiport").trim());
        if (e.attributeValue("jmxhttpport") != null) jmxhttpport = Integer.parseInt(e.attributeValue("jmxhttpport").trim());
    }

    public Element createElement() {
        Element e = XmlUtil.createElement("item", "");
        e.addAttribute("name", name);
        e.addAttribute("value", value);
        // -1 is written out too, so an item read without ports comes back with explicit "-1"
        // attributes.
        e.addAttribute("rmiport", String.valueOf(rmiport));
        e.addAttribute("jmxhttpport", String.valueOf(jmxhttpport));
        return e;
    }
}

/*
 * Holds one module's definition: its id, name, HTML directory, Java package, the initializer
 * classes to run, and the ids of the services and events it brings in. The stream constructor
 * parses a module XML file with dom4j and keeps only the service and event entries that are not
 * switched off. createElement writes the same shape back out, and toString formats that as text.
 * The inner PropertyDefine and InitialClass objects mirror the property and initial child
 * elements, and ModuleFactory reads their package-visible fields to create and configure
 * initializers. The other constructor starts every list empty and both path strings blank, for
 * building a definition in code.
 */
package com.ai.appframe2.module;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * @Description: 模块定义处理类。 <br>
 * 在模块定义文件中,进行有效的服务、事件、业务组件的定义
 */
public class ModuleDefine {
    private String id;

    private String name;

    private String htmlDir;

    private String javaPackage;

    /**
     * InitialClass objects, in the order their initial elements appear in the source file.
     */
    private List initialClass;

    /**
     * Service ids kept as plain values, not elements; createElement and ModuleFactory call
     * toString on each one.
     */
    private List serviceList;

    /**
     * Event ids kept the same way as service ids, filtered by the same use rule.
     */
    private List eventList;

    /**
     * @Description: 测试模块定义
     */
    public static void main(String[] args) throws Exception {
        // Reads the configuration resource named queues.module and prints it re-serialized as XML,
        // a quick check that parsing and createElement agree.
        InputStream in = AIRootConfig.getConfigInfo("queues.module");

        ModuleDefine define = new ModuleDefine(in);

        StringWriter writer = new StringWriter();
        XmlUtil.writerXml(writer, define.createElement());
        System.out.println(writer.toString());
    }

    public ModuleDefine(String id, String name) {
        this.id = id;
        this.name = name;
        this.htmlDir = "";
        this.javaPackage = "";
        this.initialClass = new ArrayList();
        this.serviceList = new ArrayList();
        this.eventList = new ArrayList();
    }

    public ModuleDefine(InputStream in) throws Exception {
        // Root attributes that are missing leave these fields null, unlike the (id, name)
        // constructor, which sets empty strings.
        Element root = XmlUtil.parseXml(in);
        id = root.attributeValue("id");
        name = root.attributeValue("name");
        htmlDir = root.attributeValue("html-dir");
        javaPackage = root.attributeValue("java-package");

        List l = root.elements("initial");
        initialClass = new ArrayList();// 模块加载初始化类的定义
        for (int i = 0; i < l.size(); i++) {
            initialClass.add(new InitialClass((Element) l.get(i)));
        }

        l = root.elements("service");
        serviceList = new ArrayList();// 这个模块将包含的服务
        for (int i = 0; i < l.size(); i++) {
            Element tmp = (Element) l.get(i);
            // An entry is kept unless its use attribute equals false in any letter case:
            // use="FALSE" drops it, while a missing use or use="no" keeps it. Only the id
            // attribute is stored.
            if (tmp.attributeValue("use") == null
                    || !"false".equalsIgnoreCase(tmp.attributeValue("use"))) {// 服务处于可用状态
                serviceList.add(tmp.attributeValue("id"));
            }
        }

        l = root.elements("event");
        eventList = new ArrayList();// 这个模块将包含的事件
        for (int i = 0; i < l.size(); i++) {
            Element tmp = (Element) l.get(i);
            // Same keep-unless-false rule as for services.
            if (tmp.attributeValue("use") == null
                    || !"false".equalsIgnoreCase(tmp.attributeValue("use"))) {// 事件处于可用状态
                eventList.add(tmp.attributeValue("id"));
            }
        }
    }

    public Element createElement() {
        // The use attribute is not written back, because disabled entries were already dropped
        // while parsing; the output lists only enabled ids.
        Element e = XmlUtil.createElement("module", "");
        // With dom4j, a null value here, such as an attribute that was absent from the parsed
        // file, leaves the attribute out rather than writing an empty one.
        e.addAttribute("id", id);
        e.addAttribute("name", name);
        e.addAttribute("html-dir", htmlDir);
        e.addAttribute("java-package", javaPackage);

        // Children are written in a fixed order, initial, then service, then event, whatever order
        // the source file used.
        for (int i = 0; i < initialClass.size(); i++) {
            e.add(((InitialClass) initialClass.get(i)).createElement());
        }

        for (int i = 0; i < serviceList.size(); i++) {
            Element tmpElement = XmlUtil.createElement("service", "");
            tmpElement.addAttribute("id", serviceList.get(i).toString());
            e.add(tmpElement);
        }

        for (int i = 0; i < eventList.size(); i++) {
            Element tmpElement = XmlUtil.createElement("event", "");
            tmpElement.addAttribute("id", eventList.get(i).toString());
            e.add(tmpElement);
        }
        return e;
    }

    public String toString() {
        return XmlUtil.formatElement(createElement());
    }

    public List getEventList() {
        return eventList;
    }

    public String getHtmlDir() {
        return htmlDir;
    }

    public String getId() {
        return id;
    }

    public List getInitialClass() {
        return initialClass;
    }

    public String getJavaPackage() {
        return javaPackage;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so a caller that adds or removes ids changes what createElement
     * emits.
     */
    public List getServiceList() {
        return serviceList;
    }

    /**
     * @param serviceList
     *            要设置的 serviceList。
     */
    public void setServiceList(List serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * @param name
     *            要设置的 name。
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param javaPackage
     *            要设置的 javaPackage。
     */
    public void setJavaPackage(String javaPackage) {
        this.javaPackage = javaPackage;
    }

    /**
     * @param aInitialClass
     *            要设置的 initialClass。
     */
    public void setInitialClass(List aInitialClass) {
        initialClass = aInitialClass;
    }

    /**
     * @param id
     *            要设置的 id。
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param htmlDir
     *            要设置的 htmlDir。
     */
    public void setHtmlDir(String htmlDir) {
        this.htmlDir = htmlDir;
    }

    /**
     * @param eventList
     *            要设置的 eventList。
     */
    public void setEventList(List eventList) {
        this.eventList = eventList;
    }

    /**
     * One name/value pair for an initializer; ModuleFactory turns the name into a setter call and
     * converts the value to that setter's parameter type. The class is not static, so it can only
     * be created through a ModuleDefine instance.
     */
    public class PropertyDefine {
        protected String name;

        protected String dataType;

        protected String value;

        protected String ref;

        public PropertyDefine() {
        }

        /**
         * datatype and ref are read and written back here, but ModuleFactory uses only name and
         * value.
         */
        public PropertyDefine(Element e) {
            name = e.attributeValue("name");
            dataType = e.attributeValue("datatype");
            value = e.attributeValue("value");
            ref = e.attributeValue("ref");
        }

        public Element createElement() {
            Element e = XmlUtil.createElement("property", "");
            e.addAttribute("name", name);
            e.addAttribute("datatype", dataType);
            e.addAttribute("value", value);
            e.addAttribute("ref", ref);
            return e;
        }

        public String toString() {
            return XmlUtil.formatElement(createElement());
        }

        /**
         * @return Returns the dataType.
         */
        public String getDataType() {
            return dataType;
        }

        /**
         * @return Returns the name.
         */
        public String getName() {
            return name;
        }

        /**
         * @return Returns the ref.
         */
        public String getRef() {
            return ref;
        }

        /**
         * @return Returns the value.
         */
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setRef(String ref) {
            this.ref = ref;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

    }

    // ModuleInitial 定义

    public class InitialClass {
        /**
         * Fully qualified class name taken from the name attribute; ModuleFactory loads it with
         * Class.forName and casts the instance to ModuleInitial.
         */
        String className;

        List properties = new ArrayList();

        /**
         * First configdata child, or null when there is none; ModuleFactory passes it whole to the
         * initializer's setConfigData.
         */
        Element configData;

        public InitialClass() {
        }

        public InitialClass(Element e) {
            className = e.attributeValue("name");
            List l = e.elements("property");
            for (int i = 0; i < l.size(); i++) {
                properties.add(new PropertyDefine((Element) l.get(i)));
            }
            // element returns only the first configdata child, so any later ones are ignored.
            configData = e.element("configdata");
        }

        public Element createElement() {
            Element e = XmlUtil.createElement("initial", "");
            e.addAttribute("name", className);
            for (int i = 0; i < properties.size(); i++) {
                e.add(((PropertyDefine) properties.get(i)).createElement());
            }
            if (configData != null) {
                try {
                    // Adds a re-parsed copy instead of configData itself, because configData still
                    // belongs to the parsed source tree and dom4j rejects adding a node that
                    // already has a parent.
                    e.add(XmlUtil.parseXmlOfString(XmlUtil
                            .formatElementWithXML(configData)));
                }
                catch (Exception ex) {
                    // createElement declares no checked exceptions, so a formatting or parse
                    // failure is rethrown unchecked.
                    throw new RuntimeException(ex);
                }
            }
            return e;
        }
    }
}

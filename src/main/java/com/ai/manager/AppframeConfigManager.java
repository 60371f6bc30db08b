/*
 * Loads the server configuration list from the classpath into a static map of ConfigItem entries
 * and registers this object as a JMX MBean. Remote servers then ask it for their configuration
 * text through getConfigInfo. getConfigItem resolves the caller to the most specific ConfigItem.
 * From that item's ports a JMX module document is built, or its group path is walked to find the
 * requested file on the classpath. createElement serializes the same map for toString,
 * save2ConfigFile and getConfigFileContent. Failures come back as strings starting with "ERROR:"
 * rather than as exceptions.
 */
package com.ai.manager;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.JVM;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanHelper;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class AppframeConfigManager extends AIMBeanBase {
    private static transient Log log = LogFactory.getLog(AppframeConfigManager.class);

    public static final String S_SERVER_CONFIG_LIST = "ServerConfigList.xml";

    // 默认的配置项名称
    public static String defaultServerName = "default";

    /**
     * Group returned by getConfigGroup when no ConfigItem matches the calling JVM.
     */
    public static String defaultGroupId = "";
    //配置对象
    private static Map serverConfigList = new TreeMap();

    /**
     * Main.
     *
     * @param args 参数
     */
    public static void main(String[] args) throws Exception {
        // Constructing the object is the whole program: it loads the list and registers the MBean.
        new AppframeConfigManager();
    }

    /**
     * 构造函数
     */
    public AppframeConfigManager() throws Exception {
        AIRootConfig.getInstance();
        // The list is parsed and loaded before registration, so if loading throws, the MBean is
        // never registered.
        InputStream in = getResourceAsStream(AppframeConfigManager.class, S_SERVER_CONFIG_LIST);
        Element e = XmlUtil.parseXml(in);
        initial(e);
        MBeanManager.registerMBean("Appframe:name=ServerConfigList", this);
    }

    /**
     * 初始化
     */
    public void initial(Element e) {
        // Each item element becomes a ConfigItem. A later item whose lowercased name repeats an
        // earlier one replaces it. The map is never cleared, so repeated calls add to what is
        // already loaded.
        List list = e.elements("item");
        for (int i = 0; i < list.size(); i++) {
            ConfigItem item = new ConfigItem((Element) list.get(i));
            serverConfigList.put(item.name.toLowerCase(), item);
        }
    }

    /**
     * 从当前的ClassLoader中获得资源的输入流
     *
     * @param aClass Class
     * @param fileName File name
     * @return InputStream
     */
    public static InputStream getResourceAsStream(Class aClass, String fileName) {
        // The thread context class loader is tried first, then the loader of the given class. The
        // result is null when neither finds the file.
        InputStream result = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        if (result == null) {
            result = aClass.getClassLoader().getResourceAsStream(fileName);
        }

        return result;
    }

    /**
     * 从当前的ClassLoader中获得资源的URL
     *
     * @param aClass Class
     * @param fileName File name
     * @return URL
     */
    public static URL getResource(Class aClass, String fileName) {
        // Same lookup order as getResourceAsStream; save2ConfigFile and getConfigFileUrl use it to
        // locate the list file.
        URL result = Thread.currentThread().getContextClassLoader().getResource(fileName);
        if (result == null) {
            result = aClass.getClassLoader().getResource(fileName);
        }

        return result;
    }

    public Element createElement() {
        Element e = XmlUtil.createElement("ServerConfig", "");
        // The default name is written under the attribute name "defaulitem", exactly as spelled
        // here.
        e.addAttribute("defaulitem", defaultServerName);

        Iterator it = serverConfigList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ConfigItem item = (ConfigItem) entry.getValue();
            e.add(item.createElement());
        }
        return e;
    }

    /**
     * Pretty-prints the same element that save2ConfigFile writes.
     */
    public String toString() {
        return XmlUtil.formatElement(createElement());
    }

    public static JVM[] loadAppframeServerInfo() throws Exception {
        // Server list from the remote data store, shared by getAppServerNames and
        // checkServerStatus.
        return SessionManager.getRemoteDataStore().getAppframeServerInfo();
    }

    /**
     * 得到服务器信息
     *
     * @return String 返回服务信息
     */
    public String getServerInfo() throws Exception {
        return AIRootConfig.fetchServerInfoOfString();
    }

    /**
     * 得到配置信息
     *
     * @return String 返回配置信息
     */
    public String getConfigInfo(String serverName, String configFileName) throws Exception {


        JVM clientJVM = JVM.converStr2JVM(serverName);
        log.info("Read configuration information request: [" + serverName + ":" + configFileName + "]");
        String fileName = null;
        String result = "";
        // The name "jmx.module", in any case, is never read from a file. It is generated from the
        // matched item's RMI and JMX HTTP ports.
        if (configFileName.equalsIgnoreCase("jmx.module")) {
            String clientIp = clientJVM.ip;
            ConfigItem item = getConfigItem(clientJVM);
            result = getAppserverJMXConfigInfo(clientIp, serverName, item.rmiport, item.jmxhttpport);

        } else {
            try {
                String groupName = this.getConfigGroup(clientJVM);
                // A group of "/" or a blank group cannot form a search path, so it yields an error
                // string.
                if (groupName.trim().equalsIgnoreCase("/") || groupName.trim().length() == 0) {
                    result = "ERROR:ServerConfigList-FileReadError " + AppframeLocaleFactory.getResource("com.ai.manager.AppframeConfigManager.config_folder") + groupName + " " + serverName + " path = " + groupName;
                } else if (!isRelativeResourceName(configFileName)) {
                    result = "ERROR:ServerConfigList-FileReadError " + AppframeLocaleFactory.getResource("com.ai.manager.AppframeConfigManager.no_configfile") + configFileName + " of " + serverName + " path = " + groupName;
                } else {
                    // Directories are searched from deepest to shallowest. If the split gives a, b
                    // and c for file x.xml, the search tries a/b/c/x.xml, then a/b/x.xml, then
                    // a/x.xml, and the first one found wins.
                    String[] dirs = StringUtils.split(groupName, '/');
                    StringBuffer buffer = new StringBuffer();
                    for (int i = dirs.length - 1; i >= 0; i--) {
                        // The buffer is reset on each pass so every candidate path is built from
                        // scratch.
                        buffer.setLength(0);
                        for (int j = 0; j <= i; j++) {
                            if (j > 0) buffer.append("/");
                            buffer.append(dirs[j]);
                        }
                        buffer.append("/").append(configFileName);
                        String tmpFileName = buffer.toString();
                        // This lookup only checks that the file exists; the file is read again
                        // below by name through getResourceAsStream.
                        URL url = Util.getResource(AppframeConfigManager.class, tmpFileName);
                        if (url != null) {
                            fileName = tmpFileName;
                            log.info("Get successfully the configuration file" + configFileName + " of " + serverName + " path = " + url.getPath());
                            break;
                        }
                    }
                    if (fileName == null) {
                        result = "ERROR:ServerConfigList-FileReadError " + AppframeLocaleFactory.getResource("com.ai.manager.AppframeConfigManager.no_configfile") + configFileName + " of " + serverName + " path = " + groupName;
                    } else {
                        // 读取数据
                        InputStream in = getResourceAsStream(AppframeConfigManager.class, fileName);
                        // No charset is given, so the platform default decodes the file. Lines are
                        // rejoined with "\n", which normalizes line endings and always adds a
                        // trailing newline.
                        InputStreamReader inputStreamReader = new InputStreamReader(in);
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        StringBuffer fileBuffer = new StringBuffer();
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                fileBuffer.append(line).append("\n");
                            }
                        } finally {
                            // Closing in finally releases the stream even when a read fails part
                            // way.
                            reader.close();
                        }
                        result = fileBuffer.toString();
                    }
                }
            } catch (Exception ex) {
                // Any exception from the group lookup or the read becomes an error string and is
                // not propagated to the JMX caller.
                result = "ERROR:ServerConfigList-FileReadError " + AppframeLocaleFactory.getResource("com.ai.manager.AppframeConfigManager.get_file_err") + configFileName + " of " + serverName + " path = " + configFileName + " " + ex.getMessage();
            }
        }

        // Errors are found by their "ERROR:" prefix and logged at error level. File content is
        // logged only at debug level.
        if (result.startsWith("ERROR:"))
            log.error(result);
        else if (log.isDebugEnabled()) log.debug(result);
        return result;
    }

    /**
     * Returns true only for non-blank names with no leading slash, no colon and no ".." segment.
     * For example "conf/a.xml" passes, while "/a.xml", "c:/a.xml" and "conf/../a.xml" fail.
     */
    private static boolean isRelativeResourceName(String name) {
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        // Backslashes are treated as separators only for this check; the caller still uses the
        // name as given.
        String normalized = name.replace('\\', '/');
        if (normalized.startsWith("/") || normalized.indexOf(':') >= 0) {
            return false;
        }
        // The limit of -1 keeps trailing empty segments, and trimming each part means " .. " is
        // refused as well.
        String[] parts = normalized.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    public String getAppserverJMXConfigInfo(String clientIp, String serverName, int rmiport, int jmxHttpPort) {
        serverName = serverName.substring(clientIp.length() + 1).replace(':', '_');
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"GB2312\"?> \n");
        buffer.append("<module name=\"jmx manager\">\n");
        buffer.append("   <initial name=\"com.ai.appframe2.jmx.MBeanManager\">\n");
        // The HTTP port is written as passed, even when it is negative.
        buffer.append("       <property name=\"htmlAdaptorPort\" datatype=\"String\" value=\"").append(jmxHttpPort).append("\"/>\n");
        // 获得rmi的url
        String tmpRmiUrl = "";
        if (rmiport >= 0 && clientIp != null && clientIp.trim().length() > 0) {
            tmpRmiUrl = "rmi://" + clientIp + ":" + rmiport + "/appframe_server";
        }
        String htmlUrl = "";
        if (jmxHttpPort >= 0 && clientIp != null && clientIp.trim().length() > 0) {
            htmlUrl = "http://" + clientIp + ":" + jmxHttpPort + "/";
        }

        buffer.append("       <property name=\"rmiUrl\" datatype=\"String\" value=\"").append(tmpRmiUrl).append("\"/>\n");

        buffer.append("   </initial>\n");
        buffer.append("</module>\n");

        return buffer.toString();
    }

    /**
     * 获得当前服务程序对应的配置文件的groupId
     *
     * @param clientJVM 客户端 JVM
     * @return String 对应的group
     */
    public String getConfigGroup(JVM clientJVM) {
        // Returns the matched item's value as the group path.
        ConfigItem configItem = getConfigItem(clientJVM);
        if (configItem == null) {
            return defaultGroupId;
        }
        return configItem.value;
    }

    /**
     * 获得配置项目
     *
     * @param clientJVM 客户端 JVM
     * @return ConfigItem
     */
    public ConfigItem getConfigItem(JVM clientJVM) {
        String ipAndApplicationKey = (clientJVM.ip + ":" + clientJVM.application).toLowerCase();
        String anyIpApplicationKey = ("*:" + clientJVM.application).toLowerCase();
        String ipAnyApplicationKey = (clientJVM.ip + ":*").toLowerCase();
        String anyKey = "*:*";
        ConfigItem result;
        // 下面按照从精确到泛性得到配置属性，优先级最高的是ip、application都相同的配置项
        result = (ConfigItem) serverConfigList.get(ipAndApplicationKey);
        if (result != null) return result;
        // 优先级次高的是application相同、而ip为*的配置项
        result = (ConfigItem) serverConfigList.get(anyIpApplicationKey);
        if (result != null) return result;
        // 优先级排第三的是ip相同、而application为*的配置项
        result = (ConfigItem) serverConfigList.get(ipAnyApplicationKey);
        if (result != null) return result;
        // 优先级排第四的是ip为*、application为*的配置项
        result = (ConfigItem) serverConfigList.get(anyKey);
        if (result != null) return result;
        return null;
    }

    /**
     * Writes the in-memory list back over the classpath copy of the list. If there is none, it
     * writes a file of that name relative to the working directory.
     */
    public String save2ConfigFile() {
        // 得到配置文件名称ServerConfigList.xml的路径
        URL configFileURL = null;
        String tmpFileName = "";
        try {
            configFileURL = AppframeConfigManager.getResource(AppframeConfigManager.class, S_SERVER_CONFIG_LIST);
            FileWriter writer = null;
            if (configFileURL == null) {
                writer = new FileWriter(S_SERVER_CONFIG_LIST, StandardCharsets.UTF_8);
                tmpFileName = S_SERVER_CONFIG_LIST;
            } else {
                // "+" is escaped before URL decoding so a literal plus in the path is not turned
                // into a space, while escapes such as %20 become real characters.
                writer = new FileWriter(URLDecoder.decode(configFileURL.getFile().replace("+", "%2B"), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                tmpFileName = configFileURL.getFile();
            }
            XmlUtil.writerXml(writer, createElement());
            writer.close();
        } catch (Exception ex) {
            // The reported name is the still-encoded URL path when a URL was found.
            String errorFileName = configFileURL == null ? S_SERVER_CONFIG_LIST : configFileURL.getFile();
            log.error("ERROR:ServerConfigList-Save2ConfigFile file：" + errorFileName + ex.getMessage(), ex);
            return "ERROR:ServerConfigList-Save2ConfigFile file：" + errorFileName;
        }
        // The success text comes from a locale resource filled in with the file name written.
        return AppframeLocaleFactory.getResource("com.ai.manager.AppframeConfigManager.save_ok", new Object[]{tmpFileName});
    }

    public String getConfigFileContent() {
        try {
            StringWriter writer = new StringWriter();
            XmlUtil.writerXml(writer, createElement());
            writer.close();
            // Wraps the XML in a TEXTAREA so it shows as text in an HTML view.
            return "<TEXTAREA rows=\"50\" cols=\"100\">" + writer.getBuffer().toString() + "</TEXTAREA>";
        } catch (Exception ex) {
            return AppframeLocaleFactory.getResource("com.ai.manager.AppframeConfigManager.get_configinfo_err") + ex.getMessage();
        }
    }

    public String getAppServerNames() throws Exception {
        StringBuffer buffer = new StringBuffer();
        JVM[] servers = loadAppframeServerInfo();
        for (int i = 0; i < servers.length; i++) {
            // Produces one line per server, holding its uuid and whichever JMX URLs are set,
            // between 【 and 】.
            buffer.append("【" + servers[i].uuid);
            if (servers[i].jmxRmiUrl != null) {
                buffer.append("  " + servers[i].jmxRmiUrl);
            }
            if (servers[i].jmxHttpUrl != null) {
                buffer.append("  " + servers[i].jmxHttpUrl);
            }
            buffer.append("】\n");
        }
        return buffer.toString();
    }

    public static String checkServerStatus() throws Exception {
        StringBuffer buffer = new StringBuffer();
        // 加载所有服务器信息，逐个尝试连接其JMX
        JVM[] servers = loadAppframeServerInfo();
        for (int i = 0; i < servers.length; i++) {
            boolean isRunning = true;
            try {
                // A server counts as running only if a remote MBean server connection to its JMX
                // RMI URL succeeds. Any Throwable marks it as stopped, and the loop goes on to the
                // next server.
                MBeanHelper.getRemoteMBeanServer(servers[i].jmxRmiUrl);
            } catch (Throwable e) {
                isRunning = false;
            }

            buffer.append(servers[i].serverName).append(" running status：").append(isRunning).append("\n");
        }
        log.info("Server Status Check End!");
        return "<TEXTAREA rows=\"50\" cols=\"100\">" + buffer.toString() + "</TEXTAREA>";
    }

    /**
     * Describes two read-only attributes, whose names match getConfigFileUrl and
     * getAppServerNames, and three operations: getConfigInfo, getConfigFileContent and
     * checkServerStatus.
     */
    protected void buildDynamicMBeanInfo() {
        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[]{
                new MBeanAttributeInfo("configFileUrl", "java.lang.String", "Get ConfigFile URL", true, false, false),
                new MBeanAttributeInfo("appServerNames", "java.lang.String", "ServerList", true, false, false)
        };
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[]{
                new MBeanOperationInfo(
                        "getConfigInfo",
                        "Get Server Config Info",
                        new MBeanParameterInfo[]{
                                new MBeanParameterInfo("serverName", "java.lang.String", "ServerName"),
                                new MBeanParameterInfo("configFileName", "java.lang.String", "ConfigFile")
                        },
                        "String",
                        MBeanOperationInfo.ACTION
                ),
                new MBeanOperationInfo("getConfigFileContent",
                        "Get Config File",
                        null,
                        "String",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo("checkServerStatus", "Check Server Status", null, "String", MBeanOperationInfo.ACTION)
        };
        // Stores the description in the inherited dMBeanInfo field.
        dMBeanInfo = new MBeanInfo(this.getClass().getName(), "AppframeConfigManager",
                dAttributes, null, dOperations, null);
    }

    /**
     * Returns an empty string when the list is not on the classpath. Otherwise it returns the
     * URL's file part without decoding.
     */
    public String getConfigFileUrl() {
        URL url = getResource(AppframeConfigManager.class, S_SERVER_CONFIG_LIST);
        if (url == null) return "";
        return url.getFile();
    }
}

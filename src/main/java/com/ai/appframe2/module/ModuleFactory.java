/*
 * Loads every enabled module at startup and keeps the results in a shared cache map keyed by
 * module file. initail reads the module list from ProConfigManager or a fallback XML file, calls
 * loadModule for each module marked in use, and then builds a prefix table that maps request paths
 * to module ids. loadModule registers a module's services and events with their factories, creates
 * its initializer classes, configures them through reflection and runs them, and only then records
 * the module. getModuleIdByURL reads the table that initail builds, so initail has to run first.
 */
package com.ai.appframe2.module;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ProConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.event.EventFactory;
import com.ai.appframe2.service.ServiceFactory;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * @Description: 模块初始化的定义 <br>
 */
public class ModuleFactory {
    private transient static Log log = LogFactory
            .getLog(ModuleFactory.class);

    // 模块初始化定义文件的的路径
    private static String S_MODULE_CONFG = "module-config.xml";

    private static String MODULE_ITEM = "modules";

    // 初始化标识
    private static boolean S_isInitial = false;

    // 存放已经加载的模块信息
    private static Map m_modules = SessionManager.getCacheManager().getMap(
            "com.ai.appframe2.modulelsit");

    /**
     * Pairs of {path prefix, module id}, built once by initail and scanned in order by
     * getModuleIdByURL.
     */
    private static String[][] moduleRelates;

    /**
     * 解析模块定义文件 <br>
     * 首先从流配置中读取，如果没有取到，从配置文件中读取。加载完成后，建立业务路径、页面路径与模块标识的映射关系。
     */
    public synchronized static void initail() {
        if (S_isInitial) {
            return;
        }

        // The flag is set before any loading starts, so a call made after a failed run returns at
        // once instead of retrying.
        S_isInitial = true;

        InputStream in = null;

        try {
            in = ProConfigManager.getConfigKind(MODULE_ITEM);
        }
        catch (Throwable t) {
            in = null;
            log.error(t.getMessage());
        }

        // A failure of the primary source, including errors as well as exceptions, is only logged,
        // and the file named by S_MODULE_CONFG is used instead.
        if (in == null) {
            in = AIRootConfig.getConfigInfo(S_MODULE_CONFG);
        }

        try {
            ModuleConfigDefine module = new ModuleConfigDefine(in);
            List l = module.getModuleList();

            for (int i = 0; i < l.size(); i++) {
                ModuleConfigDefine.Module m = (ModuleConfigDefine.Module) l
                        .get(i);
                String moduleFile = m.getModuleFile();
                // 判断模块是否使用
                boolean isUse = m.isUse();
                // A module whose entry is not in use is skipped entirely, so it never reaches
                // m_modules or the prefix table.
                if (isUse) {
                    loadModule(moduleFile);
                }
            }

            // Reads back from m_modules, so a module whose loadModule failed gets no rows in the
            // table.
            ModuleDefine[] defines = getModuleDefines();
            // Sized from the loaded modules it is filled from: with 3 loaded modules there are 6
            // rows.
            moduleRelates = new String[defines.length * 2][2]; // 两两映射关系
            for (int i = 0; i < defines.length; i++) {
                // Even rows map "/business/" plus the Java package to the id; odd rows map the
                // HTML directory to the id. For id CRM, package crm and html-dir /crm/web, the
                // rows are {"/business/crm", "CRM"} and {"/crm/web", "CRM"}.
                moduleRelates[i * 2][0] = new StringBuilder()
                        .append("/business/").append(
                                defines[i].getJavaPackage()).toString();
                moduleRelates[i * 2][1] = defines[i].getId();

                moduleRelates[i * 2 + 1][0] = defines[i].getHtmlDir();
                moduleRelates[i * 2 + 1][1] = defines[i].getId();
            }
        }
        catch (Exception ex1) {
            // Only failures outside loadModule end up here, such as an unreadable module list,
            // because loadModule catches its own exceptions.
            throw new RuntimeException(ex1);
        }
    }

    /**
     * The order is services, then events, then initializers, then the cache entry. Every Exception
     * is caught and logged inside, so none reaches the caller despite the throws clause.
     */
    public static void loadModule(String moduleFile) throws Exception {
        try {
            ModuleDefine define = new ModuleDefine(AIRootConfig
                    .getConfigInfo(moduleFile));

            // 注册服务的定义文件
            List l = define.getServiceList();
            for (int i = 0; i < l.size(); i++) {
                // A failed service registration is logged and skipped; the rest of the module
                // still loads. Events are handled the same way below.
                try {
                    ServiceFactory.addModule(l.get(i).toString());
                }
                catch (Exception ex) {
                    log.error(new StringBuilder()
                                    .append(
                                            "ERROR:Initialization module file ")
                                    .append(moduleFile).append(
                                            " in the service module ").append(
                                            l.get(i).toString()).append(
                                            " error:").toString(), ex);
                }
            }

            // 注册事件的定义文件
            l = define.getEventList();
            for (int i = 0; i < l.size(); i++) {
                try {
                    EventFactory.addModule(l.get(i).toString());
                }
                catch (Exception ex) {
                    log.error(new StringBuilder().append(
                            "ERROR:Initialization module file ")
                            .append(moduleFile).append(" in the event module ")
                            .append(l.get(i).toString()).append(" error:")
                            .toString(), ex);
                }
            }

            // 执行初始化的工作
            List tmpInitialList = define.getInitialClass();
            for (int i = 0; i < tmpInitialList.size(); i++) {
                ModuleDefine.InitialClass initialClass = (ModuleDefine.InitialClass) tmpInitialList
                        .get(i);
                // Each initializer gets its properties, then its config data, then initial(). An
                // exception from any of these stops the module, and the module is then not cached.
                ModuleInitial obj = (ModuleInitial) Class.forName(
                        initialClass.className).newInstance();
                setProperties(obj, (ModuleDefine.PropertyDefine[]) initialClass.properties
                        .toArray(new ModuleDefine.PropertyDefine[0]));
                if (initialClass.configData != null) {
                    setConfigData(obj, initialClass.configData);
                }
                obj.initial();
            }
            // Recorded only after all initializers have run. The key is the module file, not the
            // module id.
            m_modules.put(moduleFile, define);

            if (log.isInfoEnabled()) {
                log.info(new StringBuilder().append("Initialize the module: [")
                        .append(moduleFile).append("] success").toString());
            }
        }
        catch (Exception e) {
            log.error(new StringBuilder().append(
                    "ERROR:ModuleInitial Initialize the module:").append(
                    moduleFile).append(" error:").toString(), e);
        }
    }

    /**
     * 获取已经初始化的所有模块定义
     */
    public static ModuleDefine[] getModuleDefines() {
        // A snapshot in the map's iteration order; the first-match rule in getModuleIdByURL
        // follows this order.
        return (ModuleDefine[]) m_modules.values().toArray(new ModuleDefine[0]);
    }

    /**
     * 获取已经初始化的模块定义
     */
    public static ModuleDefine[] getModuleDefines(String moduleId) {
        // The map holds single ModuleDefine values keyed by file, so definitions are matched by
        // module id; a miss returns null.
        ModuleDefine[] defines = getModuleDefines();
        List result = new ArrayList();
        for (int i = 0; i < defines.length; i++) {
            if (moduleId != null && moduleId.equals(defines[i].getId())) {
                result.add(defines[i]);
            }
        }
        return result.isEmpty() ? null : (ModuleDefine[]) result.toArray(new ModuleDefine[0]);
    }

    /**
     * Returns the id of the first row whose prefix starts the url, or an empty string. With the
     * rows above, "/business/crm/OrderAction" yields CRM. Rows with a null prefix, which come from
     * a module without html-dir, are skipped. When two prefixes both match, the earlier row wins
     * even if the other prefix is longer.
     */
    public static String getModuleIdByURL(String url) {
        for (int i = 0; i < moduleRelates.length; i++) {
            if (moduleRelates[i][0] != null
                    && url.startsWith(moduleRelates[i][0])) {
                return moduleRelates[i][1];
            }
        }
        return "";
    }

    /**
     * 通过反射机制调用对象的setConfigData
     */
    protected static void setConfigData(Object result, Element e)
            throws Exception {
        // Looks up a public setConfigData(Element). If the initializer has none,
        // NoSuchMethodException ends that module's loading in loadModule.
        Method m = result.getClass().getMethod("setConfigData",
                new Class[] { Element.class });
        m.invoke(result, new Object[] { e });
    }

    /**
     * 通过反射机制调用对象的setXXX
     */
    protected static void setProperties(Object result,
            ModuleDefine.PropertyDefine[] properties) throws Exception {
        for (int i = 0; i < properties.length; i++) {
            // The property name maxSize becomes setMaxSize; only the first letter is upper-cased.
            String methodName = properties[i].getName();
            methodName = new StringBuilder().append(
                    methodName.substring(0, 1).toUpperCase()).append(
                    methodName.substring(1)).toString();
            methodName = new StringBuilder().append("set").append(methodName)
                    .toString();

            Class[] parameterTypes = new Class[1];
            Object[] parameterData = new Object[1];

            // The first public method with that name decides the parameter type; when it is
            // overloaded, which one getMethods lists first is not specified by the JDK. The value
            // string is converted by DataType.transfer using that type's name, such as int or
            // java.lang.String.
            Method[] methods = result.getClass().getMethods();
            for (int k = 0; k < methods.length; k++) {
                if (methodName.equals(methods[k].getName())) {
                    parameterTypes[0] = methods[k].getParameterTypes()[0];
                    parameterData[0] = DataType.transfer(properties[i]
                            .getValue(), parameterTypes[0].getName());

                    break;
                }
            }

            // Fetched again by exact parameter type, so the invoked method is the one whose type
            // was used to convert the value.
            Method setMethod = result.getClass().getMethod(methodName,
                    parameterTypes);
            setMethod.invoke(result, parameterData);
        }
    }

    /**
     * 加载所有模块的定义信息并打印
     */
    public static void main(String[] args) throws Exception {
        initail();
        ModuleDefine[] defines = getModuleDefines();
        for (int i = 0; i < defines.length; i++) {
            System.out.println(defines[i]);
        }
    }
}

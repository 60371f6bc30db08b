/*
 * Builds a registry of service definitions and naming contexts from a service configuration
 * stream. The constructor runs the parent's handling of the stream, then initialServiceInfo
 * indexes the EJB, web and JBoss contexts by id and loads each module file's service items into
 * m_runtime_servicedefine, keyed by service id. getServiceDefine looks up that map. On a miss it
 * may try an alternate id form, and it may also build a virtual module as XML and load it through
 * addModule. The context getters resolve a default name, map it through CenterServerContextMapping
 * and read the indexed maps. The static flags, the generator and the prefix mapping are shared by
 * every instance.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.common.ProConfigManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.multicenter.CenterServerContextMapping;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 加载service
 */
public class ServiceConfigRuntime extends ServiceConfigDefine {
    private transient static Log log = LogFactory.getLog(ServiceConfigRuntime.class);
    /**
     * Config kind name that createInstance tries before falling back to the named configuration
     * file.
     */
    private static String SERVICE_ITEM = "service-config";
    /**
     * While true, a lookup that finds no definition makes createVModule build a virtual one
     * instead of returning null.
     */
    private static boolean isCreateVModule = true;

    /**
     * service 配置的容器
     */
    protected Map m_runtime_servicedefine = new TreeMap();
    /**
     * Context maps keyed by context id and filled once in initialServiceInfo; TreeMap keeps the
     * ids sorted.
     */
    protected Map m_runtime_ejbcontext = new TreeMap();
    protected Map m_runtime_webcontext = new TreeMap();
    protected Map m_runtime_jbosscontext = new TreeMap();
    /**
     * Static, so the value set by the latest createInstance call governs id conversion in every
     * instance.
     */
    private static boolean isConvertServiceId = false;

    /**
     * ServiceConfigRuntime
     *
     * @param in InputStream
     * @throws Exception
     */
    public ServiceConfigRuntime(InputStream in) throws Exception {
        // The parent must run before initialServiceInfo reads the inherited ejbContexts,
        // webContexts, jbossContexts and modules lists.
        super(in);
        initialServiceInfo();
    }

    /**
     * 创建服务配置容器的实例
     * 系统会首先使用SERVICE_ITEM（service-config）获取
     * 若无，再使用configFileName指定的配置文件进行配置
     *
     * @param configFileName String
     * @return ServiceConfigRuntime
     * @throws Exception
     */
    public static ServiceConfigRuntime createInstance(String configFileName) throws Exception {
        // Only "true" or "Y", in any case, turns conversion on. Any other value leaves the flag
        // unchanged, while a failed lookup forces it back to false.
        try {
            String tmp = AIConfigManager.getConfigItem("IsConvertServiceId");
            if (tmp != null && (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("Y"))) {
                isConvertServiceId = true;
            }
        }
        catch (Throwable t) {
            isConvertServiceId = false;
        }

        // A config kind lookup that throws or returns null falls through to the file named by
        // configFileName.
        InputStream in = null;
        try {
            in = ProConfigManager.getConfigKind(SERVICE_ITEM);
        }
        catch (Throwable t) {
            in = null;
            log.error(t.getMessage());
        }
        if (in == null) {
            in = AIRootConfig.getConfigInfo(configFileName);
        }

        ServiceConfigRuntime result = new ServiceConfigRuntime(in);
        // The stream is closed here only after construction returns normally.
        in.close();
        return result;
    }

    /**
     * 增加模块配置文件
     *
     * @param fileName String
     */
    public synchronized void addModule(String fileName) throws Exception {
        // The module is listed before it loads, so a load that throws still leaves it in modules,
        // and removeModule will try it again.
        Module module = new Module(fileName, true);
        this.modules.add(module);
        initialModule(module);
    }

    /**
     * Reads the given stream instead of resolving fileName as a resource. createVModule uses this
     * form with the module name as the file label, and calls it while holding its own lock.
     */
    public void addModule(String fileName, InputStream in) throws Exception {
        Module module = new Module(fileName, true);
        this.modules.add(module);
        initialModule(module, in);
    }


    /**
     * removeModule
     *
     * @param fileName String
     */
    public void removeModule(String fileName) throws Exception {
        // All services are dropped and the remaining modules are loaded again. A module that
        // cannot be read, such as one built for a virtual service, is logged and skipped.
        m_runtime_servicedefine.clear();
        for (int i = 0; i < modules.size(); i++) {
            Module module = (Module) modules.get(i);
            // Removing at i shifts the next module into slot i, so i is stepped back to visit it.
            // Adjacent matches are all removed.
            if (module.file.equalsIgnoreCase(fileName)) {
                modules.remove(i);
                i--;
            }
            else {
                try {
                    initialModule(module);
                }
                catch (Throwable e) {
                    log.error("Init service file: " + module.file + " error:" + e.getMessage());
                }
            }
        }
    }

    /**
     * removeAllModule
     */
    public void removeAllModule() {
        // Only services and modules are cleared; the indexed EJB, web and JBoss contexts stay in
        // place.
        this.m_runtime_servicedefine.clear();
        this.modules.clear();
    }

    /**
     * initialModule
     *
     * @param module Module
     * @param in InputStream
     * @throws Exception
     */
    protected void initialModule(Module module, InputStream in) throws Exception {
        // Items are applied in list order, so a later item with an existing id replaces the
        // earlier one. For example, two modules that both define a.B leave the second module's
        // definition, and the conflict is only logged.
        ServiceModuleDefine define = new ServiceModuleDefine(in);
        List l = define.getServics();
        for (int j = 0; j < l.size(); j++) {
            ServiceModuleDefine.ServicItemDefine item = (ServiceModuleDefine.ServicItemDefine) l.get(j);
            if (this.m_runtime_servicedefine.containsKey(item.getServiceId())) {
                log.error("Service definition is conflicting: " + item.getServiceId() + "(" + module.file + ") conflict with service already loaded.");
            }
            this.m_runtime_servicedefine.put(item.getServiceId(), item);
        }
    }

    /**
     * 初始化service配置文件
     *
     * @param module Module
     * @throws Exception
     */
    protected void initialModule(Module module) throws Exception {
        // A module marked as not in use adds no services and raises no error.
        if (!module.isUse) {
            return;
        }
        InputStream in = null;
        in = Util.getResourceAsStream(ServiceConfigRuntime.class, module.file);
        // A missing resource throws here. initialServiceInfo and removeModule catch it, log it and
        // go on to the next module.
        if (in == null) {
            throw new RuntimeException("Cannot load service file: " + module.file);
        }
        else {
            // The resource is resolved a second time only to log its path.
            log.info("Load service file:" + module.file + "(" + Util.getResource(ServiceConfigRuntime.class, module.file).getPath() + ") successfully.");
        }
        initialModule(module, in);
    }

    /**
     * 初始化service的配置信息
     *
     * @throws Exception
     */
    protected void initialServiceInfo() throws Exception {
        // Each list is keyed by id, so a repeated id keeps the entry that comes last.
        for (int i = 0; i < this.ejbContexts.size(); i++) {
            EjbContext ejbContext = (EjbContext) this.ejbContexts.get(i);
            this.m_runtime_ejbcontext.put(ejbContext.id, ejbContext);
        }

        for (int i = 0; i < this.webContexts.size(); i++) {
            WebContext webContext = (WebContext) this.webContexts.get(i);
            this.m_runtime_webcontext.put(webContext.id, webContext);
        }

        for (int i = 0; i < this.jbossContexts.size(); i++) {
            JBossContext jbossContext = (JBossContext) this.jbossContexts.get(i);
            this.m_runtime_jbosscontext.put(jbossContext.id, jbossContext);
        }

        // A failing module is logged rather than rethrown, so the modules after it still load.
        for (int i = 0; i < this.modules.size(); i++) {
            Module module = (Module) this.modules.get(i);
            try {
                initialModule(module);
            }
            catch (Throwable e) {
                log.error("Init service file: " + module.file + " error:" + e.getMessage());
            }
        }
    }

    /**
     * 获得ServiceDefine的配置
     *
     * @param serviceId String
     * @return ServicItemDefine
     */
    public ServiceModuleDefine.ServicItemDefine getServiceDefine(String serviceId) {
        // Without conversion, a miss creates a virtual service, so the get at the end returns that
        // new definition.
        if (!isConvertServiceId) {
            if (!m_runtime_servicedefine.containsKey(serviceId) && isCreateVModule) {
                createVModule(serviceId);
            }
        }
        else {
            String bakServiceId = serviceId;
            if (!m_runtime_servicedefine.containsKey(serviceId)) {
                // Each id gets one alternate form: "a.interfaces.IFoo" becomes "a.Foo",
                // "a.interfaces.Foo" becomes "a.Foo", "a.Foo" becomes "a.interfaces.IFoo", and
                // "Foo" becomes "IFoo". The indexOf > 0 checks ignore a match at position 0.
                if (serviceId.indexOf(".interfaces.I") > 0) {
                    serviceId = StringUtils.replace(serviceId, ".interfaces.I", ".");
                }
                else if (serviceId.indexOf(".interfaces.") > 0) {
                    serviceId = StringUtils.replace(serviceId, ".interfaces.", ".");
                }
                else {
                    int index = serviceId.lastIndexOf(".");
                    if (index > 0) {
                        serviceId = serviceId.substring(0, index) + ".interfaces.I" + serviceId.substring(index + 1);
                    }
                    else {
                        serviceId = "I" + serviceId;
                    }
                }

                // If the alternate id is also unknown, the original id is restored, so any virtual
                // service is built and looked up under the name the caller gave.
                if (!m_runtime_servicedefine.containsKey(serviceId)) {
                    //恢复
                    serviceId = bakServiceId;
                    if (isCreateVModule) {
                        createVModule(serviceId);
                    }
                }
            }
        }
        // Returns null when neither id form is defined and virtual creation is off.
        return (ServiceModuleDefine.ServicItemDefine) m_runtime_servicedefine.get(serviceId);
    }

    /**
     * Lazily built in createVModule and shared by all instances: the mapping prefixes, their
     * config elements, and the generator of default virtual service attributes.
     */
    private static String[] pkgNameArray = new String[0];
    private static Map MapVMServiceMapping = null;
    private static IVServiceGenerator serviceGenerator = null;

    /*
     * 为找不到定义的服务构造并加载虚拟服务
     */
    public synchronized void createVModule(String serviceId) {
        // Checked again under the lock, because another thread may have added the service between
        // the caller's check and entering this method.
        if (m_runtime_servicedefine.containsKey(serviceId)) {
            return;
        }
        String instanceClass = null;
        // The generator is chosen once. A non-blank VServiceClass is loaded by name. A blank
        // value, a failed config read or a failed instantiation each lead to VServiceDefaultImpl.
        if (serviceGenerator == null) {
            instanceClass = "";
            try {
                String tmp = AIConfigManager.getConfigItem("VServiceClass");
                if (tmp != null && !tmp.trim().equals("")) {
                    instanceClass = tmp.trim();
                }
            }
            catch (Throwable t) {
                instanceClass = VServiceDefaultImpl.class.getName();
                log.error("Get virtual service builder from AIConfig.xml fails,use default", t);
            }

            try {
                if (instanceClass != null && !instanceClass.equals("")) {
                    serviceGenerator = (IVServiceGenerator) Class.forName(instanceClass).newInstance();
                }
                else {
                    serviceGenerator = new VServiceDefaultImpl();
                    log.info("Use default virtual service builder");
                }
            }
            catch (Throwable t) {
                serviceGenerator = new VServiceDefaultImpl();
                log.error("Get virtual service builder fails,use default");
            }
        }
        // Built once from the "service-mapping" config elements, keyed by each element's name
        // attribute. A failed read leaves the map empty, so only the generator's defaults apply.
        if (MapVMServiceMapping == null) {
            MapVMServiceMapping = new HashMap();
            Element serviceMapping = null;
            try {
                serviceMapping = ProConfigManager.getConfigKindElement("service-mapping");
            }
            catch (Exception e) {
                log.info("Construct a virtual service, failure to obtain the definition of universal service:" + e.getMessage());
            }
            if (serviceMapping != null) {
                List services = (List) serviceMapping.elements("service");
                if (services != null && services.size() > 0) {
                    pkgNameArray = new String[services.size()];
                    for (int i = 0; i < services.size(); i++) {
                        Element element = (Element) services.get(i);
                        String name = element.attributeValue("name");
                        if (!StringUtils.isEmptyString(name)) {
                            pkgNameArray[i] = name;
                            MapVMServiceMapping.put(name, element);
                        }
                    }
                }
            }
            // The prefixes are ordered by StringLengthDescComparator, and the loop below stops at
            // the first prefix that begins the service id.
            Arrays.sort(pkgNameArray, new StringLengthDescComparator());
        }

        // The generator supplies the defaults. A matching mapping element replaces the service
        // type, the transaction name and type, and the datasource with its own attribute values.
        String serviceType = serviceGenerator.getServiceType(serviceId);
        String transactionName = null;
        String transactionType = serviceGenerator.getTransactionType(serviceId);
        String dataSource = null;
        int i = 0;
        for (; i < pkgNameArray.length; i++) {
            String name = pkgNameArray[i];
            if (serviceId.indexOf(name) == 0) {
                Element element = (Element) MapVMServiceMapping.get(name);
                serviceType = element.attributeValue("service-type");
                transactionName = element.attributeValue("transaction-name");
                transactionType = element.attributeValue("transaction-type");
                dataSource = element.attributeValue("datasource-name");
                break;
            }
        }

        String interfacClassName = serviceGenerator.getVInterfaceName(serviceId);
        String implClassName = null;
        String jndi = null;
        String ejbRemoteHome = null;

        // The id is split at its last dot: "com.ai.service.TestSRV" gives module "com.ai.service"
        // and id "TestSRV". With no dot, or a dot only at the start, the module is "" and the id
        // is the text after that dot.
        int point = serviceId.lastIndexOf(".");
        String moduleName = "";
        if (point > 0) {
            moduleName = serviceId.substring(0, point);
        }
        String id = serviceId.substring(point + 1);
        // The virtual module holds one service of type "virtual". EJB stub and EJB types get jndi
        // and home-interface attributes; other types get impl-class plus any non-empty transaction
        // and datasource attributes.
        Element module = XmlUtil.createElement("module", "");
        module.addAttribute("id", moduleName);
        module.addAttribute("name", "VModule:" + moduleName);
        Element e = module.addElement("service");
        e.addAttribute("id", id);
        e.addAttribute("name", "VService：" + id);
        e.addAttribute("type", "virtual");
        e.addAttribute("interface", interfacClassName);
        e = e.addElement("impl-define");
        e.addAttribute("type", serviceType);
        e.addAttribute("use", "true");
        if (serviceType.equals(S_SERVICE_TYPE_SRVEJBSTUB)
                || serviceType.equals(S_SERVICE_TYPE_EJB)) {
            jndi = serviceGenerator.getVEjbJndi(serviceId);
            ejbRemoteHome = serviceGenerator.getVEjbRemoteHome(serviceId);
            e.addAttribute("jndi", jndi);
            e.addAttribute("home-interface", ejbRemoteHome);
        }
        else {
            implClassName = serviceGenerator.getVImplClassName(serviceId);
            e.addAttribute("impl-class", implClassName);

            if (!StringUtils.isEmptyString(transactionName)) {
                e.addAttribute("transaction-name", transactionName);
            }
            if (!StringUtils.isEmptyString(transactionType)) {
                e.addAttribute("transaction-type", transactionType);
            }
            if (!StringUtils.isEmptyString(dataSource)) {
                e.addAttribute("datasource-name", dataSource);
            }
        }

        //创建服务
        StringWriter writer = new StringWriter();
        try {
            XmlUtil.writerXml(writer, module);
            // The XML is serialized and then parsed back through addModule, so a virtual service
            // goes through the same parsing path as a file module. getBytes uses the platform
            // default charset.
            ByteArrayInputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());
            log.info("Construct virtual service：" + writer.toString());
            this.addModule(moduleName, in);
        }
        catch (Exception ex) {
            // Checked exceptions are wrapped so that createVModule and getServiceDefine can
            // propagate failures without declaring them.
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            else {
                throw new RuntimeException(ex);
            }
        }
    }


    /**
     * 获得ServceDefine的接口配置
     *
     * @param serviceId String
     * @return Class
     */
    public Class getServiceInterface(String serviceId) {
        // A missing definition raises a localized error naming the id. A failure to load the
        // interface class is reported with the interface name and keeps its cause.
        ServiceModuleDefine.ServicItemDefine define = this.getServiceDefine(serviceId);
        if (define == null) {
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceConfigRuntime.no_service", new String[]{serviceId});
            throw new RuntimeException(msg);
        }

        try {
            return ClassLoaderUtil.loadClass(define.getInterfaceName());
        }
        catch (Exception e) {
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceConfigRuntime.no_interface", new String[]{serviceId, define.getInterfaceName()});
            throw new RuntimeException(msg, e);
        }


    }

    /**
     * 清除当前线程中EJB连接的缓存
     */
    public void clearThreadEJBContext() {
        // Clears the ThreadConextCache entries that getEJBContext reuses, so the next call builds
        // a new InitialContext.
        ThreadConextCache.clear();
    }

    /**
     * 返回指定的EJB的Context
     *
     * @param contextName EJB context的ID，如果不输入，为默认值
     * @return EJB的Context
     */
    public Context getEJBContext(String contextName) {
        // A null or empty name selects the default context. The mapped name is then used both as
        // the cache key and for the map lookup.
        if (contextName == null || contextName.length() == 0) {
            contextName = this.getDefaultEJBContextName();
        }

        //转换名字
        contextName = CenterServerContextMapping.getContextName(contextName);

        // A cached context is returned without building a new one.
        Context result = ThreadConextCache.getContext(contextName);
        if (result != null) {
            return result;
        }
        // For an id absent from the map, get returns null and this call fails with a
        // NullPointerException.
        Properties p = ((EjbContext) this.m_runtime_ejbcontext.get(contextName)).getEjbContextItem();

        try {
            // A new context is cached only after it is created; a NamingException is rethrown
            // unchecked.
            result = new InitialContext(p);
            ThreadConextCache.setContext(contextName, result);
        }
        catch (NamingException ex) {
            throw new RuntimeException(ex);
        }

        return result;
    }


    /**
     * getEjbContexts
     *
     * @param contextName String
     * @return Context[]
     */
    public Context[] getEjbContexts(String contextName) {
        if (contextName == null || contextName.length() == 0) {
            contextName = this.getDefaultEJBContextName();
        }

        //转换名字
        contextName = CenterServerContextMapping.getContextName(contextName);

        // One InitialContext is built per property set from getUseItems. The first failure is
        // logged and thrown, so no partial array is returned.
        EjbContext ec = (EjbContext)this.m_runtime_ejbcontext.get(contextName);
        Properties ejbContextProterties[] = ec.getUseItems();

        Context result[] = new Context[ejbContextProterties.length];

        for (int i = 0; i < ejbContextProterties.length; i++) {
            try {
                result[i] = new InitialContext(ejbContextProterties[i]);
            }
            catch (Exception ex) {
                String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceConfigRuntime.init_err") + contextName + String.valueOf(ejbContextProterties[i]);
                log.error(msg, ex);
                throw new RuntimeException(msg, ex);
            }
        }

        return result;
    }

    /**
     * getWebContext
     *
     * @param contextName String
     * @return String
     */
    public String getWebContext(String contextName) {
        if (contextName == null || contextName.length() == 0) {
            contextName = this.getDefaultWebContextName();
        }
        //转换名字
        contextName = CenterServerContextMapping.getContextName(contextName);

        // Resolves the name the same way as getEJBContext, but reads the web context map and
        // nothing is cached.
        WebContext webContext = (WebContext) this.m_runtime_webcontext.get(contextName);
        return webContext.getWebContextItem();
    }

    /**
     * getWebContexts
     *
     * @param contextName String
     * @return String[]
     */
    public String[] getWebContexts(String contextName) {
        if (contextName == null || contextName.length() == 0) {
            contextName = this.getDefaultWebContextName();
        }
        //转换名字
        contextName = CenterServerContextMapping.getContextName(contextName);

        WebContext webContext = (WebContext) this.m_runtime_webcontext.get(contextName);
        // Copies the context's use items into a String array.
        return (String[]) webContext.getUseItems().toArray(new String[0]);
    }


    /**
     * Resolves the name like the web getters, but against the JBoss context map.
     */
    public String getJBossContext(String contextName) {
        if (contextName == null || contextName.length() == 0) {
            contextName = this.getDefaultJBossContextName();
        }
        //转换名字
        contextName = CenterServerContextMapping.getContextName(contextName);

        JBossContext jbossContext = (JBossContext) this.m_runtime_jbosscontext.get(contextName);
        return jbossContext.getJBossContextItem();
    }

    public String[] getJBossContexts(String contextName) {
        if (contextName == null || contextName.length() == 0) {
            contextName = this.getDefaultJBossContextName();
        }
        //转换名字
        contextName = CenterServerContextMapping.getContextName(contextName);

        JBossContext jbossContext = (JBossContext) this.m_runtime_jbosscontext.get(contextName);
        return (String[]) jbossContext.getUseItems().toArray(new String[0]);
    }

    /**
     * 获得所有service的id
     *
     * @param likeName String
     * @return String[]
     */
    public String[] getSeviceIds(String likeName) {
        List result = new ArrayList();
        String serviceId = "";
        // A blank or null likeName returns every id. Otherwise each id is kept if it contains
        // likeName anywhere, so "Order" matches "com.ai.OrderSRV". Both results follow the
        // TreeMap's sorted order.
        if (likeName != null && likeName.trim().length() != 0) {
            Iterator it = m_runtime_servicedefine.keySet().iterator();
            while (it.hasNext()) {
                serviceId = (String) it.next();
                if (serviceId.indexOf(likeName) >= 0) {
                    result.add(serviceId);
                }
            }
            return (String[]) result.toArray(new String[0]);
        }

        return (String[]) m_runtime_servicedefine.keySet().toArray(new String[0]);
    }

    public static void main(String args[]) throws Exception {
        // Loads ai-service-config.xml from the context class loader, prints the XML from the
        // parent's createElement, then looks up a sample id. That id may produce a virtual
        // service.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("ai-service-config.xml");
        ServiceConfigRuntime define = new ServiceConfigRuntime(in);
        StringWriter writer = new StringWriter();
        XmlUtil.writerXml(writer, define.createElement());
        System.out.println(writer.toString());
        define.getServiceDefine("com.ai.service.TestSRV");
   } 
}

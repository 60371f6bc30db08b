/*
 * Holds the service configuration read from an XML document and writes it back as XML through
 * createElement() or toString(). The configuration has three default context names, lists of EJB,
 * web and JBoss contexts, and a list of module files. The InputStream constructor reads the root's
 * attributes and builds one inner object for each ejb-context, web-context, jboss-context and
 * module element, keeping their order. The no-argument constructor starts empty so a configuration
 * can be assembled with the add and remove methods. Each context keeps all of its items plus a
 * sub-list of those marked use="true", and hands the in-use items out in turn through its own
 * cursor.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.dom4j.Element;

/**
* 服务配置
*/

public class ServiceConfigDefine
{

    /**
     * A plain key/value pair; no other code in this class uses it.
     */
    public class ConfigEntry{

        public ConfigEntry(String aKey, String aValue){
            key = aKey;
            value = aValue;
        }

        public String key;
        public String value;
    }
    
    /**
     * 实现类型
     */
  
    /**
     * 普通服务实现
     */
    public static String S_SERVICE_TYPE_SIMPLE = "simple";
    /**
     * 单件Session Bean类服务实现
     */
    public static String S_SERVICE_TYPE_SINGLETON = "singleton";
    /**
     * 普通EJB类服务实现
     */
    public static String S_SERVICE_TYPE_EJB = "ejb";
    /**
     * 服务代理EJB类服务实现
     */
    public static String S_SERVICE_TYPE_SRVEJBSTUB = "srvejbstub";
    /**
     * Struts Action类服务实现
     */
    public static String S_SERVICE_TYPE_ACTION = "action";
    /**
     * Web Service类服务实现
     */
    public static String S_SERVICE_TYPE_WEBSERVICE = "webservice";
    /**
     * 本地服务实现
     */
    public static String S_SERVICE_TYPE_SELF = "self";
    
    
    /**
     * The xfire and jboss types, like proxyejb, are not in the array returned by
     * getServiceTypes().
     */
    public static String S_SERVICE_TYPE_XFIRE="xfire";
    
    public static String S_SERVICE_TYPE_JBOSS="jboss";
    
    /**
     * 代理服务实现
     */
    public static String S_SERVICE_TYPE_PROXYEJB = "proxyejb";
    
    /**
     *  事务传播类型
     */
    public static String S_TRANSACTION_TYPE_JOIN="join";
    
    public static String S_TRANSACTION_TYPE_INDEPENDENCE="independence";

    /**
     * 默认的 EJB/WebService/JBoss 服务上下文名
     */
    protected String defaultEJBContextName = "";
    protected String defaultWebContextName = "";
    protected String defaultJBossContextName = "";

    /**
     * ejb 服务上下文
     */
    protected List ejbContexts = new ArrayList();

    /**
     * web service 服务上下文
     */
    protected List webContexts = new ArrayList();
    
    /**
     * jboss remote 服务上下文
     */
    protected List jbossContexts = new ArrayList();
   

    /**
     * 模块文件
     */
    protected List modules = new ArrayList();

    /**
     * Builds a new array on each call, so callers may change it freely; it holds seven of the type
     * constants.
     */
    public static String[] getServiceTypes()
    {
        return new String[]
        {
            S_SERVICE_TYPE_SINGLETON, S_SERVICE_TYPE_SRVEJBSTUB, S_SERVICE_TYPE_EJB,
            S_SERVICE_TYPE_ACTION, S_SERVICE_TYPE_WEBSERVICE, S_SERVICE_TYPE_SIMPLE,
            S_SERVICE_TYPE_SELF
        };
    }

    public static String[] getTransactionTypes(){
        return new String[]{
                S_TRANSACTION_TYPE_JOIN,
                S_TRANSACTION_TYPE_INDEPENDENCE
        };
    }

    /**
     * Element order in the document is kept within each list, and createElement writes the lists
     * back in the same order, so the structure survives a round trip.
     */
    public ServiceConfigDefine(InputStream in) throws Exception
    {
        Element root = XmlUtil.parseXml(in);

        // dom4j returns null for a missing attribute, so an absent default replaces the initial ""
        // with null.
        defaultEJBContextName = root.attributeValue("default-ejb-context");
        defaultWebContextName = root.attributeValue("default-web-context");
        defaultJBossContextName = root.attributeValue("default-jboss-context");

        List l = root.elements("ejb-context");
        for(int i=0;i<l.size();i++){
            ejbContexts.add(new EjbContext((Element)l.get(i)));
        }
        l = root.elements("web-context");
        for(int i=0;i<l.size();i++){
            webContexts.add(new WebContext((Element)l.get(i)));
        }
        l = root.elements("jboss-context");
        for(int i=0;i<l.size();i++){
            jbossContexts.add(new JBossContext((Element)l.get(i)));
        }
        l = root.elements("module");
        for(int i=0;i<l.size();i++){
            modules.add( new Module((Element) l.get(i)));
        }
    }

    /**
     * Leaves the defaults at "" and every list empty.
     */
    public ServiceConfigDefine()
    {
    }

    public void removeEjbContext(int index){
        ejbContexts.remove(index);
    }

    /**
     * Ids are compared ignoring case; the id of each stored context is the receiver of
     * equalsIgnoreCase.
     */
    public void removeEjbContext(String id){
        for(int i=0;i<ejbContexts.size();i++){
            if(((EjbContext) ejbContexts.get(i)).id.equalsIgnoreCase(id)){
                ejbContexts.remove(i);
            }
        }
    }

    /**
     * The new context is appended and returned so the caller can fill in its items.
     */
    public EjbContext addEjbContext(String aId,String aName){
        EjbContext result = new EjbContext(aId,aName);
        ejbContexts.add(result);
        return result;
    }

    public void addEjbContext(EjbContext context){
        ejbContexts.add(context);
    }

    public void removeWebContext(int index){
        webContexts.remove(index);
    }
    
    public void removeWebContext(String id){
        for(int i=0;i<webContexts.size();i++){
        	WebContext tmp = (WebContext) webContexts.get(i);
            if(tmp.id.equalsIgnoreCase(id)){
                webContexts.remove(i);
            }
        }
    }

    public WebContext addWebContext(String aId,String aName){
        WebContext result = new WebContext(aId,aName);
        webContexts.add(result);
        return result;
    }

    public void addWebContext(WebContext context){
        webContexts.add(context);
    }
    
    public void removeJBossContext(int index){
    	jbossContexts.remove(index);
    }
    
    public void removeJBossContext(String id){
        for(int i=0;i<jbossContexts.size();i++){
        	JBossContext tmp = (JBossContext) jbossContexts.get(i);
            if(tmp.id.equalsIgnoreCase(id)){
            	jbossContexts.remove(i);
            }
        }
    }    

    public JBossContext addJBossContext(String aId,String aName){
        JBossContext result = new JBossContext(aId,aName);
        jbossContexts.add(result);
        return result;
    }

    public void addJBossContext(JBossContext context){
    	jbossContexts.add(context);
    }
    
    
    public void removeModule(int index){
        modules.remove(index);
    }

    public Module addModule(String aFile,boolean aIsUse){
        Module result = new Module(aFile, aIsUse);
        modules.add(result);
        return result;
    }

    public void addModule(Module module){
        modules.add(module);
    }

    /**
     * Writes the root attributes first, then every EJB, web and JBoss context and every module, in
     * list order.
     */
    public Element createElement(){
        Element e = XmlUtil.createElement("service-config","");
        e.addAttribute("default-ejb-context",defaultEJBContextName);
        e.addAttribute("default-web-context",defaultWebContextName);
        e.addAttribute("default-jboss-context",defaultJBossContextName);

        for(int i=0;i<ejbContexts.size();i++){
            e.add( ((EjbContext)ejbContexts.get(i)).createElement());
        }
        for(int i=0;i<webContexts.size();i++){
            e.add( ((WebContext)webContexts.get(i)).createElement());
        }
        for(int i=0;i<jbossContexts.size();i++){
            e.add( ((JBossContext)jbossContexts.get(i)).createElement());
        }
        for(int i=0;i<modules.size();i++){
            e.add( ((Module)modules.get(i)).createElement());
        }
        return e;
    }

    public String toString(){
        return XmlUtil.formatElement(createElement());
    }

    public String getDefaultEJBContextName(){
        return defaultEJBContextName;
    }

    public String getDefaultWebContextName(){
        return defaultWebContextName;
    }
    
    public String getDefaultJBossContextName(){
        return defaultJBossContextName;
    }

    public void setDefaultEJBContextName(String defaultEJBContextName)
    {
        this.defaultEJBContextName = defaultEJBContextName;
    }

    public void setDefaultWebContextName(String defaultWebContextName){
        this.defaultWebContextName = defaultWebContextName;
    }
    
    public void setDefaultJBossContextName(String defaultJBossContextName){
        this.defaultJBossContextName = defaultJBossContextName;
    }

    /**
     * The array is new, but its elements are the stored context objects, so changing one changes
     * this configuration.
     */
    public EjbContext[] getEjbContexts(){
        return (EjbContext[]) ejbContexts.toArray(new EjbContext[0]);
    }

    public Module[] getModules(){
        return (Module[]) modules.toArray(new Module[0]);
    }

    public WebContext[] getWebContexts(){
        return (WebContext[]) webContexts.toArray(new WebContext[0]);
    }
    
    public JBossContext[] getJBossContexts(){
        return (JBossContext[]) jbossContexts.toArray(new JBossContext[0]);
    }

    /**
     * One module file entry and whether it is in use.
     */
    public class Module{
        public Module(Element e){
            file = e.attributeValue("file");
            String s = e.attributeValue("use");
            // A missing or blank use attribute means false; otherwise only "true" in any case is
            // true, so "yes" gives false.
            if (s == null || s.trim().length() == 0 ){ isUse = false;
                          }else isUse = Boolean.valueOf(s).booleanValue();}
        public Module(String aFile,boolean aIsUse){
            file = aFile;
            isUse = aIsUse;
        }
        public Element createElement(){
            Element e = XmlUtil.createElement("module","");
            e.addAttribute("file",file);
            e.addAttribute("use",Boolean.toString(isUse));
            return e;
        }
        public String toString(){
            return XmlUtil.formatElement(createElement());
        }
        public String file;
        public boolean isUse;
    }

    /**
     * An EJB context whose items are Properties built from the item's p elements; useItem holds
     * the same Properties objects for the items in use.
     */
    public class EjbContext{

        public EjbContext(String aId,String aName){
            id = aId;
            name = aName;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        /**
         * These setters replace whole lists; an entry in useItem that is not also in properties is
         * never written by createElement.
         */
        public void setProperties(List properties){
            this.properties = properties;
        }

        public void setUseItem(List useItem){
            this.useItem = useItem;
        }

        public List getProperties(){
            return properties;
        }

        public List getUseItem(){
            return useItem;
        }

        public EjbContext(Element e){
            id = e.attributeValue("id");
            name = e.attributeValue("name");
            List l = e.elements("item");
            for(int i=0;i<l.size();i++){
                Element t = (Element) l.get(i);
                List pList = t.elements("p");
                Properties tmp = new Properties();
                // The Properties object is added before it is filled, which works because the list
                // holds that same object.
                properties.add(tmp);
                for(int j=0;j<pList.size();j++){
                    Element pe = (Element)pList.get(j);
                    tmp.put(pe.attributeValue("name"),pe.attributeValue("value"));
                }
                String s = t.attributeValue("use");
                // Only "true", ignoring case and surrounding spaces, puts the item into rotation.
                if ( s != null && s.trim().equalsIgnoreCase("true")){
                    useItem.add(tmp);
                }
            }
        }

        /**
         * The removed item is also removed from useItem, so getEjbContextItem stops returning it.
         */
        public void remove(int index){
            Object obj = properties.remove(index);
            useItem.remove(obj);
        }

        public void add(boolean isUse,Properties aProperties){
            properties.add(aProperties);
            if(isUse){
                useItem.add(aProperties);
            }
        }

        public void clear(){
            useItem.clear();
            properties.clear();
        }

        public Properties[] getUseItems(){
            return (Properties[]) useItem.toArray(new Properties[0]);
        }

        /**
         * The cursor moves forward before the read, so with three items in use the calls return
         * indexes 1, 2, 0, 1 and so on, and with one item they always return it. The modulo keeps
         * the cursor in range after items are removed. An empty useItem throws ArithmeticException
         * from the division by zero.
         */
        public Properties getEjbContextItem()
        {

            point = (point + 1) % useItem.size();
            return (Properties) useItem.get(point);
        }

        public Element createElement(){
            Element e = XmlUtil.createElement("ejb-context","");
            e.addAttribute("id",id);
            e.addAttribute("name",name);

            for(int i=0;i<properties.size();i++){
                Element item = e.addElement("item","");
                Properties tmp = (Properties) properties.get(i);
                // contains compares with equals, which for Properties means equal contents.
                if(useItem.contains(tmp)){
                    item.addAttribute("use","true");
                }else item.addAttribute("use","false");
                // Keys come out in the Properties hash order, not in the order they appeared in
                // the source XML.
                Enumeration keys = tmp.keys();
                while(keys.hasMoreElements()){
                    Element p = item.addElement("p","");
                    String key = (String) keys.nextElement();
                    p.addAttribute("name",key);
                    p.addAttribute("value",tmp.getProperty(key));
                }
            }

            return e;
        }

        public String toString(){
            return XmlUtil.formatElement(createElement());
        }

        /**
         * These fields are package-private; removeEjbContext reads id directly.
         */
        String id;
        String name;
        List properties = new ArrayList();
        List useItem = new ArrayList();

        int point = 0;
    }

    /**
     * A web context whose items are server address strings; useItem holds the addresses in use.
     */
    public class WebContext
    {

        public WebContext(String aId,String aName){
            id = aId;
            name = aName;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public void setUseItem(List useItem){
            this.useItem = useItem;
        }

        public void setServerAddr(List serverAddr){
            this.serverAddr = serverAddr;
        }

        public WebContext(Element e){
            id = e.attributeValue("id");
            name = e.attributeValue("name");
            List l = e.elements("item");
            for(int i=0;i<l.size();i++){
                Element t = (Element) l.get(i);
                // Every item's server goes into serverAddr, and those marked use="true" also go
                // into useItem.
                serverAddr.add(t.attributeValue("server"));
                String s = t.attributeValue("use");
                if ( s != null && s.trim().equalsIgnoreCase("true")){
                    useItem.add(t.attributeValue("server"));
                }
            }
        }

        /**
         * Removes the address at that index, then the first equal string from useItem.
         */
        public void remove(int index){
            Object obj = serverAddr.remove(index);
            useItem.remove(obj);
        }

        /**
         * Boolean.valueOf treats "true" in any case as true and anything else, null included, as
         * false.
         */
        public void add(String aServerAddr,String aIsUse){
            if(Boolean.valueOf(aIsUse).booleanValue()){
                useItem.add(aServerAddr);
            }
            serverAddr.add(aServerAddr);
        }

        public void clear(){
            useItem.clear();
            serverAddr.clear();
        }

        public Element createElement(){
            Element e = XmlUtil.createElement("web-context","");
            e.addAttribute("id",id);
            e.addAttribute("name",name);

            for(int i=0;i<serverAddr.size();i++){
                Element item = e.addElement("item","");
                // Matching is by string equality, so if two items share an address and either is
                // in use, both are written with use="true".
                if(useItem.contains(serverAddr.get(i))){
                    item.addAttribute("use","true");
                }else item.addAttribute("use","false");
                item.addAttribute("server",serverAddr.get(i).toString());
            }

            return e;
        }

        /**
         * Returns the live list, so changes made through it change this context.
         */
        public List getServerAddr(){
            return serverAddr;
        }

        public List getUseItems(){
            return useItem;
        }

        public String toString()
        {
            return XmlUtil.formatElement(createElement());
        }

        /**
         * Same rotation as getEjbContextItem: the cursor moves before the read, and an empty
         * useItem throws ArithmeticException.
         */
        public String getWebContextItem()
        {
            point = (point + 1) % useItem.size();
            return (String) useItem.get(point);
        }

        String id;
        String name;
        List useItem = new ArrayList();
        List serverAddr = new ArrayList();

        int point = 0;
    }
    
    /**
     * Same structure and behaviour as WebContext, but read from and written as jboss-context
     * elements.
     */
    public class JBossContext
    {

        public JBossContext(String aId,String aName){
            id = aId;
            name = aName;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public void setUseItem(List useItem){
            this.useItem = useItem;
        }

        public void setServerAddr(List serverAddr){
            this.serverAddr = serverAddr;
        }

        public JBossContext(Element e){
            id = e.attributeValue("id");
            name = e.attributeValue("name");
            List l = e.elements("item");
            for(int i=0;i<l.size();i++){
                Element t = (Element) l.get(i);
                // Every item's address is kept, and only items whose use attribute is "true",
                // ignoring case and spaces, also enter useItem.
                serverAddr.add(t.attributeValue("server"));
                String s = t.attributeValue("use");
                if ( s != null && s.trim().equalsIgnoreCase("true")){
                    useItem.add(t.attributeValue("server"));
                }
            }
        }

        /**
         * Removing by index also removes the first equal address from useItem.
         */
        public void remove(int index){
            Object obj = serverAddr.remove(index);
            useItem.remove(obj);
        }

        /**
         * The address is marked in use only when aIsUse reads as "true" in any case.
         */
        public void add(String aServerAddr,String aIsUse){
            if(Boolean.valueOf(aIsUse).booleanValue()){
                useItem.add(aServerAddr);
            }
            serverAddr.add(aServerAddr);
        }

        public void clear(){
            useItem.clear();
            serverAddr.clear();
        }

        public Element createElement(){
            Element e = XmlUtil.createElement("jboss-context","");
            e.addAttribute("id",id);
            e.addAttribute("name",name);

            for(int i=0;i<serverAddr.size();i++){
                Element item = e.addElement("item","");
                // Items are written in the order of serverAddr, and use is decided by string
                // equality with the entries in useItem.
                if(useItem.contains(serverAddr.get(i))){
                    item.addAttribute("use","true");
                }else item.addAttribute("use","false");
                item.addAttribute("server",serverAddr.get(i).toString());
            }

            return e;
        }

        /**
         * Returns the live list rather than a copy.
         */
        public List getServerAddr(){
            return serverAddr;
        }

        public List getUseItems(){
            return useItem;
        }

        public String toString()
        {
            return XmlUtil.formatElement(createElement());
        }

        /**
         * The cursor moves before the read, so with two addresses in use the calls alternate 1, 0,
         * 1; an empty useItem throws ArithmeticException.
         */
        public String getJBossContextItem()
        {
            point = (point + 1) % useItem.size();
            return (String) useItem.get(point);
        }

        String id;
        String name;
        List useItem = new ArrayList();
        List serverAddr = new ArrayList();

        int point = 0;
    }
}

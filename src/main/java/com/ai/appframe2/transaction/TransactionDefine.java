/*
 * Holds one transaction definition read from a dom4j element: its name, implementing class,
 * default data source, JNDI names, context properties, and data-source links between alias and
 * actual names. The links are indexed both ways, so a name can be translated in either direction.
 * createElement writes back only the attributes and the context properties, not the links. Both
 * alias lookups return the given name unchanged when no link matches it.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class TransactionDefine
{
    private String name;
    private String implClass;
    private String defalutDataSource;
    private String usertransactionJndi;
    private String transactionManagerJndi;
    private List contextProperties = new ArrayList();
    /**
     * Maps an alias to its link entry, while actDataSrcNameMap maps an actual name back to its
     * alias. When aliases or actual names repeat, the later link overwrites the earlier one in the
     * matching map.
     */
    private Map dataSrcLinkMap = new HashMap();
    private Map actDataSrcNameMap = new HashMap();

    /**
     * Attribute names must match the config spelling exactly, such as default-datasource and
     * implclass. A missing attribute leaves its field null, because dom4j returns null for it.
     */
    public TransactionDefine(Element e)throws Exception
    {
        this.name= e.attributeValue("name");
        this.implClass= e.attributeValue("implclass");
        this.defalutDataSource = e.attributeValue("default-datasource");
        this.usertransactionJndi = e.attributeValue("usertransaction-jndi");
        this.transactionManagerJndi = e.attributeValue("transactionmanager-jndi");
        List l=e.elements("context-property");
        for (int i = 0; i < l.size(); i++)
        {
            PropertyEntry pe = new PropertyEntry((Element)l.get(i));
            contextProperties.add(pe);
        }
        // Each link fills both maps. For example, ailas-name A with actul-name B makes
        // getActualDataSrcNameByAliasName("A") return B and getAliasDataSrcNameByActualName("B")
        // return A.
        l=e.elements("DataSrcLink");
        for (int i = 0; i < l.size(); i++)
        {
            DataSourceLinkEntry pe = new DataSourceLinkEntry((Element)l.get(i));
            dataSrcLinkMap.put(pe.getAilasName(),pe);
            actDataSrcNameMap.put(pe.getActualName(),pe.getAilasName());
        }
    }

    public Element createElement()
    {
        Element e = XmlUtil.createElement("transaction","");
        e.addAttribute("name",name);
        e.addAttribute("implclass",implClass);
        e.addAttribute("default-datasource",defalutDataSource);
        e.addAttribute("usertransaction-jndi",usertransactionJndi);
        e.addAttribute("transactionmanager-jndi",transactionManagerJndi);
        for (int i = 0; i < contextProperties.size() ; i++)
        {
            PropertyEntry pe = (PropertyEntry)contextProperties.get(i);
            e.add(pe.createElement());
        }
        return e;
    }

    /**
     * An unknown alias comes back as is. AITransactionManager.getNewConnection relies on this, so
     * an alias with no link is used as the actual name.
     */
    public String getActualDataSrcNameByAliasName(String aliasName){
        DataSourceLinkEntry e= (DataSourceLinkEntry)dataSrcLinkMap.get(aliasName);
        if(e==null) return aliasName;
        return e.getActualName();
    }
    /**
     * The reverse lookup falls back the same way: an actual name with no link is returned
     * unchanged.
     */
    public String getAliasDataSrcNameByActualName(String actDataSrcName){
        String aliasName= (String)actDataSrcNameMap.get(actDataSrcName);
        if(aliasName!=null) return aliasName;
        return actDataSrcName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefalutDataSource() {
        return defalutDataSource;
    }

    public void setDefalutDataSource(String defalutDataSource) {
        this.defalutDataSource = defalutDataSource;
    }

    public String getImplClass() {
        return implClass;
    }

    public void setImplClass(String implClass) {
        this.implClass = implClass;
    }

    public String getTransactionManagerJndi() {
        return transactionManagerJndi;
    }

    public String getUsertransactionJndi() {
        return usertransactionJndi;
    }

    public void setTransactionManagerJndi(String transactionManagerJndi) {
        this.transactionManagerJndi = transactionManagerJndi;
    }

    public void setUsertransactionJndi(String usertransactionJndi) {
        this.usertransactionJndi = usertransactionJndi;
    }

    public List getContextProperties() {
        return contextProperties;
    }

    public void setContextProperties(List contextProperties) {
        this.contextProperties = contextProperties;
    }

    /**
     * A name and value pair from a context-property element. The two-argument constructor builds
     * an entry in code, and createElement writes it back in the same form.
     */
    public class PropertyEntry
    {
        public String name;
        public String value;
        public PropertyEntry(Element e)
        {
            this.name = e.attributeValue("name");
            this.value = e.attributeValue("value");
        }
        public PropertyEntry(String aKey,String aValue)
        {
            this.name = aKey;
            this.value = aValue;
        }

        public Element createElement()
        {
            Element e = XmlUtil.createElement("context-property","");
            e.addAttribute("name",name);
            e.addAttribute("value",value);
            return e;
        }
    }

    /**
     * Reads the attributes spelled ailas-name and actul-name. Config files must use exactly these
     * names, or both fields stay null.
     */
    public class DataSourceLinkEntry
    {
        private String ailasName;
        private String actualName;
        public DataSourceLinkEntry(Element e)
        {
            this.ailasName = e.attributeValue("ailas-name");
            this.actualName = e.attributeValue("actul-name");
        }

        /**
         * Writes the same attribute spellings the constructor reads, so the element can be parsed
         * again.
         */
        public Element createElement()
        {
            Element e = XmlUtil.createElement("DataSrcLink","");
            e.addAttribute("ailas-name",ailasName);
            e.addAttribute("actul-name",actualName);
            return e;
        }

        public String getActualName() {
            return actualName;
        }

        public void setActualName(String value) {
            this.actualName = value;
        }

        public String getAilasName() {
            return ailasName;
        }

        public void setAilasName(String ailasName) {
            this.ailasName = ailasName;
        }
    }

}

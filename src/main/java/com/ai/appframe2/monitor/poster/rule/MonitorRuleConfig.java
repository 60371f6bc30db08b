/*
 * Turns a monitor-rule XML document into a tree of editable config objects: filters hold post
 * service ids and rulesets, rulesets hold rules, and rules hold name/value params. Each level is
 * filled from the child elements of its parent element, in document order. The optional Scheduler
 * element sets the static POST_PERIOD and POST_SIZE. Because those two fields are static, every
 * instance shares them, and each parsed document that carries the attributes overwrites them. The
 * no-arg constructors and add/remove methods let the same tree be built or edited by hand.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 监控规则集合<br> 监控规则集合，有若干个自定义顺序filter，每个filter内部有若概念组
 */
public class MonitorRuleConfig {

    /**
     * Loads monitor-rule-config.xml through the context class loader and prints the parsed tree
     * with toString, as a quick way to check a config file.
     */
    public static void main(String[] args) throws Exception{
        MonitorRuleConfig x = new MonitorRuleConfig(Thread.currentThread().getContextClassLoader().
                getResourceAsStream("monitor-rule-config.xml"));
        System.out.println(x);
    }
    /**
     * 各个顺序MonitorFilter
     */
    private List filters = new ArrayList();
    /**
     * 输出数据间隔 默认15秒
     */
    public static long POST_PERIOD = 15*1000;
    /**
     * 输出数据个数上限 默认5000个
     */
    public static long POST_SIZE = 5000;
    
    /**
     * The whole stream is parsed up front, and any parse failure from XmlUtil escapes through the
     * declared Exception. A missing Scheduler element, or a missing or blank attribute, leaves the
     * static value as it was, which may come from an earlier instance rather than the default.
     */
    public MonitorRuleConfig(InputStream in) throws Exception {
        Element root = XmlUtil.parseXml(in);
        Element scheduler = root.element("Scheduler");
        if(scheduler!=null){
            Attribute period = scheduler.attribute("period");
            Attribute batchSize = scheduler.attribute("batchSize");
            
            if(period!=null && StringUtils.isNotBlank(period.getValue())){
                // period is given in seconds and stored in milliseconds, so period="30" gives
                // 30000. A value that is not a number makes Long.valueOf throw
                // NumberFormatException, which escapes the constructor. If only batchSize is bad,
                // POST_PERIOD has already been changed by then.
                POST_PERIOD = Long.valueOf(period.getValue())*1000;
            }
            if(batchSize!=null && StringUtils.isNotBlank(batchSize.getValue())){
                POST_SIZE = Long.valueOf(batchSize.getValue());
            }
        }
        // Only direct children named MonitorFilter are read, and their document order becomes the
        // filter order returned by getMonitorfilters.
        List list = root.elements("MonitorFilter");
        for (int i = 0; i < list.size(); i++) {
            filters.add(new MonitorFilter((Element) list.get(i)));
        }
    }

    /**
     * 获取各个顺序MonitorFilter
     * @return
     */
    public MonitorFilter[] getMonitorfilters() {
        // Builds a new array on each call, in insertion order, so writing into the returned array
        // does not change the list.
        return (MonitorFilter[]) filters.toArray(new MonitorFilter[0]);
    }

    /**
     * The parsed rules, one line per scheduler, filter, ruleset and rule, as main prints them.
     */
    public String toString() {
        // The period is printed in whole seconds by integer division: 15000 prints "15s" and 1500
        // prints "1s".
        StringBuffer sb = new StringBuffer("Scheduler period=").append(POST_PERIOD / 1000).append("s batchSize=").append(POST_SIZE);
        MonitorFilter[] fs = getMonitorfilters();
        for (int i = 0; i < fs.length; i++) {
            // Arrays.asList gives list-style output, so two services print as [a, b].
            sb.append("\nMonitorFilter ").append(fs[i].getName()).append(" postservices=").append(java.util.Arrays.asList(fs[i].getPostservices()));
            RuleSet[] sets = fs[i].getRulesets();
            for (int j = 0; j < sets.length; j++) {
                sb.append("\n  ruleset ").append(sets[j].getName()).append(" enable=").append(sets[j].isEnable());
                Rule[] rules = sets[j].getRules();
                for (int k = 0; k < rules.length; k++) {
                    sb.append("\n    rule ").append(rules[k].getName()).append(" class=").append(rules[k].getClazz());
                    RuleParam[] ps = rules[k].getParams();
                    for (int m = 0; m < ps.length; m++)
                        sb.append(" ").append(ps[m].getName()).append("=").append(ps[m].getValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 添加一个MonitorFilter
     * @param monitorFilter
     */
    public void addMonitorfilter(MonitorFilter monitorFilter) {
        filters.add(monitorFilter);
    }

    /**
     * 删除一个MonitorFilter
     * @param monitorFilter
     */
    public void removeMonitorfilter(MonitorFilter monitorFilter) {
        // List.remove uses equals, and MonitorFilter does not override it, so only this exact
        // instance is removed, and only its first occurrence.
        filters.remove(monitorFilter);
    }

    /**
     * One ordered filter: a name, the ids of the services its output goes to, and its rulesets. It
     * is filled from a MonitorFilter element or assembled through the no-arg constructor and
     * mutators.
     */
    public static class MonitorFilter implements RuleFilterConfig{

        /*
         * 概念组 （non-Javadoc）
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#getRulesets()
         */
        private List rulesets = new ArrayList();
        /*
         * 输出实现(non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#getPostservices()
         */
        private List postservices = new ArrayList();
        /*
         * 本顺序名称(non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#getName()
         */
        private String name;

        public MonitorFilter(){
        }
        public MonitorFilter(Element e){
            // attributeValue returns null when the attribute is absent, so name may be null.
            this.name = e.attributeValue("name");
            List list=e.elements("postservice");
            for (int i = 0; i < list.size(); i++) {
                // getText keeps the element text as written, so surrounding whitespace becomes
                // part of the service id.
                postservices.add(((Element)list.get(i)).getText());
            }
            list=e.elements("ruleset");
            for (int i = 0; i < list.size(); i++) {
                rulesets.add(new RuleSet((Element)list.get(i)));
            }           
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#getRulesets()
         */
        public RuleSet[] getRulesets() {
            // The list is copied into a RuleSet[], so only RuleSet instances should be passed to
            // addRuleset. Any other RuleSetConfig would make this copy throw ArrayStoreException.
            return (RuleSet[]) rulesets.toArray(new RuleSet[0]);
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#addRuleset(com.ai.appframe2.monitor.poster.rule.RuleSetConfig)
         */
        public void addRuleset(RuleSetConfig rSet) {
            rulesets.add(rSet);
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#removeRuleset(com.ai.appframe2.monitor.poster.rule.RuleSetConfig)
         */
        public void removeRuleset(RuleSetConfig rSet) {
            rulesets.remove(rSet);
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#getPostservices()
         */
        public String[] getPostservices() {
            return (String[])postservices.toArray(new String[postservices.size()]);
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#getName()
         */
        public String getName() {
            return name;
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#setName(java.lang.String)
         */
        public void setName(String name) {
            this.name = name;
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#addPostservice(java.lang.String)
         */
        public void addPostservice(String serviceid) {
            postservices.add(serviceid);
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleFilterConfig#removePostservice(java.lang.String)
         */
        public void removePostservice(String serviceid) {
            // Removes only the first equal id, so a duplicated service id stays listed once more.
            postservices.remove(serviceid);
            
        }
        
    }

    /**
     * One named ruleset with an enable flag and its rules, read from a ruleset element.
     */
    public static class RuleSet implements RuleSetConfig{

        /*
         * 概念组名称(non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#getName()
         */
        private String name;
        /*
         * 是否开启该概念组(non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#isEnable()
         */
        private boolean enable;
        /*
         * 规则定义(non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#getRules()
         */
        private List rules = new ArrayList();
        public RuleSet(){
        }
        public RuleSet(Element e){
            this.name = e.attributeValue("name");
            // Boolean.valueOf is true only for the text "true" in any case. An absent attribute or
            // any other text, such as "yes", yields false, so a ruleset is disabled unless
            // enable="true" is written.
            this.enable = Boolean.valueOf(e.attributeValue("enable")).booleanValue();
            List list=e.elements("rule");
            for (int i = 0; i < list.size(); i++) {
                rules.add(new Rule((Element)list.get(i)));
            }           
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#getRules()
         */
        public Rule[] getRules() {
            // Copied into a Rule[], so addRule must be given Rule instances, or this copy throws
            // ArrayStoreException.
            return (Rule[]) rules.toArray(new Rule[0]);
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#addRule(com.ai.appframe2.monitor.poster.rule.RuleConfig)
         */
        public void addRule(RuleConfig r) {
            rules.add(r);
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#removeRule(com.ai.appframe2.monitor.poster.rule.RuleConfig)
         */
        public void removeRule(RuleConfig r) {
            rules.remove(r);
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#getName()
         */
        public String getName() {
            return name;
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#setName(java.lang.String)
         */
        public void setName(String name) {
            this.name = name;
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#isEnable()
         */
        public boolean isEnable() {
            return enable;
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleSetConfig#setEnable(boolean)
         */
        public void setEnable(boolean enable) {
            this.enable = enable;
        }
        
    }
    /**
     * One rule: a name, the name of the class that implements it, and its params.
     */
    public static class Rule implements RuleConfig{

        /*
         * 规则定义定义
         */
        private String name;
        /*
         * 规则定义class
         */
        private String clazz;
        /*
         * 规则定义参数
         */
        private List params = new ArrayList();
         
        public Rule(){
        }
        public Rule(Element e){
            this.name = e.attributeValue("name");
            // This is the class name that MonitorRuleSet later loads and instantiates for the
            // rule.
            this.clazz = e.attributeValue("class");
            List list=e.elements("param");
            for (int i = 0; i < list.size(); i++) {
                params.add(new Param((Element)list.get(i)));
            }           
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleConfig#getParams()
         */
        public RuleParam[] getParams() {
            return (RuleParam[]) params.toArray(new RuleParam[params.size()]);
        }

        /**
         * Called with a Param, this more specific overload is chosen over addParam(RuleParam).
         * Both append to the same list.
         */
        public void addParam(Param p){
            params.add(p);
        }
        public void removeParam(Param p){
            params.remove(p);
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleConfig#getClazz()
         */
        public String getClazz() {
            return clazz;
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleConfig#setClazz(java.lang.String)
         */
        public void setClazz(String clazz) {
            this.clazz = clazz;
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleConfig#getName()
         */
        public String getName() {
            return name;
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleConfig#setName(java.lang.String)
         */
        public void setName(String name) {
            this.name = name;
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleConfig#getPara(java.lang.String)
         */
        public String[] getPara(String name) {
            // Collects the value of every param with the given name, in list order. For example,
            // params opid=1001, level=2, opid=1002 give {"1001","1002"} for "opid", and an unknown
            // name gives an empty array.
            List list=new ArrayList();
            for (int i = 0; i < params.size(); i++) {
                // Each element is cast to Param, so params added as another RuleParam type make
                // this throw ClassCastException. A param whose name is null throws when equals is
                // called on it.
                if(((Param)params.get(i)).name.equals(name)){
                    list.add(((Param)params.get(i)).getValue());
                }
            }
            return (String[]) list.toArray(new String[list.size()]);            
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleConfig#addParam(com.ai.appframe2.monitor.poster.rule.RuleParam)
         */
        public void addParam(RuleParam para){
            params.add(para);
        }

        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleConfig#removeParam(com.ai.appframe2.monitor.poster.rule.RuleParam)
         */
        public void removeParam(RuleParam para) {
            params.remove(para);
        }  
    };
    /**
     * A single name/value pair. In XML the name comes from the attribute and the value from the
     * element text.
     */
    public static class Param implements RuleParam{

        private String name;
        private String value;
        public Param(String name,String value){
            this.name = name;
            this.value = value;
        }
        public Param(Element e){
            this.name = e.attributeValue("name");
            this.value = e.getText();
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleParam#getName()
         */
        public String getName() {
            return name;
        }
 
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleParam#setName(java.lang.String)
         */
        public void setName(String name) {
            this.name = name;
        }
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleParam#getValue()
         */
        public String getValue() {
            return value;
        }
 
        /* (non-Javadoc)
         * @see com.ai.appframe2.monitor.poster.rule.RuleParam#setValue(java.lang.String)
         */
        public void setValue(String value) {
            this.value = value;
        }
        
    }
}

/*
 * A named ruleset of IMonitorRule instances, each created from a configured class name. A record
 * matches only when every rule matches it. Each set registers itself as an MBean under
 * "AppframeMonitorRuleSet:name=" plus its name when constructed. destory unregisters that MBean
 * and calls destory on every rule. addRule and removeRule replace the rules array with a new copy
 * rather than editing it in place.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

import org.apache.log4j.Logger;

/**
 * 规则概念组，满足若干规则(与关系)的集合<br>
 * 用于判断某条监控信息是否属于某个概念组中<br>
 */
public class MonitorRuleSet extends AIMBeanBase{
    /**
     * 规则集合
     */
    private IMonitorRule[] rules = new IMonitorRule[0];
    /**
     * 规则是否激活
     */
    private boolean enable = true;
    /**
     * 规则名称
     */
    private String name;

    private static transient Logger log = Logger.getLogger(MonitorRuleSet.class);

    
    public MonitorRuleSet(String setname) {
        this.name = setname;
        // Starts with no rules and enabled, and with no rules match returns true, so this set
        // accepts every record until rules are added.
        MBeanManager.registerMBean("AppframeMonitorRuleSet:name=" + name, this);

    }

    public MonitorRuleSet(RuleSetConfig ruleSetConfig) {
        this.name = ruleSetConfig.getName();
        this.enable = ruleSetConfig.isEnable();
        List lRules = new ArrayList();
        for (int i = 0; i < ruleSetConfig.getRules().length; i++) {
            try {
                IMonitorRule rule = createMonitorRule(ruleSetConfig.getRules()[i]);
                lRules.add(rule);
            } catch (Exception e) {
                log.error("Failed to load monitor rule named "
                        + ruleSetConfig.getRules()[i].getName() + "：", e);
            }
        }
        rules = (IMonitorRule[]) lRules.toArray(new IMonitorRule[0]);
        MBeanManager.registerMBean("AppframeMonitorRuleSet:name=" + name, this);
    }
    /**
     * 释放
     */
    public void destory() {
        MBeanManager.unRegisterMBean("AppframeMonitorRuleSet:name=" + name);
        for (int i = 0; i < rules.length; i++)
            rules[i].destory();
    }

    /**
     * 规则集与(AND)关系判断，集合中所有规则均满足时返回true
     * 
     * @param data
     * @return
     */
    public boolean match(MonitorDataRawStruct data) {
        // Evaluates every rule even after one fails, so each rule's match runs on every record. An
        // empty rule array returns true.
        boolean flag = true;
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].match(data) == false) {
                flag = false;
            }
        }
        return flag;
    }
    /**
     * 返回所有规则
     * 
     * @return
     */
    public IMonitorRule[] getRules() {
        // Returns the internal array itself, so writing into it changes the set's rules.
        return this.rules;
    }

    public boolean isEnable() {
        return enable;
    }
    /**
     * 设置状态
     * 
     * @param enable
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public String getRulenames() {
        // Produces text such as "{a,b}", or "{}" when the set has no rules.
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < rules.length; i++) {
            sb.append(rules[i].getName());
            if (i != rules.length - 1) sb.append(",");
        }
        return sb.append("}").toString();
    }

    /**
     * 添加一个规则
     * @param rulename
     * @param ruleclass
     * @throws Exception
     */
    public void addRule(String rulename, String ruleclass) throws Exception{
        // The rule is named and initialised as a configured one, so removeRule finds it by that name.
        MonitorRuleConfig.Rule config = new MonitorRuleConfig.Rule();
        config.setName(rulename);
        config.setClazz(ruleclass);
        IMonitorRule rule = createMonitorRule(config);
        synchronized (rules) {
            IMonitorRule[] temp = new IMonitorRule[rules.length + 1];
            System.arraycopy(rules, 0, temp, 0, rules.length);
            temp[temp.length - 1] = rule;
            rules = temp;
        }
        
    }
    /**
     * 删除一个规则
     * @param rulename
     */
    public void removeRule(String rulename) {
        synchronized (rules) {
            // Only the first rule with that name is destroyed and removed. For [a,b,c], removing b
            // (i=1) copies a, then c, giving [a,c]. An unknown name changes nothing.
            for (int i = 0; i < rules.length; i++) {
            if (rules[i].getName().equals(rulename)) {
                rules[i].destory();
                IMonitorRule[] temp = new IMonitorRule[rules.length - 1];
                System.arraycopy(rules, 0, temp, 0, i);
                System.arraycopy(rules, i + 1, temp, i, rules.length - 1 - i);
                rules = temp;
                break;
                }
            }
        }
        
    }
    /**
     * 根据配置初始化规则
     * @param rule
     * @return
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    private IMonitorRule createMonitorRule(MonitorRuleConfig.Rule rule)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // The class needs an accessible no-arg constructor for newInstance. The ruleset name is
        // set before init, so init can already see it.
        IMonitorRule ruleclazz = (IMonitorRule) ClassLoaderUtil.loadClass(
                rule.getClazz()).newInstance();
        ruleclazz.setRulesetname(name);
        ruleclazz.init(rule);
        return ruleclazz;
    }

    protected void buildDynamicMBeanInfo() {
        MBeanAttributeInfo nameattr = new MBeanAttributeInfo("name","String","Ruleset Name",true,false,false);
        // Of the three attributes, only enable is declared writable.
        MBeanAttributeInfo enableattr = new MBeanAttributeInfo("enable","boolean","Is Enable",true,true,true);
        MBeanAttributeInfo rulesattr = new MBeanAttributeInfo("rulenames","String","Rule List",true,false,false);
        dMBeanInfo=new MBeanInfo(getClass().getName(),name,new MBeanAttributeInfo[]{nameattr,enableattr,rulesattr},null,null,null);
        
    }
}

/*
 * Filters batches of monitor records through an ordered list of MonitorRuleSets and hands the
 * records that pass to each configured MonitorPostFactory. setFilterConfig fills the rulesets and
 * looks up the post factories by id through ServiceFactory; it must run before doFilter, because
 * init does nothing. A record passes if any enabled ruleset matches it, and each ruleset requires
 * all of its own rules. clear and destroy call destory on every ruleset and drop the factories,
 * after which doFilter posts nothing. The name and the joined post service ids are declared as
 * read-only MBean attributes.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.monitor.poster.MonitorPostFactory;
import com.ai.appframe2.monitor.poster.filter.IMonitorDataFilter;
import com.ai.appframe2.monitor.poster.filter.MonitorConfig;
import com.ai.appframe2.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;

import org.apache.log4j.Logger;

/**
 * 监控规则顺序过滤
 */
public class MonitorRuleFilter extends AIMBeanBase implements IMonitorDataFilter {

    /**
     * Creates a filter and calls init, whose body is empty, so this only exercises construction.
     */
    public static void main(String[] args) {
        new MonitorRuleFilter().init(new MonitorConfig());
    }

 
    /*
     * 概念组
     */
    private List rulesets = new ArrayList();
    /*
     * 输出接口
     */
    private MonitorPostFactory[] postFactorys;
    /*
     * 输出实现名称
     */
    private String[]             postServiceNames;
    /*
     * 本顺序名称
     */
    private String               name;

    private transient Logger     log = Logger.getLogger(MonitorRuleFilter.class);

    /*
     * (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.filter.IMonitorDataFilter#init(com.ai.appframe2.monitor.poster.filter.MonitorConfig)
     */
    public void init(MonitorConfig monitorConfig) {

    }

    /*
     * (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.filter.IMonitorDataFilter#doFilter(com.ai.appframe2.monitor.poster.MonitorDataRawStruct[])
     */
    public void doFilter(MonitorDataRawStruct[] datas) {
        // A record is kept at most once. Disabled rulesets are skipped, and the first enabled
        // ruleset that matches ends the search. With rulesets A (disabled), B and C, a record that
        // matches both B and C is added once, at B.
        List ruleddatas = new ArrayList();
        for (int i = 0; i < datas.length; i++) {
            for (int j = 0; j < rulesets.size(); j++) {
                MonitorRuleSet ruleset = (MonitorRuleSet) rulesets.get(j);
                if (ruleset.isEnable() == false)
                    continue;
                if (ruleset.match(datas[i])) {
                    ruleddatas.add(datas[i]);
                    break;
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("monitor data size: " + datas.length);
            log.debug("filtered data size: " + ruleddatas.size());
        }
        MonitorDataRawStruct[] filteredDatas = (MonitorDataRawStruct[]) ruleddatas
                .toArray(new MonitorDataRawStruct[ruleddatas.size()]);
        // Every factory receives the same array, even when it is empty. A failure in one factory
        // is logged and the rest still run. A null array, as after clear, posts nothing.
        for (int i = 0; postFactorys != null && i < postFactorys.length; i++) {
            try {
                this.postFactorys[i].postRecordData(filteredDatas);
            } catch (Throwable e) {
                log.error("Output monitor information error:", e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.filter.IMonitorDataFilter#destroy()
     */
    public void destroy() {
        clear();
    }

    public void clear() {
        for (int i = 0; i < this.rulesets.size(); i++) {
            MonitorRuleSet ruleset = (MonitorRuleSet) this.rulesets.get(i);
            ruleset.destory();
        }
        this.rulesets.clear();
        this.postFactorys = null;
    }

    /**
     * Appends rulesets without clearing the current ones, so a second call adds duplicates. Errors
     * are logged rather than thrown, and rulesets added before the failure stay.
     */
    public void setFilterConfig(RuleFilterConfig filterConfig){
        try {
            this.name = filterConfig.getName();
            RuleSetConfig[] setConfigs = filterConfig.getRulesets();
            for (int i = 0; i < setConfigs.length; i++) {
                MonitorRuleSet monitorRuleSet = new MonitorRuleSet(setConfigs[i]);
                this.rulesets.add(monitorRuleSet);
            }
            // The factory and name arrays line up by index with the configured service ids.
            this.postFactorys = new MonitorPostFactory[filterConfig.getPostservices().length];
            this.postServiceNames = new String[filterConfig.getPostservices().length];
            for (int i = 0; i < postFactorys.length; i++) {
                postFactorys[i] = (MonitorPostFactory) ServiceFactory
                        .getService(filterConfig.getPostservices()[i]);
                postServiceNames[i] = filterConfig.getPostservices()[i];
            }
        } catch (Exception e) {
            log
                    .error(
                            "Initializing monitor rule configuration failed,please check the configuration file monitor-rule-config.xml",
                            e);
        }
    }
    /**
     * 获取所有概念组
     * @return
     */
    public MonitorRuleSet[] getRulesets() {
        return (MonitorRuleSet[]) rulesets.toArray(new MonitorRuleSet[rulesets
                .size()]);
    }

    /**
     * 获取所有概念组名称字符
     * 
     * @return
     */
    public String getRulesetnames() {
        // Joins ruleset names with commas, for example "A,B". Returns an empty string when there
        // are none.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.rulesets.size(); i++) {
            MonitorRuleSet ruleset = (MonitorRuleSet) this.rulesets.get(i);
            sb.append(ruleset.getName());
            if (i != this.rulesets.size() - 1) sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 添加概念组
     * 
     * @param sets
     */
    public void addRuleSets(MonitorRuleSet[] sets) {
        // The given sets are added as they are, so they must already be built, and their own
        // constructors have already registered their MBeans.
        for (int i = 0; i < sets.length; i++) {
            this.rulesets.add(sets[i]);
        }
    }

    /**
     * 添加概念组
     * 
     * @param setname
     */
    public void addRuleSet(String setname) {
        // A set built only from a name has no rules and is enabled, so it matches every record
        // until rules are added.
        MonitorRuleSet set = new MonitorRuleSet(setname);
        this.rulesets.add(set);
    }

    /**
     * 删除概念组
     * 
     * @param sets
     */
    public void removeRuleSets(MonitorRuleSet[] sets) {
        for (int i = 0; i < sets.length; i++) {
            // destory runs only when the set was actually in this list, so a set that is not held
            // here keeps its MBean registration.
            boolean isSuccess = this.rulesets.remove(sets[i]);
            if (isSuccess) sets[i].destory();
        }
    }

    /**
     * 删除概念组
     * 
     * @param setname
     */
    public void removeRuleSet(String setname) {
        // Both the matching set is removed from the list and its destory is called.
        for (int i = 0; i < this.rulesets.size(); i++) {
            MonitorRuleSet set = (MonitorRuleSet) this.rulesets.get(i);
            if (set.getName().equals(setname)) {
                this.rulesets.remove(i);
                set.destory();
            }
        }
    }

    /**
     * 重置概念组
     * 
     * @param sets
     */
    public void resetRuleSets(MonitorRuleSet[] sets) {
        // The current sets are destroyed, which unregisters their MBeans, before the list is
        // swapped for the caller's sets.
        for (int i = 0; i < this.rulesets.size(); i++) {
            MonitorRuleSet ruleset = (MonitorRuleSet) this.rulesets.get(i);
            ruleset.destory();
        }
        rulesets.clear();
        for (int i = 0; i < sets.length; i++) {
            this.rulesets.add(sets[i]);
        }
    }
    /**
     * 重置概念组
     * 
     * @param setConfigs
     */
    public void resetRuleSets(RuleSetConfig[] setConfigs) {
        // Same as the array form, except that new MonitorRuleSets are built from configs, which
        // loads their rule classes.
        for (int i = 0; i < this.rulesets.size(); i++) {
            MonitorRuleSet ruleset = (MonitorRuleSet) this.rulesets.get(i);
            ruleset.destory();
        }
        this.rulesets.clear();
        for (int i = 0; i < setConfigs.length; i++) {
            MonitorRuleSet monitorRuleSet = new MonitorRuleSet(setConfigs[i]);
            this.rulesets.add(monitorRuleSet);
        }
    }


    /**
     * 获取本顺序名称
     * @return
     */
    public String getName() {
        return name;
    }
    /**
     * 设置本顺序名称
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * 设置输出实现
     * @param postservices
     */
    public void setPostservices(String[] postservices) {
        // Stores the caller's array itself, and both arrays are replaced together, so factory i
        // always belongs to name i.
        this.postServiceNames = postservices;
        this.postFactorys=new MonitorPostFactory[postservices.length];
        for (int i = 0; i < postservices.length; i++) {
            postFactorys[i] = (MonitorPostFactory) ServiceFactory.getService(postServiceNames[i]);
        }
    }
    /**
     * 取得输出实现名称
     * @return
     */
    public String getPostfactorys() {
        // Joins the service ids with CRLF line breaks for display as the postfactorys attribute.
        // The result is empty when no services are set.
        StringBuffer sb = new StringBuffer();
        if(postServiceNames!=null){
            for (int i = 0; i < postServiceNames.length; i++) {
                sb.append(postServiceNames[i]);
                if(i!=postServiceNames.length-1) sb.append("\r\n");
            }
        }
        return sb.toString();
    }
    
    protected void buildDynamicMBeanInfo() {
        MBeanAttributeInfo nameattr = new MBeanAttributeInfo("name","String","Filter name",true,false,false);
        MBeanAttributeInfo postssattr = new MBeanAttributeInfo("postfactorys","String","Output implement class",true,false,false);
        // Both attributes are declared readable but not writable. The MBean description is the
        // filter's name at the time this runs.
        dMBeanInfo=new MBeanInfo(getClass().getName(),name,new MBeanAttributeInfo[]{nameattr,postssattr},null,null,null);        
    }

}

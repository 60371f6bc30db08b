/*
 * Module startup for rule monitoring. setConfigData must be called first; initial then reads the
 * ruleconfig child's name attribute and loads that config through AIRootConfig. It builds one
 * MonitorRuleFilter per configured filter and registers each with MonitorRuleFilterManager.
 * Without a ruleconfig element nothing happens. Any exception is logged rather than thrown, and
 * filters registered before the failure remain.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.monitor.poster.filter.MonitorConfig;
import com.ai.appframe2.monitor.poster.filter.MonitorRuleFilterManager;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/*
 * 规则监控初始化
 */
public class MonitorRuleInitial implements ModuleInitial {
    
    private transient Logger log = Logger.getLogger(MonitorRuleInitial.class);
    
    Element configData;
    
    public void setConfigData(Element configData) {
        this.configData = configData;
    }

    public void initial() {
        try {
            Element ruleconfig = configData.element("ruleconfig");
           if(ruleconfig!=null){
               MonitorRuleConfig monitorRuleConfig = new MonitorRuleConfig(AIRootConfig.getConfigInfo(ruleconfig.attributeValue("name")));
               for (int i = 0; i < monitorRuleConfig.getMonitorfilters().length; i++) {
                 MonitorRuleFilter filter = new MonitorRuleFilter();
                 filter.init(new MonitorConfig());
                 filter.setFilterConfig(monitorRuleConfig.getMonitorfilters()[i]);
                 MonitorRuleFilterManager.addMonitorRuleFilter(filter);
             }	
           }

        } catch (Exception e) {
            log.error("Initialize monitor module error：", e);
        }

    }

}

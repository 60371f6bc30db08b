/*
 * Matches monitor records whose client info carries a UIID from a configurable set, so only calls
 * made from chosen pages are picked. The set is a HashMap of UIID keys. init seeds it from
 * parameter values after registering a String[] attribute and two operations with the base rule.
 * match reads the set, while the operations and the attribute setter change it for later records.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.HashMap;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

/**按照界面框架的UIID进行监控，根据UIID来对相应页面的接口调用进行监控
 * <p>
 * does monitor data match the rule or not?
 * </p>
 */
public class UIIDMonitorRule extends BaseMonitorRule {
    /**
     * UIIDs as keys; "1" is only a presence marker.
     */
    private HashMap monitorUiidMap=new HashMap();
    /**
     * The UIID set is exposed under the attribute name monitoredStatements, the same string the
     * statement rule uses, so JMX clients must ask for that name.
     */
    private String statementsattrname="monitoredStatements";
    /**
     * After metadata registration and the base init, each RuleParam value is stored as a monitored
     * UIID.
     */
    public void init(RuleConfig ruleconfig){
        String uiidMonitor=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.monitor", new String[]{" Uiid"});
        addMBeanAttributeInfo(new MBeanAttributeInfo(statementsattrname,"String[]",uiidMonitor,true,true,false));
        addMBeanOperationInfo(getAddUiidOperation());
        addMBeanOperationInfo(getRemoveUiidOperation());
        
        super.init(ruleconfig);
        RuleParam[] monitorstatements=ruleconfig.getParams();
        for(int i=0;i<monitorstatements.length;i++){
        	monitorUiidMap.put(monitorstatements[i].getValue(),"1");
        }
    }
    
    /**判断监控数据是否符合监控规则
     * @param data
     * @return
     */
    public boolean match(MonitorDataRawStruct data){
        // No client info means no UIID, so the record is not matched.
        if(data.getClientInfo()==null){
            return false;
        }
        String uiid=data.getClientInfo().getUiid();
        // Example: with {"U100","U200"} loaded, a record from "U200" returns true and one from
        // "U300" returns false.
        if(monitorUiidMap.get(uiid)!=null){
            return true;
        }
        return false;
    }
    
    /**增加监控指定UIID
     * @param uiid
     */
    public void addMonitorUiid(String uiid){
    	// A UIID already present is simply overwritten with the same marker.
    	monitorUiidMap.put(uiid,"1");
    }
    
    /**删除某UIID的监控
     * @param uiid
     */
    public void removeMonitorUiid(String uiid){
    	// Removing a UIID that is not monitored changes nothing.
    	monitorUiidMap.remove(uiid);
    }
    
	
	/**
	 * 查询已监控的UIID
	 */
	public Object getAttribute(String attrName)
            throws AttributeNotFoundException, MBeanException, ReflectionException {
        if(statementsattrname.equals(attrName)){
            // Gives a new array of the current UIIDs, ordered by HashMap iteration rather than by
            // insertion.
            return (String[])monitorUiidMap.keySet().toArray(new String[monitorUiidMap.size()]);
        }
        // All other attribute names are resolved by the base rule.
        return super.getAttribute(attrName);
    }
	
	/** 设置监控的UIID，可以同时设置多个UIID
	 */
    public void setAttribute(Attribute attr)
            throws AttributeNotFoundException, InvalidAttributeValueException,
                   MBeanException, ReflectionException {
        if(statementsattrname.equals(attr.getName())){
            // Requires a String[] value; other types fail with ClassCastException.
            String[] ids=(String[])attr.getValue();
            // The whole set is replaced: setting {"U5"} over {"U1","U2"} leaves only "U5".
            monitorUiidMap.clear();
            for(int i=0;i<ids.length;i++){
            	monitorUiidMap.put(ids[i],"1");
            }
            // Handled here, so the base rule is skipped.
            return ;
        }
        super.setAttribute(attr);
    }
    
    /**
     * Metadata for addMonitorUiid: one String parameter, void return and ACTION impact, with text
     * from the add_monitor resource.
     */
    private MBeanOperationInfo getAddUiidOperation()
    {
    	String uiidMonitor=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_monitor", new String[]{" Uiid"});
        MBeanParameterInfo newIP=new MBeanParameterInfo("newuiid","String",uiidMonitor);
        MBeanOperationInfo addipoper=new MBeanOperationInfo("addMonitorUiid",uiidMonitor,new MBeanParameterInfo[]{newIP},"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
    /**
     * Metadata for removeMonitorUiid, described by the del_monitor resource.
     */
    private MBeanOperationInfo getRemoveUiidOperation()
    {
    	String uiidMonitor=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_monitor", new String[]{" Uiid"});
        MBeanParameterInfo removeIP=new MBeanParameterInfo("removeuiid","String",uiidMonitor);
        MBeanOperationInfo addipoper=new MBeanOperationInfo("removeMonitorUiid",uiidMonitor,new MBeanParameterInfo[]{removeIP},"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
}

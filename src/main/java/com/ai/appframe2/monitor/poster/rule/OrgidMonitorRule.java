/*
 * Decides whether a monitor record belongs to one of a configurable set of organization IDs,
 * reading the ID from the record's client info. The set lives in one HashMap used as a string set.
 * init seeds it from the rule parameter values and match only reads it. The add and remove
 * operations and the String[] attribute change or expose it at runtime. init must run first,
 * because it also registers that attribute and both operations with the base rule.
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

/**
 * 监控组织id，根据OrgId，来对相应组织下的接口调用进行监控。
 * 
 * <p>
 * does monitor data match the rule or not?
 * </p>
 */
public class OrgidMonitorRule extends BaseMonitorRule {
    /**
     * Keys are the monitored org IDs; the value "1" is only a presence marker, so lookups just
     * test for non-null.
     */
    private HashMap monitorOrgidMap=new HashMap();
    
    /**
     * Name under which the ID set is exposed as a String[] attribute; getAttribute and
     * setAttribute compare incoming names against it.
     */
    private String orgidsattrname="monitoredOrgids";
    /**
     * Registers the attribute and operation metadata before calling super.init, then adds each
     * parameter's value as a monitored ID; parameter names are ignored and a repeated value
     * collapses to one key.
     */
    public void init(RuleConfig ruleconfig){
        String orgId=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.monitor", new String[]{" Organize ID"});
        // The three flags make the attribute readable and writable, and mark it as not an "is"
        // getter.
        addMBeanAttributeInfo(new MBeanAttributeInfo(orgidsattrname,"String[]",orgId,true,true,false));
        addMBeanOperationInfo(getAddOrgidOperation());
        addMBeanOperationInfo(getRemoveOrgidOperation());
        
        super.init(ruleconfig);
        RuleParam[] monitororgids=ruleconfig.getParams();
        for(int i=0;i<monitororgids.length;i++){
            monitorOrgidMap.put(monitororgids[i].getValue(),"1");
        }
    }
    
    /**判断监控数据是否符合监控规则
     * @param data
     * @return
     */
    public boolean match(MonitorDataRawStruct data){
        // A record without client info carries no org ID, so it never matches.
        if(data.getClientInfo()==null){
            return false;
        }
        String orgid=data.getClientInfo().getOrgId();
        // Example: with {"A","B"} seeded, a record whose org ID is "B" returns true and one with
        // "C" returns false; a null org ID matches only if null was stored as a key, since HashMap
        // allows a null key.
        if(monitorOrgidMap.get(orgid)!=null){//组织ID匹配
            return true;
        }
        return false;
    }
    
    /**增加监控的组织ID
     * @param orgid
     */
    public void addMonitorOrgid(String orgid){
        // Adding an ID that is already present leaves the set unchanged.
        monitorOrgidMap.put(orgid,"1");
    }
    
    /**删除监控的组织id
     * @param orgid
     */
    public void removeMonitorOrgid(String orgid){
    	// Removing an ID that is not present does nothing.
    	monitorOrgidMap.remove(orgid);
    }
    
    /**
     * 查询已监控的组织id
     */
	public Object getAttribute(String attrName)
	throws AttributeNotFoundException, MBeanException, ReflectionException {
		if(orgidsattrname.equals(attrName)){
			// Builds a new array sized to the current set, in HashMap iteration order, which is
			// not insertion order.
			return (String[])monitorOrgidMap.keySet().toArray(new String[monitorOrgidMap.size()]);
		}
		// Any other attribute name is left to the base rule.
		return super.getAttribute(attrName);
	}

    /** 设置监控的组织ID，可以同时设置多个组织ID
     */
	public void setAttribute(Attribute attr)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		if(orgidsattrname.equals(attr.getName())){
            // The value must be a String[]; anything else fails the cast with ClassCastException.
            String[] ids=(String[])attr.getValue();
            // Clearing first makes this a full replacement, not a merge: setting {"X"} over
            // {"A","B"} leaves only "X", and an empty array leaves a rule that matches nothing.
            monitorOrgidMap.clear();
            for(int i=0;i<ids.length;i++){
                monitorOrgidMap.put(ids[i],"1");
            }
			// Returning here keeps the base class from also handling this attribute.
			return ;
		}
		super.setAttribute(attr);
	}
    
    /**
     * Describes addMonitorOrgid as an operation. Its name equals the public method, it takes one
     * String and returns void, and ACTION impact marks it as changing state. The description comes
     * from the add_monitor resource with the org ID label as argument.
     */
    private MBeanOperationInfo getAddOrgidOperation(){
        String addOrgId=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_monitor", new String[]{" Organize ID"});
        MBeanParameterInfo newIP=new MBeanParameterInfo("neworgid","String",addOrgId);
        MBeanOperationInfo addipoper=new MBeanOperationInfo("addMonitorOrgid",addOrgId,new MBeanParameterInfo[]{newIP},"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
    /**
     * Same shape for removeMonitorOrgid, with its description taken from the del_monitor resource.
     */
    private MBeanOperationInfo getRemoveOrgidOperation(){
        String delOrgId=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_monitor", new String[]{" Organize ID"});
        MBeanParameterInfo removeIP=new MBeanParameterInfo("removeorgid","String",delOrgId);
        MBeanOperationInfo addipoper=new MBeanOperationInfo("removeMonitorOrgid",delOrgId,new MBeanParameterInfo[]{removeIP},"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
}

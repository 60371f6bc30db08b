/*
 * Filters monitor records by the partition ID found in their call info, against a set of IDs kept
 * as HashMap keys. init registers a writable String[] attribute and add and remove operations with
 * the base rule, then loads every configured parameter value into the set. match reads the set for
 * each record. The operations add or drop single IDs, while setting the attribute swaps in a whole
 * new set, so runtime changes take effect on the next match.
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

/**按照PartitionId进行监控
 * <p>
 * does monitor data match the rule or not?
 * </p>
 */
public class PartitionIdMonitorRule extends BaseMonitorRule {
	/**
	 * Monitored partition IDs as keys; the "1" values only mark presence.
	 */
	private HashMap monitorPartitionIdMap=new HashMap();
	/**
	 * Attribute name compared in getAttribute and setAttribute to pick out the partition ID set.
	 */
	private String idsattrname="monitoredPartitionIds";
	/**
	 * Metadata is added before super.init runs; afterwards each RuleParam value, whatever its
	 * name, becomes a monitored partition ID.
	 */
	public void init(RuleConfig ruleconfig){
		String partitionId=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.monitor", new String[]{" PartitionId"});
		addMBeanAttributeInfo(new MBeanAttributeInfo(idsattrname,"String[]",partitionId,true,true,false));
		addMBeanOperationInfo(getAddPartitionIdOperation());
		addMBeanOperationInfo(getRemovePartitionIdOperation());
		
		super.init(ruleconfig);
		RuleParam[] monitorips=ruleconfig.getParams();
		for(int i=0;i<monitorips.length;i++){
			monitorPartitionIdMap.put(monitorips[i].getValue(),"1");
		}
	}
	
	/**增加监控partition
	 * @param newip
	 */
	public void addMonitorPartitionId(String newip){
		// Despite the parameter name, the argument is a partition ID; a duplicate just overwrites
		// the same key.
		monitorPartitionIdMap.put(newip,"1");
	}
	
	/**删除已监控的partition
	 * @param removeip
	 */
	public void removeMonitorPartitionId(String removeip){
		// A no-op when the ID is not in the set.
		monitorPartitionIdMap.remove(removeip);
	}
	
	/**判断监控数据是否符合该规则
	 * @param data
	 * @return
	 */
	public boolean match(MonitorDataRawStruct data){
		// Records with no call info have no partition ID and are rejected.
		if(data.getCallInfo()==null){
			return false;
		}
		String id=data.getCallInfo().getPartitionId();
		// Example: with {"P1","P2"} loaded, partition "P2" returns true and "P9" returns false;
		// matching uses String equality, so case must agree.
		if(monitorPartitionIdMap.get(id)!=null){//partition匹配
			return true;
		}
		return false;
	}
	
	/**
	 * 查询已监控的partition
	 */
	public Object getAttribute(String attrName)
            throws AttributeNotFoundException, MBeanException, ReflectionException {
        if(idsattrname.equals(attrName)){
            // Returns a fresh array of the current IDs; its order follows HashMap iteration and
            // may differ from the order they were added.
            return (String[])monitorPartitionIdMap.keySet().toArray(new String[monitorPartitionIdMap.size()]);
        }
        // Names other than the partition attribute fall through to the base rule.
        return super.getAttribute(attrName);
    }
	
	/** 设置监控的partition，可以同时设置多个partition
	 */
    public void setAttribute(Attribute attr)
            throws AttributeNotFoundException, InvalidAttributeValueException,
                   MBeanException, ReflectionException {
        if(idsattrname.equals(attr.getName())){
            // A value that is not a String[] makes this cast throw ClassCastException.
            String[] monitorips=(String[])attr.getValue();
            // The old set is emptied before the new IDs go in, so only the supplied IDs remain; an
            // empty array disables all matches.
            monitorPartitionIdMap.clear();
            for(int i=0;i<monitorips.length;i++){
            	monitorPartitionIdMap.put(monitorips[i],"1");
            }
            // Stops here so the base rule does not see an attribute it already handled.
            return ;
        }
        super.setAttribute(attr);
    }
    
    /**
     * Builds the metadata for addMonitorPartitionId: one String parameter, void result and ACTION
     * impact, with localized text from the add_monitor resource.
     */
    private MBeanOperationInfo getAddPartitionIdOperation(){
    	String addPartitionIdMonitor=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_monitor", new String[]{" PartitionId"});
        MBeanParameterInfo newPartitionId=new MBeanParameterInfo("newpartitionid","String",addPartitionIdMonitor);
        MBeanOperationInfo addidoper=new MBeanOperationInfo("addMonitorPartitionId",addPartitionIdMonitor,new MBeanParameterInfo[]{newPartitionId},"void",MBeanOperationInfo.ACTION);
        return addidoper;
    }
    
    /**
     * Matching metadata for removeMonitorPartitionId, with text from the del_monitor resource.
     */
    private MBeanOperationInfo getRemovePartitionIdOperation(){
    	String partitionId=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_monitor", new String[]{" PartitionId"});
        MBeanParameterInfo removePartitionId=new MBeanParameterInfo("removepartitionid","String",partitionId);
        MBeanOperationInfo addidoper=new MBeanOperationInfo("removeMonitorPartitionId",partitionId,new MBeanParameterInfo[]{removePartitionId},"void",MBeanOperationInfo.ACTION);
        return addidoper;
    }
}

/*
 * Selects monitor records by the server IP in their call info, matching against a mutable set of
 * IP strings. init registers a String[] attribute and add and remove operations with the base rule
 * and seeds the set from the configured parameter values. Afterwards, match only reads the set,
 * while the operations and the attribute setter change it.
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

/**按照server服务器ip进行监控，可设置多个IP
 * <p>
 * does monitor data match the rule or not?
 * </p>
 */
public class ServerIpMonitorRule extends BaseMonitorRule {
	/**
	 * IP strings as keys; the value "1" only records membership.
	 */
	private HashMap monitorIpMap=new HashMap();
	
	/**
	 * Attribute name used to expose and replace the whole IP set.
	 */
	private String ipsattrname="monitoredIPs";
	
	/**
	 * Registers metadata, runs the base init, then adds every parameter value as an IP; a value
	 * listed twice is stored once.
	 */
	public void init(RuleConfig ruleconfig){
		String monitorIp=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.monitor", new String[]{" IP"});
		addMBeanAttributeInfo(new MBeanAttributeInfo(ipsattrname,"String[]",monitorIp,true,true,false));
		addMBeanOperationInfo(getAddIpOperation());
		addMBeanOperationInfo(getRemoveIpOperation());
		
		super.init(ruleconfig);
		RuleParam[] monitorips=ruleconfig.getParams();
		for(int i=0;i<monitorips.length;i++){
			monitorIpMap.put(monitorips[i].getValue(),"1");
		}
	}
	
	/**监控指定ip上的应用，可以增加多个ip
	 * @param newip
	 */
	public void addMonitorIP(String newip){
		monitorIpMap.put(newip,"1");
	}
	
	/**删除已经监控的某个ip
	 * @param removeip
	 */
	public void removeMonitorIP(String removeip){
		monitorIpMap.remove(removeip);
	}
	
	/**判断监控数据是否符合该规则
	 * @param data
	 * @return
	 */
	public boolean match(MonitorDataRawStruct data){
		// Without call info there is no server IP to compare, so the record does not match.
		if(data.getCallInfo()==null){
			return false;
		}
		String ip=data.getCallInfo().getServerIP();
		if(monitorIpMap.get(ip)!=null){//ip匹配
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the monitored IPs as a new array for the IP attribute name and delegates every other
	 * name to the base rule.
	 */
	public Object getAttribute(String attrName)
            throws AttributeNotFoundException, MBeanException, ReflectionException {
        if(ipsattrname.equals(attrName)){
            return (String[])monitorIpMap.keySet().toArray(new String[monitorIpMap.size()]);
        }
        return super.getAttribute(attrName);
    }

    /**
     * For the IP attribute, the value must be a String[]; it fully replaces the current set, and
     * the base rule is never reached.
     */
    public void setAttribute(Attribute attr)
            throws AttributeNotFoundException, InvalidAttributeValueException,
                   MBeanException, ReflectionException {
        if(ipsattrname.equals(attr.getName())){
            String[] monitorips=(String[])attr.getValue();
            // Clearing makes the update a replacement: {"B"} over {"A"} leaves only "B".
            monitorIpMap.clear();
            for(int i=0;i<monitorips.length;i++){
                monitorIpMap.put(monitorips[i],"1");
            }
            return ;
        }
        super.setAttribute(attr);
    }

	/**
	 * Builds the metadata for addMonitorIP, whose operation name and single String parameter line
	 * up with the public method; ACTION marks it as state-changing.
	 */
	private MBeanOperationInfo getAddIpOperation(){
		String addMonitor=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_monitor", new String[]{" IP"});
		MBeanParameterInfo newIP=new MBeanParameterInfo("newip","String",addMonitor);
		MBeanOperationInfo addipoper=new MBeanOperationInfo("addMonitorIP",addMonitor,new MBeanParameterInfo[]{newIP},"void",MBeanOperationInfo.ACTION);
		return addipoper;
	}
	
	/**
	 * Same as above for removeMonitorIP, using the del_monitor resource text.
	 */
	private MBeanOperationInfo getRemoveIpOperation(){
		String delMonitor=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_monitor", new String[]{" IP"});
		MBeanParameterInfo removeIP=new MBeanParameterInfo("removeip","String",delMonitor);
		MBeanOperationInfo addipoper=new MBeanOperationInfo("removeMonitorIP",delMonitor,new MBeanParameterInfo[]{removeIP},"void",MBeanOperationInfo.ACTION);
		return addipoper;
	}
}

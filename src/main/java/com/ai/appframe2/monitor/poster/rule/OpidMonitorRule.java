/*
 * A rule that matches monitor records whose client operator id is in a monitored set. The set is
 * held as the keys of a HashMap with the placeholder value "1". init seeds it from the values of
 * all rule params, ignoring the param names. It also declares a read/write monitoredOpids
 * attribute and add/remove operations, so the set can be read, replaced or edited at run time.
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

/*
 * 按操作员id采集监控信息规则
 */
public class OpidMonitorRule extends BaseMonitorRule {
    private HashMap monitorOpidMap = new HashMap();
    private String opidsattrname="monitoredOpids";
    public void init(RuleConfig ruleconfig) {
        String operatorId = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.monitor", new String[]{" Operator ID"});
        addMBeanAttributeInfo(new MBeanAttributeInfo(opidsattrname,"String[]",operatorId,true,true,false));
        addMBeanOperationInfo(getAddOpidOperation());
        addMBeanOperationInfo(getRemoveOpidOperation());
        super.init(ruleconfig);
        RuleParam[] monitoropids = ruleconfig.getParams();
        for (int i = 0; i < monitoropids.length; i++) {
            // Only param values are used, so <param name="x">1001</param> monitors id 1001
            // whatever the name is. Duplicate values collapse into one key.
            monitorOpidMap.put(monitoropids[i].getValue(), "1");
        }
    }

    public boolean match(MonitorDataRawStruct data) {
        // Records without client info never match. A null operator id matches only if null itself
        // was added as an id.
        if(data.getClientInfo()==null) return false;
        String opid = data.getClientInfo().getOpId();
        if (monitorOpidMap.get(opid) != null) return true;
        return false;
    }

    /**
     * 增加监控工号
     * 
     * @param opid
     */
    public void addMonitorOpid(String opid) {
        this.monitorOpidMap.put(opid, "1");

    }

    /**
     * 删除监控工号
     */
    public void removeMonitorOpid(String opid) {
        this.monitorOpidMap.remove(opid);
    }
    

    public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
        if(opidsattrname.equals(attrName)){
            // Returns the ids as a String[] in HashMap order, which is unspecified.
            return (String[])this.monitorOpidMap.keySet().toArray(new String[this.monitorOpidMap.size()]);    
        }
        else{
            return super.getAttribute(attrName);    
        }
	}

	public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
	    if(opidsattrname.equals(attr.getName())){
	        // The value must be a String[], or the cast throws ClassCastException. The set is
	        // replaced rather than merged, so writing {"1001"} leaves only 1001 monitored.
	        String[] ids=(String[])attr.getValue();
	        monitorOpidMap.clear();
            for (int i = 0; i < ids.length; i++) {
                monitorOpidMap.put(ids[i], "1");
            }
	    }
	    else{
	        super.setAttribute(attr);
	    }
}

    private MBeanOperationInfo getAddOpidOperation() {
    	String addOperatorId = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_monitor", new String[]{" Operator ID"});
        MBeanParameterInfo newIP = new MBeanParameterInfo("newopid", "String",addOperatorId);
        // The operation name is the same as the public method addMonitorOpid, and it takes one
        // String parameter.
        MBeanOperationInfo addipoper =  new MBeanOperationInfo("addMonitorOpid",addOperatorId
                , new MBeanParameterInfo[] { newIP }, "void", MBeanOperationInfo.ACTION);
        return addipoper;
    }

    private MBeanOperationInfo getRemoveOpidOperation() {
    	String delOperatorId = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_monitor", new String[]{" Operator ID"});
        MBeanParameterInfo removeIP = new MBeanParameterInfo("removeopid", "String",delOperatorId);
        // The operation name is the same as the public method removeMonitorOpid, and it takes one
        // String parameter.
        MBeanOperationInfo addipoper =  new MBeanOperationInfo("removeMonitorOpid",delOperatorId
                , new MBeanParameterInfo[] { removeIP }, "void", MBeanOperationInfo.ACTION);
        return addipoper;
    }

}

/*
 * Marks monitor records as matching when the SQL statement in their call info is one of a set of
 * statement strings. The set lives in a HashMap keyed by statement text. init fills it from the
 * rule parameter values after registering a String[] attribute and add and remove operations with
 * the base rule. match reads it per record, and the operations and attribute setter edit or
 * replace it at runtime.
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

/**按照sql监控，根据Statement进行监控
 * <p>
 * does monitor data match the rule or not?
 * </p>
 */
public class StatementMonitorRule extends BaseMonitorRule {
    /**
     * Statement texts as keys with a marker value of "1"; only key presence is ever checked.
     */
    private HashMap monitorStatementMap=new HashMap();
    /**
     * Attribute name under which the statement set is read and written as a String[].
     */
    private String statementsattrname="monitoredStatements";
    /**
     * Metadata is registered first, then the base init runs, then each parameter value becomes a
     * monitored statement.
     */
    public void init(RuleConfig ruleconfig){
        String statement=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.monitor", new String[]{" Statement"});
        addMBeanAttributeInfo(new MBeanAttributeInfo(statementsattrname,"String[]",statement,true,true,false));
        addMBeanOperationInfo(getAddStatementOperation());
        addMBeanOperationInfo(getRemoveStatementOperation());
        
        super.init(ruleconfig);
        RuleParam[] monitorstatements=ruleconfig.getParams();
        for(int i=0;i<monitorstatements.length;i++){
            monitorStatementMap.put(monitorstatements[i].getValue(),"1");
        }
    }
    
    /**判断监控数据是否符合该规则
    * @param data
    * @return
    */
    public boolean match(MonitorDataRawStruct data){
        // Records lacking call info have no statement and cannot match.
        if(data.getCallInfo()==null){
            return false;
        }
        String statement=data.getCallInfo().getStatement();
        // Lookup is by exact string equality, so any difference in whitespace, case or literal
        // values makes a statement a different key: "select * from t" does not match "SELECT *
        // FROM t".
        if(monitorStatementMap.get(statement)!=null){
            return true;
        }
        return false;
    }
    
    /**增加监控指定SQL
     * @param statement
     */
    public void addMonitorStatement(String statement){
        // Adding the same statement twice keeps a single entry.
        monitorStatementMap.put(statement,"1");
    }
    
    /**删除某SQL的监控
     * @param statement
     */
    public void removeMonitorStatement(String statement){
    	// Unknown statements are ignored.
    	monitorStatementMap.remove(statement);
    }
	
	/**
	 * 查询已监控的SQL
	 */
	public Object getAttribute(String attrName)
            throws AttributeNotFoundException, MBeanException, ReflectionException {
        if(statementsattrname.equals(attrName)){
            // Copies the keys into a new array whose order follows HashMap iteration.
            return (String[])monitorStatementMap.keySet().toArray(new String[monitorStatementMap.size()]);
        }
        // Other attribute names are passed to the base rule.
        return super.getAttribute(attrName);
    }
	
	/** 设置监控的SQL，可以同时设置多个SQL
	 */
    public void setAttribute(Attribute attr)
            throws AttributeNotFoundException, InvalidAttributeValueException,
                   MBeanException, ReflectionException {
        if(statementsattrname.equals(attr.getName())){
            // The attribute value has to be a String[] or the cast throws ClassCastException.
            String[] ids=(String[])attr.getValue();
            // Emptying the map first means the supplied array becomes the complete set; an empty
            // array leaves nothing to match.
            monitorStatementMap.clear();
            for(int i=0;i<ids.length;i++){
            	monitorStatementMap.put(ids[i],"1");
            }
            // Returning prevents the base rule from processing the same attribute.
            return ;
        }
        super.setAttribute(attr);
    }
    
    /**
     * Describes addMonitorStatement as an operation with one String parameter and void result.
     * ACTION impact marks it as changing state, and the description text comes from add_monitor.
     */
    private MBeanOperationInfo getAddStatementOperation(){
        String statement=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_monitor", new String[]{" Statement"});
        MBeanParameterInfo newIP=new MBeanParameterInfo("newstatement","String",statement);
        MBeanOperationInfo addipoper=new MBeanOperationInfo("addMonitorStatement",statement,new MBeanParameterInfo[]{newIP},"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
    /**
     * Counterpart metadata for removeMonitorStatement, described by the del_monitor resource.
     */
    private MBeanOperationInfo getRemoveStatementOperation(){
        String statement=AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_monitor", new String[]{" Statement"});
        MBeanParameterInfo removeIP=new MBeanParameterInfo("removestatement","String",statement);
        MBeanOperationInfo addipoper=new MBeanOperationInfo("removeMonitorStatement",statement,new MBeanParameterInfo[]{removeIP},"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
}

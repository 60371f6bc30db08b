/*
 * Matches a monitoring record whose call took at least a time limit, in milliseconds, from start
 * to finish. The limit starts at 3000. During init it is read in seconds from the rule's
 * "costtime" parameter, and it is described to JMX as the long attribute "costtimelimit", with a
 * plain getter and setter.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import javax.management.MBeanAttributeInfo;

import org.apache.log4j.Logger;

/**
 * 处理时间规则，只要是执行方法超过了规则时间，将进行监控数据发送。
 */
public class CostTimeMonitorRule extends BaseMonitorRule
{

	private transient Logger log = Logger.getLogger(CostTimeMonitorRule.class);
    
    /**
     * Milliseconds; this stays at 3000 if the parameter is missing or is not an integer.
     */
    private long costtimelimit = 3000;
    
    private static final String COST_TIME = "costtime";
    public CostTimeMonitorRule()
    {
        
    }
    
    /* (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.rule.IMonitorRule#init(com.ai.appframe2.monitor.poster.rule.RuleConfig)
     */
    public void init(RuleConfig ruleconfig)
    {
        String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.time_limit");
        // Added before super.init(), which registers the MBean.
        this.addMBeanAttributeInfo(new MBeanAttributeInfo("costtimelimit","long",msg,true,true,false));
        
        super.init(ruleconfig);
        
        try
        {
            String[] params = ruleconfig.getPara(COST_TIME);
            // Converts seconds to milliseconds: a value of "5" gives 5000. Only the first value of
            // the parameter is read.
            costtimelimit = Integer.parseInt(params[0])*1000;
        }
        catch(Exception e)
        {
        	// Any failure, whether a missing parameter or a bad number, is only logged, and the
        	// previous limit is kept.
        	log.error("The parameter of time-cost is not correctly configurated,please amend it.");
        }
    }

    /* (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.rule.IMonitorRule#match(com.ai.appframe2.monitor.poster.MonitorDataRawStruct)
     */
    public boolean match(MonitorDataRawStruct data)
    {
        long costtime = data.getFinishTime()-data.getStartTime();
        // The test is inclusive: with the default limit, a call of exactly 3000 ms matches.
        if(costtime>=costtimelimit)
            return true;
        return false;
    }

    
    public long getCosttimelimit()
    {
        return costtimelimit;
    }

    public void setCosttimelimit(long costtimelimit)
    {
        this.costtimelimit = costtimelimit;
    }

   

}

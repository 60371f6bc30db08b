/*
 * Matches a monitoring record whose client channel id belongs to a configured set. The set is
 * exposed over JMX as a readable and writable attribute, plus operations to add or remove one id.
 * The set is a HashMap used only for its keys. init fills it from the values of the rule's
 * parameters, and JMX calls can later add one id, remove one id or replace the whole set.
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
 * 根据过滤规则进行数据下发的过滤,同时从JMX提供此规则的运行期参数变更的功能
 * 
 * @see com.ai.appframe2.monitor.poster.rule.BaseMonitorRule
 */
public class ChannelIdMonitorRule extends BaseMonitorRule
{

    /**
     * Keys are channel ids; the value is always "1", and only the key's presence matters.
     */
    private HashMap channelIdMap = new HashMap();
    private String idsattrname = "monitoredChannelIds";
    
    public ChannelIdMonitorRule()
    {
        
    }
        
    public void init(RuleConfig ruleconfig)
    {
        String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.monitor",new String[]{" ChannelId"});
        // These descriptors are added before super.init(), which registers the MBean, so they are
        // already in the lists at that point.
        this.addMBeanAttributeInfo(new MBeanAttributeInfo(idsattrname,"String[]",msg,true,true,false));
        this.addMBeanOperationInfo(this.getAddIdOperation());
        this.addMBeanOperationInfo(this.getRemoveIdOperation());
        
        super.init(ruleconfig);
        
        RuleParam[] monitorips = ruleconfig.getParams();
        
        for(int i=0;i<monitorips.length;i++)
        {
            // Only each parameter's value is used and its name is ignored; repeated values
            // collapse into one key.
            channelIdMap.put(monitorips[i].getValue(),"1");
        }
    }

    public void addMonitorChannelId(String newid)
    {
        // Adding an id that is already present changes nothing, and removing one that is absent
        // changes nothing.
        channelIdMap.put(newid,"1");
    }
    
    public void removeMonitorChannelId(String removeid)
    {
        channelIdMap.remove(removeid);
    }
    
    public boolean match(MonitorDataRawStruct data)
    {
        
        if(data.getClientInfo()==null)
            return false;
        // A null id matches only if null was itself added as a key.
        String id = data.getClientInfo().getChannelId();
       
        if(this.channelIdMap.get(id)!=null)
        {
            return true;
        }
     
        return false;
    }

    public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
      if(idsattrname.equals(attrName))
      {
          return (String[])this.channelIdMap.keySet().toArray(new String[this.channelIdMap.size()]);
      }
      else
      {
          return super.getAttribute(attrName);
      }
    }

    public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        if(idsattrname.equals(attr.getName()))
        {
            // Replaces the whole set with the given array; an empty array leaves no id able to
            // match.
            String[] monitorips = (String[])attr.getValue();
            this.channelIdMap.clear();
            for(int i=0;i<monitorips.length;i++)
            {
                this.channelIdMap.put(monitorips[i],"1");
            }
        }
        else
        {
            super.setAttribute(attr);
        }
    }

    private MBeanOperationInfo getAddIdOperation()
    {
        String addMonitor = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_monitor",new String[]{" ChannelId"});
        MBeanParameterInfo newChannelId = new MBeanParameterInfo("newid","String",addMonitor);
        // The operation name matches the public method addMonitorChannelId, which takes a single
        // String.
        MBeanOperationInfo addipoper = new MBeanOperationInfo("addMonitorChannelId",addMonitor,
                new MBeanParameterInfo[]{ newChannelId },"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
    private MBeanOperationInfo getRemoveIdOperation()
    {
        String delMonitor = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_monitor",new String[]{" ChannelId"});
        MBeanParameterInfo removeIP = new MBeanParameterInfo("removeid","String",delMonitor);
        // The operation name matches the public method removeMonitorChannelId, which takes a
        // single String.
        MBeanOperationInfo addipoper = new MBeanOperationInfo("removeMonitorChannelId",delMonitor,
                new MBeanParameterInfo[]{ removeIP },"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
    
}

/*
 * Selects monitoring records by client IP address. A record matches when its client IP appears in
 * a set of addresses. The set is seeded from the rule parameters in init and can be changed
 * through JMX in three ways: the "monitoredIPs" attribute replaces it whole, and addMonitorIP and
 * removeMonitorIP change one entry each. Records without client info never match.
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
 * 客户端IP规则，只要是监控配置中的客户端IP，将进行监控数据发送。
 * 
 */
public class ClientIpMonitorRule extends BaseMonitorRule
{

    /**
     * Acts as a set of IP strings; the stored value is always "1" and only its presence is
     * checked.
     */
    private HashMap monitorIpMap = new HashMap();
    private String ipsattrname = "monitoredIPs";
    
    public ClientIpMonitorRule()
    {
        
    }
    
    /* (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.rule.IMonitorRule#init(com.ai.appframe2.monitor.poster.rule.RuleConfig)
     */
    public void init(RuleConfig ruleconfig)
    {
        String monitorIp = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.monitor",new String[]{" IP"});
        // These descriptors are added before super.init(), which registers the MBean, so they are
        // already in the lists at that point.
        this.addMBeanAttributeInfo(new MBeanAttributeInfo(ipsattrname,"String[]",monitorIp,true,true,false));
        this.addMBeanOperationInfo(this.getAddIpOperation());
        this.addMBeanOperationInfo(this.getRemoveIpOperation());
        
        super.init(ruleconfig);
        
        RuleParam[] monitorips = ruleconfig.getParams();
        
        for(int i=0;i<monitorips.length;i++)
        {
            // Only the parameter value is stored, so parameter names carry no meaning here, and
            // duplicate addresses collapse into one entry.
            monitorIpMap.put(monitorips[i].getValue(),"1");
        }
    }

    public void addMonitorIP(String newip)
    {
        // The IP is stored exactly as given, and match compares whole strings.
        monitorIpMap.put(newip,"1");
    }
    
    public void removeMonitorIP(String removeip)
    {
        monitorIpMap.remove(removeip);
    }
    
    /* (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.rule.IMonitorRule#match(com.ai.appframe2.monitor.poster.MonitorDataRawStruct)
     */
    public boolean match(MonitorDataRawStruct data)
    {
        
        if(data.getClientInfo()==null)
            return false;
        String ip = data.getClientInfo().getClientIP();
       
        if(this.monitorIpMap.get(ip)!=null)
        {
            return true;
        }
     
        return false;
    }

    public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
      if(ipsattrname.equals(attrName))
      {
          // Returns the current addresses in HashMap order, which is unspecified.
          return (String[])this.monitorIpMap.keySet().toArray(new String[this.monitorIpMap.size()]);
      }
      else
      {
          return super.getAttribute(attrName);
      }
    }

    public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        if(ipsattrname.equals(attr.getName()))
        {
            String[] monitorips = (String[])attr.getValue();
            // The old set is cleared first, so after this call only the supplied addresses match.
            this.monitorIpMap.clear();
            for(int i=0;i<monitorips.length;i++)
            {
                this.monitorIpMap.put(monitorips[i],"1");
            }
        }
        else
        {
            super.setAttribute(attr);
        }
    }

    private MBeanOperationInfo getAddIpOperation()
    {
        String addMonitor = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_monitor",new String[]{" IP"});
        MBeanParameterInfo newIP = new MBeanParameterInfo("newip","String",addMonitor);
        // The operation name matches the public method addMonitorIP, which takes a single String.
        MBeanOperationInfo addipoper = new MBeanOperationInfo("addMonitorIP",addMonitor,
                new MBeanParameterInfo[]{ newIP },"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
    private MBeanOperationInfo getRemoveIpOperation()
    {
        String delMonitor = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_monitor",new String[]{" IP"});
        MBeanParameterInfo removeIP = new MBeanParameterInfo("removeip","String",delMonitor);
        // The operation name matches the public method removeMonitorIP, which takes a single
        // String.
        MBeanOperationInfo addipoper = new MBeanOperationInfo("removeMonitorIP",delMonitor,
                new MBeanParameterInfo[]{ removeIP },"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
}

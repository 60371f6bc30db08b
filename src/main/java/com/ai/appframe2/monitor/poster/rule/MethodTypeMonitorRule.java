/*
 * Selects monitoring records by the type of the method call they describe. A record matches when
 * its CallInfo's monitor data type belongs to a set that init fills from the rule's parameter
 * values. JMX can replace the set through the "monitoredMethods" attribute, or add and remove
 * single entries with addMonitorMethodType and removeMonitorMethodType. Records with no CallInfo
 * never match.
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
 * 按调用的方法类型进行过滤。
 */
public class MethodTypeMonitorRule extends BaseMonitorRule
{

    
    /**
     * Keys are method type strings; the value is always "1" and only the key's presence is
     * checked.
     */
    private HashMap monitorMethodTypes = new HashMap();
    private String methodsattrname = "monitoredMethods";
    
    public MethodTypeMonitorRule()
    {
        
    }

    public void init(RuleConfig ruleconfig)
    {
        String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.monitor",new String[]{"MethodType"});
        // These descriptors are added before super.init(), which registers the MBean, so they are
        // already in the lists at that point.
        this.addMBeanAttributeInfo(new MBeanAttributeInfo(methodsattrname,"String[]",msg,true,true,false));
        this.addMBeanOperationInfo(this.getAddMethodOperation());
        this.addMBeanOperationInfo(this.getRemoveMethodOperation());
        
        super.init(ruleconfig);
        
        RuleParam[] paras = ruleconfig.getParams();
        
        for(int i=0;i<paras.length;i++)
        {
            // Only the parameter value is used as the type, and duplicate values collapse into one
            // key.
            this.monitorMethodTypes.put(paras[i].getValue(),"1");
            
        }
    }

    
    
    /* (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.rule.IMonitorRule#match(com.ai.appframe2.monitor.poster.MonitorDataRawStruct)
     */
    public boolean match(MonitorDataRawStruct data)
    {
        
        // A record without call information cannot be classified, so it never matches.
        if(data.getCallInfo()==null)
            return false;
        String methodtype = data.getCallInfo().getMonitorDataType();
        // A null method type matches only if null was itself added as a key.
        if(this.monitorMethodTypes.get(methodtype)!=null)
        {
            return true;
        }
      
        return false;
    }

    public void addMonitorMethodType(String methodType)
    {
        // Adding an existing type or removing an absent one leaves the set unchanged.
        this.monitorMethodTypes.put(methodType,"1");
    }
    
    public void removeMonitorMethodType(String methodType)
    {
        this.monitorMethodTypes.remove(methodType);
    }
    
    public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
      if(methodsattrname.equals(attrName))
      {
          // Lists the current types in HashMap order, which is unspecified.
          return (String[])this.monitorMethodTypes.keySet().toArray(new String[this.monitorMethodTypes.size()]);
      }
      else
      {
          return super.getAttribute(attrName);
      }
    }

    public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        if(methodsattrname.equals(attr.getName()))
        {
            String[] monitormethods = (String[])attr.getValue();
            // Clearing first makes the supplied array the complete new set; an empty array leaves
            // no method type able to match.
            this.monitorMethodTypes.clear();
            for(int i=0;i<monitormethods.length;i++)
            {
                this.monitorMethodTypes.put(monitormethods[i],"1");
            }
        }
        else
        {
            super.setAttribute(attr);
        }
    }

    private MBeanOperationInfo getAddMethodOperation()
    {
        String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_monitor",new String[]{"MethodType"});
        MBeanParameterInfo newMethod = new MBeanParameterInfo("NewMethodType","String",msg);
        // The operation name matches the public method addMonitorMethodType, which takes a single
        // String.
        MBeanOperationInfo addipoper = new MBeanOperationInfo("addMonitorMethodType",msg,
                new MBeanParameterInfo[]{ newMethod },"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
    private MBeanOperationInfo getRemoveMethodOperation()
    {
        String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_monitor",new String[]{"MethodType"});
        MBeanParameterInfo removeMethod = new MBeanParameterInfo("RemoveMethodType","String",msg);
        // The operation name matches the public method removeMonitorMethodType, which takes a
        // single String.
        MBeanOperationInfo addipoper = new MBeanOperationInfo("removeMonitorMethodType",msg,
                new MBeanParameterInfo[]{ removeMethod },"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
}

/*
 * Common base for monitoring rules that exposes each rule as a dynamic JMX MBean. Subclasses put
 * attribute, constructor, operation and notification descriptors into the four lists before
 * calling init. init adds the read-only name attribute and registers the object under a name built
 * from the rule set name and the rule name. buildDynamicMBeanInfo turns the lists into the
 * MBeanInfo. destory unregisters under the same name, so rulesetname and name must not change
 * between init and destory.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

/**
 * 所有监控规则的基类，需要JMX的功能
 * 
 * 可以让子规则参数可以在运行时一览无余。
 */
public abstract class BaseMonitorRule extends AIMBeanBase implements IMonitorRule
{

    private String name = "";
    /**
     * Set through setRulesetname before init, because it becomes part of the registered MBean
     * name; if it is not set, the name segment before the dash is empty.
     */
    private String rulesetname = "";
    
    private List attributes = new ArrayList();
    private List constructors = new ArrayList();
    private List operations = new ArrayList();
    private List notifications = new ArrayList();
    
    public static final String MBEAN_NAME_PRE = "AppframeMonitorRule:name=";
    
    public BaseMonitorRule()
    {
        
    }
    
    public void init(RuleConfig ruleconfig)
    {
        this.name = ruleconfig.getName();
        
        this.addMBeanAttributeInfo(this.getNameAttributeInfo());
        
        // Example: rulesetname "rs1" and rule name "ip" give the MBean name
        // "AppframeMonitorRule:name=rs1-ip".
        this.registerMBean(MBEAN_NAME_PRE+rulesetname+"-"+name,this);
    }
    
    public void destory()
    {
        MBeanManager.unRegisterMBean(MBEAN_NAME_PRE+this.rulesetname+"-"+name);
    }
    
    public String getName()
    {
        return name;
    }

    protected void setName(String name)
    {
        this.name = name;
    }

    public String getRulesetname()
    {
        return rulesetname;
    }

    public void setRulesetname(String rulesetname)
    {
        this.rulesetname = rulesetname;
    }

    /* (non-Javadoc)
     * @see com.ai.appframe2.jmx.AIMBeanBase#buildDynamicMBeanInfo()
     */
    protected void buildDynamicMBeanInfo()
    {
        MBeanAttributeInfo[] dAttributes = (MBeanAttributeInfo[])attributes.toArray(new MBeanAttributeInfo[attributes.size()]);
        MBeanConstructorInfo[] dConstructors = (MBeanConstructorInfo[])constructors.toArray(new MBeanConstructorInfo[constructors.size()]);
        MBeanOperationInfo[] dOperations =(MBeanOperationInfo[])operations.toArray(new MBeanOperationInfo[operations.size()]);
        MBeanNotificationInfo[] dNotifications = (MBeanNotificationInfo[])notifications.toArray(new MBeanNotificationInfo[notifications.size()]);

        // Uses the rule name current at the moment this runs as the MBean description, and
        // includes whatever descriptors the lists hold at that point.
        this.dMBeanInfo = new MBeanInfo(this.getClass().getName(), name, dAttributes, dConstructors, dOperations, dNotifications);
    }
    
    protected MBeanAttributeInfo getNameAttributeInfo()
    {
        // Marks the attribute as readable, not writable and not an is-style getter.
        return new MBeanAttributeInfo("name","String","Rule Name",true,false,false);
    }

    protected void addMBeanAttributeInfo(MBeanAttributeInfo attribute)
    {
        this.attributes.add(attribute);
    }
    
    protected void addMBeanConstructorInfo(MBeanConstructorInfo constructor)
    {
        this.constructors.add(constructor);
    }
    
    protected void addMBeanOperationInfo(MBeanOperationInfo operation)
    {
        this.operations.add(operation);
    }
    
    protected void addMBeanNotificationInfo(MBeanNotificationInfo notification)
    {
        this.notifications.add(notification);
    }
    
    protected void registerMBean(String name,Object mbean)
    {
        MBeanManager.registerMBean(name,mbean);
    }
    
}

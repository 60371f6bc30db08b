/*
 * Makes the process's shared MBean server reachable over RMI, and also presents itself as a
 * dynamic MBean. Each remote method gets the server from MBeanManager.getMBeanServer and forwards
 * its arguments unchanged, so remote callers see whatever MBeans that server holds. The
 * DynamicMBean methods describe this object, not the server: attribute reads, writes and
 * invocations go through MBeanHelper with this as the target, and getMBeanInfo builds its metadata
 * on first request and reuses it afterwards.
 */
package com.ai.appframe2.jmx;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Iterator;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public class AIRemoteMBeanServer4RMI extends UnicastRemoteObject implements AIRemoteMBeanServer,DynamicMBean {
   /**
    * The UnicastRemoteObject constructor exports the object, so a failed export surfaces here as
    * RemoteException.
    */
   public AIRemoteMBeanServer4RMI() throws RemoteException {
      super();
   }

   /**
    * Always true; callers take a normal return as the liveness answer, while an unreachable server
    * shows up as a RemoteException from the stub.
    */
   public boolean isAlive() throws RemoteException {
      return true ;
   }
   
   public Object getAttribute(ObjectName objectName, String s) throws Exception, RemoteException {
      return MBeanManager.getMBeanServer().getAttribute(objectName,s) ;
   }

   public AttributeList getAttributes(ObjectName objectName, String[] strings) throws Exception, RemoteException {
      return MBeanManager.getMBeanServer().getAttributes(objectName,strings) ;
   }

   public String getDefaultDomain() throws Exception, RemoteException {
      return MBeanManager.getMBeanServer().getDefaultDomain() ;
   }

   public MBeanInfo getMBeanInfo(ObjectName objectName) throws Exception, RemoteException {
      // Prints the requested name to standard output before the lookup.
      System.out.println(objectName);
      return MBeanManager.getMBeanServer().getMBeanInfo(objectName) ;
   }

   public Object invoke(ObjectName objectName, String s, Object[] objects, String[] strings) throws Exception, RemoteException {
      return MBeanManager.getMBeanServer().invoke(objectName,s,objects,strings) ;
   }

   public boolean isRegistered(ObjectName objectName) throws Exception, RemoteException {
      return MBeanManager.getMBeanServer().isRegistered(objectName) ;
   }

   public Set queryMBeans(ObjectName objectName, QueryExp queryExp) throws Exception, RemoteException {
      return MBeanManager.getMBeanServer().queryMBeans(objectName,queryExp) ;
   }

   public Set queryNames(ObjectName objectName, QueryExp queryExp) throws Exception, RemoteException {
      return MBeanManager.getMBeanServer().queryNames(objectName,queryExp) ;
   }

   public void setAttribute(ObjectName objectName, Attribute attribute) throws Exception, RemoteException {
      MBeanManager.getMBeanServer().setAttribute(objectName,attribute) ;
   }

   public AttributeList setAttributes(ObjectName objectName, AttributeList attributeList) throws Exception {
      return MBeanManager.getMBeanServer().setAttributes(objectName,attributeList) ;
   }

   public void unregisterMBean(ObjectName objectName) throws Exception, RemoteException {
      MBeanManager.getMBeanServer().unregisterMBean(objectName) ;
   }
   
   /**
    * Null until getMBeanInfo first calls buildDynamicMBeanInfo; subclasses overriding the builder
    * must assign this field.
    */
   protected MBeanInfo dMBeanInfo = null;
   
   /**
    * Resolves the name against this object through MBeanHelper; setAttributes relies on it to read
    * back each value it has just set.
    */
   public Object getAttribute(String attrName) throws AttributeNotFoundException, 
          MBeanException, ReflectionException {
      return MBeanHelper.getAttribute(this,attrName) ;
   }

   public void setAttribute(Attribute attribute) throws AttributeNotFoundException, 
       InvalidAttributeValueException, 
       MBeanException, ReflectionException {
      MBeanHelper.setAttribute(this,attribute) ;
   }

   public AttributeList getAttributes(String[] stringArray) {
      return MBeanHelper.getAttributes(this,stringArray) ;
   }
   
   /**
    * Sets the attributes in list order and reads each back, so the result holds the values as this
    * object reports them after the write. The first failure is printed and rethrown unchecked:
    * attributes before it stay set, later ones are skipped and no partial list is returned.
    */
   public AttributeList setAttributes(AttributeList attributes) {
      AttributeList resultList = new AttributeList();
      // An empty input returns an empty list without touching any attribute.
      if (attributes.isEmpty()) return resultList;
      for (Iterator i = attributes.iterator(); i.hasNext();) {
         Attribute attr = (Attribute) i.next();
         try {
            setAttribute(attr);
            String name = attr.getName();
            Object value = getAttribute(name);
            resultList.add(new Attribute(name,value));
         } catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e) ;
         }
      }
      return(resultList);
   }

   public Object invoke(String operationName, Object[] parameterArray, 
            String[] signature) throws MBeanException, ReflectionException {
      return MBeanHelper.invoke(this,operationName,parameterArray,signature) ;
   }

   public MBeanInfo getMBeanInfo() {
      if (dMBeanInfo == null) buildDynamicMBeanInfo();
      return dMBeanInfo;
   }

   protected void buildDynamicMBeanInfo() {
      // Empty arrays rather than null; constructors and notifications are passed as null, which
      // MBeanInfo treats as empty, so this MBean advertises no attributes, operations,
      // constructors or notifications.
      MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[0];
      
      MBeanOperationInfo[] dOperations = new MBeanOperationInfo[0];
      
            
            dMBeanInfo = new MBeanInfo(this.getClass().getName(),
            "JMX RMI Remote Server",
            dAttributes,
            null,
            dOperations,
            null);
   }
}

/*
 * Gives callers IQueue objects, and creates queues, for either the local JVM or a remote server
 * chosen by RMI URL, with a blank URL meaning local. Local requests go to QueueModuleInitial or
 * the local MBean server. Remote requests get a connection from RMIClientManager and wrap each
 * remote queue MBean in an RMIQueue.
 */
package com.ai.monitor;

import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.queue.IQueue;
import com.ai.appframe2.queue.QueueModuleInitial;

import javax.management.ObjectName;

public class RMIQueueFactory {
    public static void main(String[] args) throws Exception{
        IQueue[] list = getInstances("rmi://localhost:7777/qh");
        for(int i=0;i<list.length;i++){
            System.out.println(list[i].getTaskTypeName() + " -- "+list[i].getScheduleServerId());
        }
    }
    public static IQueue getInstance(String rmiUrl,String queueName){
        if(rmiUrl==null || rmiUrl.trim().length()==0){
            return QueueModuleInitial.getQueue(queueName);
        }
        // The proxy is built without checking that the named MBean exists; a wrong name fails on
        // the first forwarded call.
        return new RMIQueue(RMIClientManager.getMBeanServer(rmiUrl),queueName);
    }
    /**
     * 在指定的中心上创建一个新的队列
     * @param rmiUrl 当rmiUrl为null或“”时，在本地创建，非null或非空时，在指定的中心上创建
     * @param taskTypeName 调度的TaskTypeName
     * @param centerId 中心标识
     */
    public static String createNewQueue(String rmiUrl,String taskTypeName,String centerId){
        try{
           
            if(rmiUrl==null || rmiUrl.trim().length()==0){
                return (String)MBeanManager.getMBeanServer().invoke(new ObjectName(QueueModuleInitial.name), "createNewQueue", new Object[]{taskTypeName,centerId}, null);
            }
            return (String)RMIClientManager.getMBeanServer(rmiUrl).invoke(new ObjectName(QueueModuleInitial.name), "createNewQueue", new Object[]{taskTypeName,centerId}, null);
        }catch(Exception ex){
        	// Failures come back as the exception message, so callers receive either the
        	// operation's String or error text in the same return value.
        	return ex.getMessage();
        }
      
    }
    public static IQueue[] getInstances(String rmiUrl)throws Exception{
        if(rmiUrl==null || rmiUrl.trim().length()==0){
            return QueueModuleInitial.getQueues();
        }
        AIRemoteMBeanServer rmiConn = RMIClientManager.getMBeanServer(rmiUrl);
        // The pattern matches every MBean in the AppframeQueue domain; each match becomes one
        // RMIQueue sharing the same connection.
        ObjectName find = new ObjectName("AppframeQueue:*");
        
        ObjectName[] names = (ObjectName[])rmiConn.queryNames(find, null).toArray(new ObjectName[0]);
        RMIQueue[] result = new RMIQueue[names.length];
        for(int i=0;i<names.length;i++){
            result[i] = new RMIQueue(rmiConn,names[i].toString());
        }
        return result;
        
    }
}

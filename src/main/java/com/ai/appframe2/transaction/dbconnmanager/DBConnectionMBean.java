/*
 * Publishes connection-pool monitoring and control through JMX. Each new instance registers itself
 * under S_MBEAN_NAME, and buildDynamicMBeanInfo describes three attributes and no operations. The
 * getters and setters mostly delegate to static state in DBConnection, while the connection-status
 * flag is a static field of this class. forceCloseConnection turns a batch of connection ids into
 * one result message per id.
 */
package com.ai.appframe2.transaction.dbconnmanager;

import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.MonitorItem;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;

public class DBConnectionMBean extends AIMBeanBase {
    /**
     * DBConnection 的 MBean 的名称
     */
    public static String S_MBEAN_NAME = "Appframe:name=DBConnection";
    /**
     * Static, so every instance reads and writes the same value through isIsTestConnectionStatus
     * and setIsTestConnectionStatus.
     */
    private static boolean isTestConnectionStatus=false;

	public DBConnectionMBean() {
		super();
		// Every instance registers under the same fixed name, so creating a second one registers
		// again under that name.
		MBeanManager.registerMBean(S_MBEAN_NAME, this);
	}
    
    /**
     * Backs the read-only JMX attribute "connectnum", which the MBean info describes as the number
     * of unclosed connections.
     */
    public int getConnectnum() {        
        return DBConnection.getLeavConnection();
    }
    
    public static MonitorItem[] getOpenConnection(){
        return DBConnection.getOpenConnection();
    }


    /**
     * 强制关闭数据库连接
     * @param onlineConns String[] 需要关闭连接的标识数组
     * @param bCloseTransitionConn boolean 是否关闭事务中的连接
     * @return String[] 每一个标识对应的返回信息
     */
    public static String[] forceCloseConnection(String[] onlineConns,boolean bCloseTransitionConn) {
        // onlineConns and each of its elements must be non-null. The result array lines up index
        // for index with the input ids.
        String[] result=new String[onlineConns.length];
        for(int n=0;n<onlineConns.length;n++){
            // An empty id gets the "no connection info" message and is never passed to
            // DBConnection.
            if(onlineConns[n].equals("")){
                result[n]="没有连接信息";
            }else{
                try {
                    DBConnection.forceCloseConnection(onlineConns[n],bCloseTransitionConn);
                    result[n]=onlineConns[n]+" : 成功";
                }
                catch (Throwable ex) {
                    result[n]=onlineConns[n]+" : 失败:"+ex.getMessage();
                }    
            }
        }
        return result;
    }
    public void setTrace(boolean isTrace){
        // The value is written through the transaction manager, while getTrace reads
        // DBConnection.isTrace().
        DBConnection.getTrancManager().setTrace(isTrace);

    }
    public boolean getTrace(){
        return DBConnection.isTrace();
    }
    protected void buildDynamicMBeanInfo(){
        // The MBeanAttributeInfo arguments are name, type, description, readable, writable and
        // is-getter. "trace" maps to getTrace/setTrace and "isTestConnectionStatus" maps to
        // isIsTestConnectionStatus/setIsTestConnectionStatus.
        final MBeanAttributeInfo[] dAttributes={
                new MBeanAttributeInfo("isTestConnectionStatus",
                                       "boolean",
                                       "是否检查连接状态",
                                       true,
                                       true,
                                       false),
                new MBeanAttributeInfo("trace",
                                       "boolean",
                                       "是否跟踪",
                                       true,
                                       true,
                                       false),
                new MBeanAttributeInfo("connectnum",
                                       "int",
                                       "未关闭连接数量",
                                       true,
                                       false,
                                       false)
        };
        // Empty, so neither forceCloseConnection nor getOpenConnection is listed as an operation
        // in this MBeanInfo.
        final MBeanOperationInfo[] dOperations={
            
        };

        // dMBeanInfo is inherited from AIMBeanBase, which serves this description to JMX clients.
        dMBeanInfo=new MBeanInfo(this.getClass().getName(),
                                 "连接管理",
                                 dAttributes,
                                 null,
                                 dOperations,
                                 null);       
    }

	public boolean isIsTestConnectionStatus() {
		return isTestConnectionStatus;
	}

	/**
	 * This is an instance method that writes the static field, so the change is seen by every
	 * instance.
	 */
	public  void setIsTestConnectionStatus(boolean isTestConnectionStatus) {
		DBConnectionMBean.isTestConnectionStatus = isTestConnectionStatus;
	}
}

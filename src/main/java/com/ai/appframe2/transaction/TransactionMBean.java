/*
 * Exposes transaction statistics and controls through JMX under the name in S_MBEAN_NAME and
 * registers itself with MBeanManager when constructed. Its dynamic metadata declares a read-only
 * count of open transactions and a read-write trace flag, both delegating to AITransactionManager,
 * and no operations. Static helpers list the open transactions and force a rollback of named ones
 * through the current session.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.MonitorItem;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;

/**
 * AI事务管理器的统计信息
 *
 */
public class TransactionMBean extends AIMBeanBase
{
    public static String S_MBEAN_NAME = "Appframe:name=Transaction";

    public TransactionMBean()
    {
        // Each new instance registers under the same fixed name.
        MBeanManager.registerMBean(S_MBEAN_NAME, this);
    }

    public int getTransactionnum()
    {
        return AITransactionManager.getLeavTransaction();
    }
    
   /**
    * 强制回滚事务
    */
    public static String[] forceRollbackTransaction(String[] unCloseTrans)throws Exception
    {
    	// Results line up index by index with the input, and a failed rollback records its message
    	// without stopping the loop; for example, input {"", "t1"} gives {"No transaction info",
    	// "t1 : Success:"} when the rollback of t1 succeeds.
    	String[] result=new String[unCloseTrans.length];
    	for(int i=0;i<unCloseTrans.length;i++){
    		if(unCloseTrans[i].equals("")){
    			result[i]="No transaction info";
    		}else{
    			try{
    				ServiceManager.getSession().forceRollbackTransaction(unCloseTrans[i]);
    				result[i]=unCloseTrans[i]+" : Success:";
    			}catch(Throwable ex){
    				result[i]=unCloseTrans[i]+" : Failure:"+ex.getMessage();
    			}
    		}
    	}
    	return result;
    }

    public static MonitorItem[] getOpenTransaction() throws Exception
    {
        return ServiceManager.getSession().getOpenTransaction();
    }
    
    
    public void setTrace(boolean isTrace)
    {
    	AITransactionManager.getTrancManager().setTrace(isTrace);
    }

    public boolean getTrace()
    {
       return AITransactionManager.isTrace();
    }
    protected void buildDynamicMBeanInfo()
    {
        // Attribute names map to getTransactionnum and to getTrace and setTrace; trace is the only
        // writable attribute.
        final MBeanAttributeInfo[] dAttributes =
        {
        new MBeanAttributeInfo("transactionnum", "int", "Total Not Closed", //未关闭的事务数
								true, false, false),
		 new MBeanAttributeInfo("trace", "boolean",
									"If Trace",
									true,
									true, false)
        ,

        };
        final MBeanOperationInfo[] dOperations = new MBeanOperationInfo[0];

        dMBeanInfo =
						new MBeanInfo(
										getClass().getName(),
										"TransactionManager",
										dAttributes,
										null,
										dOperations,
										null);
    }
}

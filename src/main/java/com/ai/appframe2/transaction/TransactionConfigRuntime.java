/*
 * Loads the transaction definitions once and indexes them by name. getInstance returns the cached
 * instance; otherwise initial builds it under the class lock. initial reads first from the
 * transactionlist config kind and then from transaction.xml, parsing through the TransactionConfig
 * superclass. Lookups by name return the TransactionDefine, or null when no definition has that
 * name.
 */
package com.ai.appframe2.transaction;

import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ProConfigManager;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionConfigRuntime extends TransactionConfig
{
    private static  transient Log log = LogFactory.getLog(TransactionConfigRuntime.class);
    protected static String TRANSACTION_FILE_NAME = "transaction.xml";
    protected static String TRANSACTION_ITEM ="transactionlist";
    protected static TransactionConfigRuntime m_instance = null;
    protected Map m_transactions = new HashMap();

    /**
     * The superclass constructor fills transactions from the stream. When two definitions share a
     * name, the later one replaces the earlier in the map.
     */
    public TransactionConfigRuntime(InputStream is) throws Exception
    {
        super(is);

        for (int i = 0; i < transactions.size() ; i++)
        {
            TransactionDefine td = (TransactionDefine)transactions.get(i);
            m_transactions.put(td.getName(),td);

        }
    }

    public static TransactionConfigRuntime getInstance()
    {

      // Fast path without a lock. initial checks again under the lock, so concurrent first calls
      // build only one instance.
      if(m_instance != null) return m_instance;
      return initial();
    }

    private static synchronized TransactionConfigRuntime initial()
    {
        if(m_instance == null)
          try
          {

            InputStream is = null;
            // A failure from the config-kind source is logged and treated as no stream, so the
            // transaction.xml fallback is still tried.
            try{
            is = ProConfigManager.getConfigKind(TRANSACTION_ITEM);
            }catch(Throwable ex){
            	is = null;
                log.error(ex.getMessage());
            }
            if(is == null)
              is = AIRootConfig.getConfigInfo(TRANSACTION_FILE_NAME);

            if(is == null)
              throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.transaction.TransactionConfigRuntime.no_config") +
                                           TRANSACTION_FILE_NAME);

            m_instance = new TransactionConfigRuntime(is);

          }
          catch (Exception ex)
          {
            // Checked exceptions are wrapped in RuntimeException, so getInstance declares none and
            // callers see either the runtime exception or the instance.
            if(ex instanceof RuntimeException)
              throw (RuntimeException)ex;
            else
              throw new RuntimeException(ex);
          }
        return m_instance;
    }


    /**
     * Loads the configuration and prints it back as XML, using each definition's createElement.
     */
    public static void main(String[] args)throws Exception
    {
        TransactionConfigRuntime dsc = TransactionConfigRuntime.getInstance();
        StringWriter out = new StringWriter();
        XmlUtil.writerXml(out,dsc.createElement());
        System.out.println(out.toString());

    }

    public TransactionDefine getTransactionDefine(String name){

        return (TransactionDefine)this.m_transactions.get(name);

    }

    /**
     * Looks up the definition named by the superclass's independence transaction setting. The
     * result is null when no definition has that name.
     */
    public TransactionDefine getIndenpendceTransactionDefine(){

        return getTransactionDefine(this.getIndependenceTransaction());

    }

}

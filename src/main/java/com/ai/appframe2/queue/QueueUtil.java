package com.ai.appframe2.queue;

import com.ai.appframe2.common.ServiceManager;

/**
 * The data source of the queues: the &lt;datasource&gt; of the queue config names a data source of
 * the data-source file; blank means the default data source of the current transaction.
 */
public class QueueUtil {
    /**
     * The name for Session.getConnection(name); null for the transaction's default.
     */
    public static String getTransActionConnName(String dataSource) {
        // Blank names mean the default, e.g. "  " gives null; others are trimmed, " ds1 " gives
        // "ds1".
        if (dataSource == null || dataSource.trim().length() == 0) {
            return null;
        }
        return dataSource.trim();
    }

    /**
     * The data source as shown on the QueueManager MBean: the default one by its own name.
     */
    public static String getDataSourceInfo(String dataSource) {
        String name = getTransActionConnName(dataSource);
        if (name == null) {
            // Shows the default data source by its real name instead of null.
            return ServiceManager.getSession().getDefualtDataSourceByTransactionName(null);
        }
        return name;
    }
}

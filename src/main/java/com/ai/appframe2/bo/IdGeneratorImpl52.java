/*
 * Hands out numeric IDs for tables and business-object types, using per-data-source sequence cache
 * items built from configuration rows that are loaded once into a shared cache map. Each request
 * resolves a data source, which is the current transaction's or the one given, passed through
 * CenterDataSourceMapping. It then builds a cache key and, on first use of that key, creates a
 * SequenceCacheItem under S_LOCK from the table's config bean before asking it for the next ID.
 * Config beans are loaded lazily by init on the first getInstance call. The same config also
 * answers history-table flags and names, and system time is delegated to SysdateManager.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.bo.idgenerator.interfaces.ISysIdGeneratorSV;
import com.ai.appframe2.common.IdGenerator;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.multicenter.CenterDataSourceMapping;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.transaction.TransactionConfigRuntime;
import com.ai.appframe2.util.locale.AII18NException;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IdGeneratorImpl52 implements IdGenerator
{
    private static transient Log log = LogFactory.getLog(IdGeneratorImpl52.class);

    public static int S_DEFALUT_INCREMENT = 10;

    /**
     * Guards both the one-time config load and the creation of every sequence cache item, so these
     * never run at the same time.
     */
    final static Object S_LOCK = new Object();

    /**
     * Volatile so that the unlocked first check in init sees the write made inside the lock by
     * another thread.
     */
    private static volatile boolean isInitial = false;

    /**
     * Holds SysIdGeneratorBean config rows keyed by upper-cased table name; filled only by init.
     */
    private static final Map m_generators = ServiceManager.getCacheManager().getMap(
            "com.ai.appframe2.bo.IdGeneratorImpl50.SysIdGeneratorBeans");

    /**
     * Maps keys of the form dataSource-TABLE-name, dataSource-BO-typeName or
     * dataSource-TABLE-name-HIS to their SequenceCacheItem; nothing in this class removes entries.
     */
    protected static Map S_SEQUENCE_CACHE = ServiceManager.getCacheManager().getMap(
            "com.ai.appframe2.bo.IdGeneratorImpl50.SequenceCacheItems");

    private void init()
    {
        // Double-checked locking: the cheap unlocked test skips the lock once loaded, and the
        // second test under the lock stops a thread that waited from loading again.
        if (isInitial) return;

        synchronized (S_LOCK)
        {
            if (isInitial) return;
            // The flag is set only after the load completes, so a failed load is retried on the
            // next call.

            try
            {
                ISysIdGeneratorSV sv = (ISysIdGeneratorSV) ServiceFactory.getService(
                        "com.ai.appframe2.bo.idgenerator.ISysIdGeneratorSV");
                SysIdGeneratorBean[] beans = sv.getAllSysIdGeneratorBeans();
                // An empty or null result still marks the load as done, so no reload happens later
                // and every getInstance lookup returns null.
                if (beans == null || beans.length == 0)
                {
                    isInitial = true;
                    return;
                }
                for (int i = 0; i < beans.length; i++)
                    m_generators.put(beans[i].getTableName().toUpperCase(), beans[i]);
                isInitial = true;
            }
            catch (Throwable ex)
            {
                // The failure is only logged, so getInstance carries on with whatever m_generators
                // holds, normally returning null.
                log.fatal(
                        "IdGeneratorImpl52 "
                                + AppframeLocaleFactory.getResource("com.ai.appframe2.init_error"), ex);
            }
        }

    }

    /**
     * 从缓存中取表对应的ID生成配置
     * 
     * @param _TableName
     */
    private SysIdGeneratorBean getInstance(String _TableName)
    {
        init();
        // Braces are stripped and the name upper-cased, so "{orders}" and "Orders" both look up
        // "ORDERS".
        _TableName = StringUtils.replace(StringUtils.replace(_TableName, "{", ""), "}", "");
        _TableName = _TableName.toUpperCase();
        SysIdGeneratorBean result = (SysIdGeneratorBean) m_generators.get(_TableName);
        if (result == null)
        {
            if (log.isDebugEnabled())
                log.debug("There is not record for talbe " + _TableName + " in sys_id_generator.");
        }
        return result;
    }

    /**
     * 取得当前事物的默认数据源
     */
    public static String getCurrentDataSource()
    {
        // Resolves an alias to the actual data source name in the current transaction's
        // definition; when the session has no default data source, the default transaction's
        // default data source is used instead.
        String dataSourceName = ServiceManager.getSession().getDefualtDataSourceOfCurrentTransaction();
        if (dataSourceName == null)
        {
            // 取默认事物的默认数据源
            String transactionName = TransactionConfigRuntime.getInstance().getDefaultTransaction();
            dataSourceName = TransactionConfigRuntime.getInstance().getTransactionDefine(transactionName).getDefalutDataSource();
            dataSourceName = TransactionConfigRuntime.getInstance().getTransactionDefine(transactionName).getActualDataSrcNameByAliasName(
                    dataSourceName);
        }
        else
        {
            String transactionName = ServiceManager.getSession().getCurrentTransactionName();
            dataSourceName = TransactionConfigRuntime.getInstance().getTransactionDefine(transactionName).getActualDataSrcNameByAliasName(
                    dataSourceName);
        }
        // Both branches end with the center mapping, so the returned name is always the mapped one
        // used in cache keys.
        dataSourceName = CenterDataSourceMapping.getDataSourceName(dataSourceName);

        return dataSourceName;
    }

    /**
     * Rejects a missing config row and generator type "M" with AII18NException. A skip type of
     * zero or less forces skip 1 and increment 1, so skip 0 with increment 20 yields a step of 1.
     */
    private SequenceCacheItem createCacheItemTableName(String dataSoureName, String tableName) throws Exception
    {

        SysIdGeneratorBean bean = getInstance(tableName);

        if (bean == null)
        {
            throw new AII18NException("com.ai.appframe2.bo.IdGeneratorImpl50.no_record", new String[]
            {
                    dataSoureName, tableName
            });
        }

        if (bean.getGeneratorType().equalsIgnoreCase("M"))
        {
            throw new AII18NException("com.ai.appframe2.bo.IdGeneratorImpl50.no_max", dataSoureName + ":"
                    + tableName);
        }

        int skip = bean.getSkipType();
        long increment = bean.getIncrementValue();
        if (skip <= 0)
        {
            skip = 1;
            increment = 1;
        }
        return new SequenceCacheItem(dataSoureName, skip, bean.getSequenceName(),
                increment, bean.getDealClass());

    }

    /**
     * Same checks and skip rule as createCacheItemTableName, but the item draws from the history
     * sequence name of the config row.
     */
    protected SequenceCacheItem createCacheItemHistTableName(String dataSoureName, String tableName)
            throws Exception
    {

        SysIdGeneratorBean bean = getInstance(tableName);

        if (bean == null)
        {
            throw new AII18NException("com.ai.appframe2.bo.IdGeneratorImpl50.no_record", new String[]
            {
                    dataSoureName, tableName
            });
        }

        if (bean.getGeneratorType().equalsIgnoreCase("M"))
        {
            throw new AII18NException("com.ai.appframe2.bo.IdGeneratorImpl50.no_max", dataSoureName + ":"
                    + tableName);
        }

        int skip = bean.getSkipType();
        long increment = bean.getIncrementValue();
        if (skip <= 0)
        {
            skip = 1;
            increment = 1;
        }
        return new SequenceCacheItem(dataSoureName, skip, bean.getHisSequenceName(), increment, bean
                .getDealClass());

    }

    protected SequenceCacheItem createCacheItemObjectType(String dataSoureName, ObjectType objectType)
            throws Exception
    {

        // Looks up config by the type's mapping entity, while the caller keys the cache by type
        // name, so two types mapped to one table get separate cache items.
        SysIdGeneratorBean bean = getInstance(objectType.getMapingEnty());
        if (bean == null)
        {
            throw new AII18NException("com.ai.appframe2.bo.IdGeneratorImpl50.no_record", new String[]
            {
                    dataSoureName, objectType.getMapingEnty()
            });
        }

        if (bean.getGeneratorType().equalsIgnoreCase("M"))
        {
            throw new AII18NException("com.ai.appframe2.bo.IdGeneratorImpl50.no_max", dataSoureName + ":"
                    + bean.getTableName());
        }

        int skipType = bean.getSkipType();
        long increment = bean.getIncrementValue();
        if (skipType <= 0)
        {
            skipType = 1;
            increment = 1;
        }
        return new SequenceCacheItem(dataSoureName, skipType, bean.getSequenceName(), increment, bean
                .getDealClass());

    }

    /**
     * Creates the cache item at most once per key: the unlocked get is the fast path, and the
     * repeat get under S_LOCK keeps two threads from each storing their own item. If creation
     * throws, nothing is stored and the next call tries again.
     */
    private long getNewIdByTableNameNotTransfer(String dataSourceName, String tableName) throws Exception
    {
        // The raw table name goes into the key, so "{orders}" and "ORDERS" share one config row
        // but get separate cache items.
        String key = dataSourceName + "-TABLE-" + tableName;
        SequenceCacheItem item = (SequenceCacheItem) S_SEQUENCE_CACHE.get(key);
        if (item == null)
        {
            synchronized (S_LOCK)
            {
                item = (SequenceCacheItem) S_SEQUENCE_CACHE.get(key);
                if (item == null)
                {
                    item = createCacheItemTableName(dataSourceName, tableName);
                    S_SEQUENCE_CACHE.put(key, item);
                }
            }
        }
        // The ID itself is drawn outside S_LOCK.
        return item.getNewId();
    }

    private long getNewIdByBOObjectNotTransfer(String dataSourceName, ObjectType boType) throws Exception
    {
        String key = dataSourceName + "-BO-" + boType.getName();
        SequenceCacheItem item = (SequenceCacheItem) S_SEQUENCE_CACHE.get(key);
        if (item == null)
        {
            synchronized (S_LOCK)
            {
                item = (SequenceCacheItem) S_SEQUENCE_CACHE.get(key);
                if (item == null)
                {
                    item = createCacheItemObjectType(dataSourceName, boType);
                    S_SEQUENCE_CACHE.put(key, item);
                }
            }
        }
        return item.getNewId();
    }

    @Override
    public BigDecimal getNewId(ObjectType type) throws Exception
    {
        String dataSourceName = getCurrentDataSource();

        // Wraps the long ID in a BigDecimal for this overload.
        return new BigDecimal(getNewIdByBOObjectNotTransfer(dataSourceName, type));
    }

    @Override
    public long getNewId(String dataSourceName, ObjectType type) throws Exception
    {
        // A caller-given name is still mapped, so it keys the same cache entries as the
        // current-data-source overloads.
        dataSourceName = CenterDataSourceMapping.getDataSourceName(dataSourceName);
        return getNewIdByBOObjectNotTransfer(dataSourceName, type);
    }

    @Override
    public BigDecimal getNewId(String tableName) throws Exception
    {
        String dataSourceName = getCurrentDataSource();
        return new BigDecimal(getNewIdByTableNameNotTransfer(dataSourceName, tableName));
    }

    @Override
    public long getNewId(String dataSourceName, String tableName) throws Exception
    {
        dataSourceName = CenterDataSourceMapping.getDataSourceName(dataSourceName);
        return getNewIdByTableNameNotTransfer(dataSourceName, tableName);
    }

    @Override
    public boolean getHisDataFlag(String tableName)
    {
        boolean flag = false;
        // Returns true only for a flag of "Y" in any case; a missing config row, a null flag or
        // any other value gives false.
        SysIdGeneratorBean bean = getInstance(tableName);

        if (bean == null)
            return false;

        String his_flag = bean.getHisDataFlag();
        if (his_flag != null && his_flag.equalsIgnoreCase("Y"))
            flag = true;

        return flag;
    }

    @Override
    public boolean getHisDoneCodeFlag(String tableName)
    {
        // Same rule as getHisDataFlag, applied to the history done-code flag.
        SysIdGeneratorBean bean = getInstance(tableName);

        if (bean == null)
            return false;

        String his_doneCode_flag = bean.getHisDonecodeFlag();
        boolean flag = false;
        if (his_doneCode_flag != null && his_doneCode_flag.equalsIgnoreCase("Y"))
            flag = true;

        return flag;
    }

    @Override
    public String getHisTableName(String tableName)
    {
        // Null when there is no config row or the row has no history table name.
        String hisTableName = null;
        SysIdGeneratorBean bean = getInstance(tableName);

        if (bean != null)
            hisTableName = bean.getHisTableName();

        return hisTableName;
    }

    @Override
    public BigDecimal getHisTableNewId(ObjectType type) throws Exception
    {
        // Null and single-value object types are rejected with cannot_do carrying the full type
        // name; other types use their mapping entity as the table name.
        if (type instanceof ObjectTypeNull || type instanceof ObjectTypeSingleValue)
            throw new AII18NException("com.ai.appframe2.bo.IdGeneratorImpl.cannot_do", new String[]
            {
                type.getFullName()
            });
        return getHisTableNewId(type.getMapingEnty());
    }

    @Override
    public BigDecimal getHisTableNewId(String tableName) throws Exception
    {
        String dataSourceName = getCurrentDataSource();
        // The "-HIS" suffix keeps the history sequence apart from the main sequence of the same
        // table and data source.
        String key = dataSourceName + "-TABLE-" + tableName + "-HIS";
        SequenceCacheItem item = (SequenceCacheItem) S_SEQUENCE_CACHE.get(key);
        if (item == null)
        {
            synchronized (S_LOCK)
            {
                item = (SequenceCacheItem) S_SEQUENCE_CACHE.get(key);
                if (item == null)
                {
                    item = createCacheItemHistTableName(dataSourceName, tableName);
                    S_SEQUENCE_CACHE.put(key, item);
                }
            }
        }
        return new BigDecimal(item.getNewId());
    }

    @Override
    public Timestamp getSysDate() throws Exception
    {
        return SysdateManager.getSysTimestamp();
    }

    @Override
    public Timestamp getSysDate(ObjectType type) throws Exception
    {
        // The object type is ignored, and the connection overload below ignores both of its
        // arguments, so all three overloads return the same SysdateManager time.
        return getSysDate();
    }

    @Override
    public Timestamp getSysDate(Connection conn, ObjectType type) throws Exception
    {

        return getSysDate(type);
    }
}

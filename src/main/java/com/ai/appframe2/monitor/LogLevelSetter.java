/*
 * Reads and changes log4j logger levels at run time through commons-logging, and exposes this as a
 * JMX MBean with two operations. Levels applied by _set are remembered in a static map that all
 * callers share. Each read first adds the current level of PKG_SQL, fetched by _get, when that key
 * is absent. The Local variants return or accept the same data as DataContainer rows instead of
 * string arrays or single arguments.
 */
package com.ai.appframe2.monitor;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIMBeanBase;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;


public class LogLevelSetter extends AIMBeanBase {

    private static final Log log = Util.getLogger(LogLevelSetter.class);

    public static final String S_MBEAN_NAME = "Appframe:name=LogLevelSetter";

    /**
     * These are the field keys of each row: getLogLevelLocal writes them, and setLogLevelLocal
     * reads the same literal names.
     */
    public final static String S_LOG_PKG = "LOG_PKG";

    public final static String S_LOG_LEVEL = "LOG_LEVEL";

    public static final String PKG_SQL = "com.ai.appframe2.monitor.poster.MonitorDataDealCenter";

    /**
     * Maps package name to level text and is shared statically. It is created lazily and filled by
     * _set on success and by the PKG_SQL seeding in the getters; no entry is ever removed.
     */
    private static Map S_LOG_MAP = null;

    private static LogLevelSetter instance = null;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static LogLevelSetter getInstance() {
        if (instance == null) {
            synchronized (LogLevelSetter.class) {
                if (instance == null) {
                    instance = new LogLevelSetter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns one row per remembered package. PKG_SQL's live level is read only while it is
     * missing from the map and then cached, so later changes to it made outside _set do not show
     * here.
     */
    public DataContainerInterface[] getLogLevelLocal() throws Exception {
        if (S_LOG_MAP == null)
            S_LOG_MAP = new HashMap();
        if (S_LOG_MAP.size() == 0 || !S_LOG_MAP.containsKey(PKG_SQL)) {
            S_LOG_MAP.put(PKG_SQL, _get(PKG_SQL));
        }
        DataContainerInterface values[] = new DataContainerInterface[S_LOG_MAP.size()];
        // Keys are copied into an array so that index i addresses both the key and its row.
        // HashMap keeps no fixed order, so row order can differ between calls.
        String pkgs[] = (String[]) S_LOG_MAP.keySet().toArray(new String[0]);
        for (int i = 0; i < S_LOG_MAP.size(); i++) {
            values[i] = new DataContainer();
            values[i].set(S_LOG_PKG,pkgs[i]);
            values[i].set(S_LOG_LEVEL,(String) S_LOG_MAP.get(pkgs[i]));
        }
        return values;
    }

    /**
     * Gives the same data as getLogLevelLocal as {package, level} pairs; this backs the
     * getLogLevel operation declared in buildDynamicMBeanInfo.
     */
    public String[][] getLogLevel() throws Exception {
        if (S_LOG_MAP == null)
            S_LOG_MAP = new HashMap();
        if (S_LOG_MAP.size() == 0 || !S_LOG_MAP.containsKey(PKG_SQL)) {
            S_LOG_MAP.put(PKG_SQL, _get(PKG_SQL));
        }
        String values[][] = new String[S_LOG_MAP.size()][2];
        String pkgs[] = (String[]) S_LOG_MAP.keySet().toArray(new String[0]);
        for (int i = 0; i < S_LOG_MAP.size(); i++) {
            values[i] = new String[2];
            values[i][0] = pkgs[i];
            values[i][1] = (String) S_LOG_MAP.get(pkgs[i]);
        }
        return values;
    }

    /**
     * Applies each row in array order and returns the names of packages whose change failed, one
     * per line. Null or empty input throws, and a logger not backed by log4j throws and stops the
     * remaining rows.
     */
    public String setLogLevelLocal(DataContainerInterface[] logInfos) throws Exception {
        StringBuffer sb = new StringBuffer();
        if (logInfos == null || logInfos.length == 0)
            throw new Exception("no data");

        for (int i = 0; i < logInfos.length; i++) {
        	String pkg=logInfos[i].getAsString("LOG_PKG");
        	String level=logInfos[i].getAsString("LOG_LEVEL");
            _set(pkg, level, sb);
        }
        return sb.toString();
    }

    /**
     * Single-package form behind the setLogLevel JMX operation; an empty result means the level
     * was applied.
     */
    public String setLogLevel(String pkg, String level) throws Exception {
        StringBuffer sb = new StringBuffer();
        _set(pkg, level, sb);
        return sb.toString();
    }

    /**
     * An empty package is ignored silently, and a missing level defaults to DEBUG.
     */
    private void _set(String pkg, String level, StringBuffer sb) throws Exception {
        if (pkg == null || pkg.length() == 0)
            return;
        if (level == null || level.length() == 0)
            level = "DEBUG";
        Log aLog = LogFactory.getLog(pkg);

        if (aLog instanceof Log4JLogger) {
            try {
                Method method;
                // log4j is reached by reflection: Level.toLevel(String) turns the text into a
                // Level, and log4j falls back to DEBUG for text it does not recognise. setLevel is
                // then looked up on the logger's runtime class using that Level's exact class.
                Class levelClass = Class.forName("org.apache.log4j.Level");
                method = levelClass.getMethod("toLevel", new Class[] { String.class });
                Object levelObj = method.invoke(null, new Object[] { level });

                method = ((Log4JLogger) aLog).getLogger().getClass().getMethod("setLevel", new Class[] { levelObj.getClass() });
                method.invoke(((Log4JLogger) aLog).getLogger(), new Object[] { levelObj });

                // Only a level that was applied is remembered, and it is stored as the text given,
                // not as the resolved Level's name.
                if (S_LOG_MAP == null)
                    S_LOG_MAP = new HashMap();
                S_LOG_MAP.put(pkg, level);
            } catch (Exception e) {
                // Reflection failures are logged and reported to the caller through sb instead of
                // being thrown.
                log.error(e.getMessage());
                sb.append(pkg).append("\n");
            }
        } else
            throw new Exception("Not currently support this type of log:" + aLog.getClass());
    }

    /**
     * Returns the logger's own level if it has one, otherwise the most verbose level it has
     * enabled. Returns the text ERROR for an empty name or a reflection failure.
     */
    private String _get(String pkg) throws Exception {
        if (pkg == null || pkg.length() == 0)
            return "ERROR";
        Log aLog = LogFactory.getLog(pkg);

        if (aLog instanceof Log4JLogger) {
            try {
                Method method;
                method = ((Log4JLogger) aLog).getLogger().getClass().getMethod("getLevel", new Class[] {});
                Object levelObj = method.invoke(((Log4JLogger) aLog).getLogger(), new Object[] {});
                // A null level means the logger sets none itself, so the enabled checks report its
                // effective level. For example, a logger inheriting WARN is neither debug- nor
                // info-enabled and yields WARN.
                if (levelObj == null) {
                    String level = "OFF";
                    if (aLog.isDebugEnabled())
                        level = "DEBUG";
                    else if (aLog.isInfoEnabled())
                        level = "INFO";
                    else if (aLog.isWarnEnabled())
                        level = "WARN";
                    else if (aLog.isErrorEnabled())
                        level = "ERROR";
                    else if (aLog.isFatalEnabled())
                        level = "FATAL";
                    return level;
                } else
                    return levelObj.toString();
            } catch (Exception e) {
                log.error(e.getMessage());
                return "ERROR";
            }
        } else
            throw new Exception("Not currently support this type of log:" + aLog.getClass());
    }


    /**
     * Declares the JMX operations: getLogLevel with no arguments returning String[][], and
     * setLogLevel(pkg, level) returning String. Attributes, constructors and notifications are
     * left null.
     */
    protected void buildDynamicMBeanInfo() {


        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[2];
        dOperations[0] = new MBeanOperationInfo("getLogLevel",
                "GetLogLevel",
                new MBeanParameterInfo[0],
                "java.lang.String[][]",
                MBeanOperationInfo.ACTION
                );
        dOperations[1] = new MBeanOperationInfo("setLogLevel",
                "SetLogLevel",
                new MBeanParameterInfo[] { new MBeanParameterInfo("pkg", "java.lang.String", "package"),
                        new MBeanParameterInfo("level", "java.lang.String", "level") },
                "java.lang.String",
                MBeanOperationInfo.ACTION
                );

        dMBeanInfo = new MBeanInfo(this.getClass().getName(), "LogLevelSetter", null,
                null,
                dOperations, null);
    }

}

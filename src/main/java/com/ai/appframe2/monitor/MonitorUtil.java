/*
 * Holds a per-thread switch for whether monitoring is on, and looks up a file's version details in
 * the version.info classpath resource.
 */
package com.ai.appframe2.monitor;

import com.ai.appframe2.common.AIThreadLocal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;


public class MonitorUtil
{
    private static transient Logger log = Logger.getLogger(MonitorUtil.class);

    private static ThreadLocal monitorThreadLocal = new AIThreadLocal();

    public static void setMonitoring(boolean b)
    {
        monitorThreadLocal.set(new Boolean(b));
    }

    /**
     * An unset flag counts as on, so a thread that never calls setMonitoring is monitored.
     */
    public static boolean isMonitoring()
    {
        Boolean b = (Boolean) monitorThreadLocal.get();
        if (b != null)
        {
            return b.booleanValue();
        }
        return true;
    }

    /**
     * Builds the result from the first line of version.info that contains filename anywhere, split
     * on '|'; that line needs at least four fields. Returns null when no line matches or reading
     * fails with an IOException.
     */
    public static FileVersionInfo getFileVersion(String filename)
    {
        FileVersionInfo fInfo = null;
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(MonitorUtil.class.getClassLoader().getResourceAsStream("version.info")));
            String strLine;
            while ((strLine = reader.readLine()) != null)
            {
                if (strLine.indexOf(filename) > -1)
                {
                    // -1 keeps the empty tag FileVersionTask4CVS writes for an untagged file
                    String[] infos = strLine.split("\\|", -1);
                    fInfo = new FileVersionInfo(infos[0], infos[1], infos[2], infos[3]);
                    reader.close();
                    break;
                }
            }
        }
        catch (IOException e)
        {
            log.error("Error reading source file version information", e);
        }
        return fInfo;
    }
}

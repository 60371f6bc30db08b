/*
 * Holds one shared CrossGridManager, created lazily from the first request that asks for it and
 * given that request's servlet context path.
 */
package com.ai.appframe2.analyse;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 跨网格服务管理器</p>
 *
 */
public class CrossGridManagerFactory
{
    private static CrossGridManager manager = null;
    private static transient Log log = LogFactory.getLog(CrossGridManagerFactory.class);

    /**
     * 初始化管理器
     *
     * @throws Exception
     */
    public static void initial(HttpServletRequest req) throws Exception
    {
        try
        {
            // Each call replaces the shared manager, so calling initial directly discards any
            // earlier instance.
            manager = new CrossGridManagerImpl();
            manager.setContextPath(req.getContextPath());
            log.info("Initialization is OK.");
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    public static CrossGridManager getManager(HttpServletRequest req) throws Exception
    {
        // Only the first call builds the manager, and later requests reuse it with the first
        // request's context path.
        if (manager == null)
        {
            initial(req);
        }
        return manager;
    }

}

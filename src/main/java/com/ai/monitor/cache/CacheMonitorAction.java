/*
 * Serves cache entries to a paged grid and deletes entries on request. init copies the TYPE, KEY,
 * rmiurl and allserver request parameters into fields, so it must run before count or getGridData.
 * Those two methods take the all-servers path when allserver is "true", ignoring case, and the
 * single-server path otherwise. Both paths query a CacheMonitor from RMICacheMonitorFactory and
 * turn each entry with a non-null object into a DataContainer row. The two delete handlers parse
 * the request body and call remove on the server each item names. Server URLs pass through
 * resolveServerUrl, which accepts only servers currently listed online.
 */
package com.ai.monitor.cache;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.CacheData;
import com.ai.appframe2.common.CacheMonitor;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.monitor.AppframeServeItem;
import com.ai.monitor.RMIClientManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CacheMonitorAction extends BaseAction implements DBGridDataModelInterface {
    private final static Logger log = Logger.getLogger(CacheMonitorAction.class);

    /**
     * Filled by init and read by the query paths; they stay empty strings until init runs.
     */
    private String SysConsoleElementType = "";
    private String SysConsoleElementKey = "";
    private String rmiUrl = "";
    private String allserver = "";

    public CacheMonitorAction() {
    }

    @Override
    public void init(ServletRequest request, DBGFInterface Interface) throws Exception {
        SysConsoleElementType = request.getParameter("TYPE");
        SysConsoleElementKey = request.getParameter("KEY");
        rmiUrl = request.getParameter("rmiurl");
        allserver = request.getParameter("allserver");
    }

    @Override
    public int count() throws Exception {
        // Builds the full unpaged list just to count it, so the count excludes entries whose
        // object is null.
        ArrayList SysOnlineElementLst = new ArrayList();
        if ("true".equalsIgnoreCase(allserver))
            GetAllSysOnlineElementst(SysOnlineElementLst, -1, -1);
        else
            GetSysOnlineElementst(SysOnlineElementLst, -1, -1);
        return SysOnlineElementLst.size();
    }

    private void GetSysOnlineElementst(ArrayList SysOnlineElementLst, int startRowIndex, int endRowIndex) throws Exception {
        CacheData objCacheData;
        DataContainer dataContainer;
        // A blank rmiurl passes through resolveServerUrl unchanged, and the factory then returns
        // the local cache manager.
        CacheMonitor objCacheManager = RMICacheMonitorFactory.getInstance(resolveServerUrl(this.rmiUrl));
        List CacheObjLst = null;
        CacheObjLst = objCacheManager.query(SysConsoleElementType, SysConsoleElementKey);
        if (CacheObjLst != null) {
            // startRowIndex is 1-based; -1 on either bound means no paging
            for (int i = (startRowIndex == -1) ? 0 : startRowIndex - 1;
                 i < ((endRowIndex == -1) ? CacheObjLst.size() : endRowIndex);
                 i++) {
                // The end bound counts raw entries, so dropped entries make a page shorter. For
                // example, start 11 and end 20 visit indices 10 to 19, and this check skips any
                // index past the list size.
                if (i < CacheObjLst.size()) {
                    objCacheData = (CacheData) CacheObjLst.get(i);
                    dataContainer = new DataContainer();
                    dataContainer.set("SysConsoleElmnt_TYPE", objCacheData.getType());
                    dataContainer.set("SysConsoleElmnt_KEY", objCacheData.getKey());
                    // An entry whose object is null is dropped entirely rather than shown with an
                    // empty code.
                    if (objCacheData.getObj() != null) {
                        dataContainer.set("SysConsoleElmnt_CODE", (objCacheData.getObj()).toString());
                        SysOnlineElementLst.add(dataContainer);
                    }
                }
            }
        }
    }

    private void GetAllSysOnlineElementst(ArrayList SysOnlineElementLst, int startRowIndex, int endRowIndex) throws Exception {
        AppframeServeItem[] allservers = RMIClientManager.getOnlineServers();
        AppframeServeItem[] servers = new AppframeServeItem[0];
        ArrayList merged = new ArrayList();
        // A null rmiurl or "ALL" selects every online server. Otherwise the last server whose URL
        // matches is used, and no match leaves the array empty, which gives an empty result.
        if (rmiUrl == null || "ALL".equals(rmiUrl)){
            servers = allservers;
        }else{
            for (int i = 0; i < allservers.length; i++) {
                if (rmiUrl.equals(allservers[i].getJmxRmlUrl())) {
                    servers = new AppframeServeItem[]{allservers[i]};
                }
            }
        }
        for (int n = 0; n < servers.length; n++) {
            // The try is per server, so one failing server is printed and skipped while the others
            // still contribute rows.
            try {
                CacheData objCacheData;
                DataContainer dataContainer;
                CacheMonitor objCacheManager = RMICacheMonitorFactory.getInstance(servers[n].getJmxRmlUrl());
                List CacheObjLst = null;
                CacheObjLst = objCacheManager.query(SysConsoleElementType, SysConsoleElementKey);
                if (CacheObjLst != null) {
                    // Rows from every server are merged first; paging is applied to the merged list.
                    for (int i = 0;
                         i < CacheObjLst.size();
                         i++) {
                        if (i < CacheObjLst.size()) {
                            objCacheData = (CacheData) CacheObjLst.get(i);
                            dataContainer = new DataContainer();
                            // Each merged row records its server's name and URL, since rows from
                            // several servers are mixed together.
                            dataContainer.set("SysConsoleElmnt_SERVERID", servers[n].getName());
                            dataContainer.set("SysConsoleElmnt_RMIURL", servers[n].getJmxRmlUrl());
                            dataContainer.set("SysConsoleElmnt_TYPE", objCacheData.getType());
                            dataContainer.set("SysConsoleElmnt_KEY", objCacheData.getKey());
                            if (objCacheData.getObj() != null) {
                                dataContainer.set("SysConsoleElmnt_CODE", (objCacheData.getObj()).toString());
                                merged.add(dataContainer);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        // startRowIndex is 1-based; -1 on either bound means no paging
        int from = (startRowIndex == -1) ? 0 : Math.min(startRowIndex - 1, merged.size());
        int to = (endRowIndex == -1) ? merged.size() : Math.min(endRowIndex, merged.size());
        if (from < to) {
            SysOnlineElementLst.addAll(merged.subList(from, to));
        }
    }

    @Override
    public Object getGridData(int startRowIndex, int endRowIndex) throws Exception {
        ArrayList SysOnlineElementLst = new ArrayList();
        if ("true".equalsIgnoreCase(allserver))
            GetAllSysOnlineElementst(SysOnlineElementLst, startRowIndex, endRowIndex);
        else
            GetSysOnlineElementst(SysOnlineElementLst, startRowIndex, endRowIndex);
        if (log.isDebugEnabled())
        	log.debug(SysOnlineElementLst);
        // Returns a DataContainer array, which is empty when nothing matched.
        return SysOnlineElementLst.toArray(new DataContainer[0]);
    }

    public void delOnlineCache(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String CacheObjLst = HttpUtil.getStringFromBufferedReader(request);
        String tmpRmiUrl = request.getParameter("rmiurl");
        // The body is a comma-separated list. An item "A:B" calls the one-argument remove with "A"
        // and ignores everything after the first ':'.
        String[] CacheObjAr = StringUtils.split(CacheObjLst, ",");
        CacheMonitor objCacheManager = null;
        objCacheManager = RMICacheMonitorFactory.getInstance(resolveServerUrl(tmpRmiUrl));
        for (int i = 0; i < CacheObjAr.length; i++) {
            String[] CacheObj = StringUtils.split(CacheObjAr[i], ":");
            objCacheManager.remove(CacheObj[0]);
        }
    }

    public void delAllOnlineCache(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String CacheObjLst = HttpUtil.getStringFromBufferedReader(request);
        String[] CacheObjAr = StringUtils.split(CacheObjLst, ",");
        for (int i = 0; i < CacheObjAr.length; i++) {
            // Each item is "entry;serverUrl", so one body can remove entries on several servers.
            // The URL part selects the server and the first part is passed to remove.
            String[] CacheObj = StringUtils.split(CacheObjAr[i], ";");
            String tmpRmiUrl = CacheObj[1];
            CacheMonitor objCacheManager = null;
            objCacheManager = RMICacheMonitorFactory.getInstance(resolveServerUrl(tmpRmiUrl));
            objCacheManager.remove(CacheObj[0]);
        }
    }

    private static String resolveServerUrl(String url) throws Exception {
        // A blank URL is returned as given so the factory can fall back to the local cache
        // manager.
        if (url == null || url.trim().length() == 0) {
            return url;
        }
        AppframeServeItem[] servers = RMIClientManager.getOnlineServers();
        for (int i = 0; servers != null && i < servers.length; i++) {
            if (url.equals(servers[i].getJmxRmlUrl())) {
                return servers[i].getJmxRmlUrl();
            }
        }
        // Only URLs of servers currently listed by RMIClientManager get past this point, and any
        // other URL is rejected here.
        throw new IllegalArgumentException("Unknown server: " + url);
    }
}

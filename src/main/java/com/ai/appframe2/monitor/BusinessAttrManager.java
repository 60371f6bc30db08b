package com.ai.appframe2.monitor;

import java.util.Map;

/**
 * Supplies the business attributes of the current request (name to value), which URLFilter puts
 * into ClientInfo.getAttrList() for BizinfoMonitorRule. The class is named by the AIConfig item
 * BusinessAttrManagerClass and made with its no-argument constructor for each request.
 */
public interface BusinessAttrManager {
    /**
     * Called on a fresh instance for each request, so no state carries over between requests.
     */
    public Map getBusinessAttrs();
}

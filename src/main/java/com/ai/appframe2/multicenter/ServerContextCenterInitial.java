/*
 * Reads "center" child elements from its configuration and registers each as a region-specific
 * replacement for a service context through CenterServerContextMapping. setConfigData must be
 * called before initial, which reads configData without a null check.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.module.ModuleInitial;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 服务上下文，初始化桩，用于从配置文件中获取上下文信息,完成服务上下文的初始
 * 服务上下文，默认与应用系统有关，也即每一套业务系统就相当于一个系统，其对内的服务就是
 * 一个上下文，在外的服务就是另一个上下文。而在多数据中心环境下，数据中心或者地域的不同，这
 * 两个上下文可能也会不一样。
 */
public class ServerContextCenterInitial implements ModuleInitial {
	private static transient Log log = LogFactory.getLog(ServerContextCenterInitial.class);
	Element configData ;
	public void setConfigData(Element configData){
		this.configData = configData;
	}
	
	/**
	 * 服务上下文，默认与应用系统有关，也即每一套业务系统就相当于一个系统，其对内的服务就是
	 * 一个上下文，在外的服务就是另一个上下文。而在多数据中心环境下，数据中心或者地域的不同，这
	 * 两个上下文可能也会不一样。
	 */
	public void initial() {
		List list = configData.elements("center");
        if (list == null || list.size() <= 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            Element e = (Element) list.get(i);
            String isUse = e.attributeValue("use");
            // A use attribute of "false", ignoring case, skips the entry; an absent or other value
            // keeps it.
            if (isUse !=null && isUse.trim().length()>0 && isUse.equalsIgnoreCase("false")) {
                continue;
            }
            String context = e.attributeValue("context");
            // A missing region-id attribute gives null, which is stored under the key context +
            // "_$_null".
            String regionId = e.attributeValue("region-id");
            String realContext = e.attributeValue("real-context");
            try{
                // Failures are logged per entry, so the remaining entries still load.
                CenterServerContextMapping.addContext(context,regionId, realContext);
            }catch(Throwable t){
                log.error(t.getMessage(),t);
            }
        }

	}
}

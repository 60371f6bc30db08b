/*
 * Reads "route" child elements from its configuration and registers each type with its ICenter
 * implementation class through CenterFactory, which replaces any earlier class for the same type.
 * setConfigData must be called before initial.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.module.ModuleInitial;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 路由初始桩，用于接收XML路由配置、生成路由处理类，并进行初始化
 */
public class RouteInitial implements ModuleInitial {
    private static transient Log log = LogFactory.getLog(RouteInitial.class);

    Element configData;

    public void setConfigData(Element configData) {
        this.configData = configData;
    }

    public void initial() {
        List list = configData.elements("route");
        if (list != null && list.size() > 0){
        	
        	for (int i = 0; i < list.size(); i++) {
                Element e = (Element) list.get(i);
                
                String isUse = e.attributeValue("use");
                // Only use="false", in any case, skips a route.
                if (isUse != null && isUse.trim().length() > 0 && isUse.equalsIgnoreCase("false")) {
                    continue;
                }
                
                String type = e.attributeValue("type");
                String implClass = e.attributeValue("impl-class");
                
                try{
                	// A class that cannot be loaded or instantiated is logged, and later routes
                	// are still registered.
                	CenterFactory.addImplInstance(type, implClass);
                }catch(Throwable t){
                	log.error(t.getMessage(),t);
                }
            }
        }
       
    }
}

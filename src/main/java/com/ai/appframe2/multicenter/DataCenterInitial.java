/*
 * Reads "center" child elements from its configuration and registers each as a logical-to-real
 * data source mapping for one center. setConfigData must be called before initial, which reads
 * configData without a null check.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.module.ModuleInitial;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 多数据中心下数据源初始化，将多数据中心下数据源转换信息记录,用于应用层页面配置和SQL语句配置<br>
 */
public class DataCenterInitial implements ModuleInitial {
	private static transient Log log = LogFactory.getLog(DataCenterInitial.class);
	Element configData;
	public void setConfigData(Element configData){
		this.configData = configData;
	}
	public void initial() {
		List list = configData.elements("center");
        if (list == null || list.size() <= 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            Element e = (Element) list.get(i);
            String isUse = e.attributeValue("use");
            // Only use="false", in any case, skips an entry; a missing or other value keeps it.
            if (isUse !=null && isUse.trim().length()>0 && isUse.equalsIgnoreCase("false")) {
                continue;
            }
            String datasource = e.attributeValue("datasource");
            String centerId = e.attributeValue("center-id");
            String realDataSource = e.attributeValue("real-datasource");
            // A failing entry is logged and the rest are still loaded.
            try{
                CenterDataSourceMapping.addDataSource(datasource,centerId, realDataSource);
            }catch(Throwable t){
                log.error(t.getMessage(),t);
            }
        }
	}
}

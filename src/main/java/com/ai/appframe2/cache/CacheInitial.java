/*
 * Module startup hook that hands the element given to setConfigData to the single CacheFactory and
 * logs, without rethrowing, any failure from its init.
 */
package com.ai.appframe2.cache;

import com.ai.appframe2.module.ModuleInitial;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 初始化缓存模块
 *
 */
public class CacheInitial implements ModuleInitial {
    private static transient Log log = LogFactory.getLog(CacheInitial.class);

    Element configData = null;

	/**
	 * Must be set before initial(); a null element makes init throw, and that is only logged.
	 */
	public void setConfigData(Element configData) {
		this.configData = configData;
	}

    /* (non-Javadoc)
     * @see com.ai.appframe2.module.ModuleInitial#initial()
     */
    @Override
	public void initial() {
		CacheFactory factory = CacheFactory.getInstance();
		try {
			factory.init(configData);
		}catch(Exception e) {
			log.error("Cache module load error:"+e.getMessage(), e);
		}
	}

}

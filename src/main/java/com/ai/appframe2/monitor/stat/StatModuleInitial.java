/*
 * Applies the module's XML configuration to the shared StatManagerFactory instance. setConfigData
 * stores the element; initial then initialises the factory, copies each optional setting and every
 * type entry into it, and logs the whole element.
 */
package com.ai.appframe2.monitor.stat;

import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.XmlUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class StatModuleInitial implements ModuleInitial {
	private static transient Log log = LogFactory.getLog(StatModuleInitial.class);
	private Element configData;

	public static void main(String[] args) throws Exception {
		ServiceFactory.getSeviceIds("");
	}

	/**
	 * setConfigData must run first, or the first configData access throws NullPointerException. A
	 * missing element leaves the factory's current value unchanged.
	 */
	public void initial() {
		StatManagerFactory.getInstance().initial();
		Element e = null;
		e = configData.element("ispersistent");
		if (e != null) {
			// Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" turn
			// persistence off.
			StatManagerFactory.getInstance().setIsPersistent(Boolean.valueOf(e.getTextTrim()));
		}
		e = configData.element("datasource");
		if (e != null) {
			StatManagerFactory.getInstance().setTransactionConnName(e.getTextTrim());
		}
		e = configData.element("period");
		if (e != null) {
			// The text must be a plain long, e.g. <period>60000</period> gives 60000. Anything
			// else throws NumberFormatException and skips every later setting.
			StatManagerFactory.getInstance().setDefaultPeriod(Long.parseLong(e.getTextTrim()));
		}
        e = configData.element("persistentperiod");
        if (e != null) {
            StatManagerFactory.getInstance().setDefaultPersistentPeriod(Long.parseLong(e.getTextTrim()));
        }
		e = configData.element("removestatManagerperiod");
		if (e != null) {
			StatManagerFactory.getInstance().setRemoveStatManagerPeriod(Long.parseLong(e.getTextTrim()));
		}
		// Each type element is added in document order.
		List l = configData.elements("type");
		for (int i = 0; i < l.size(); i++) {
			StatManagerFactory.getInstance().addStatType(((Element) l.get(i)).getTextTrim());
		}
		log.info(XmlUtil.formatElement(configData));
	}

	public void setConfigData(Element aConfigData) {
		configData = aConfigData;
	}
}

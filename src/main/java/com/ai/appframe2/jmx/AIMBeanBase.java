/*
 * Base of dynamic MBeans that forward attribute reads, writes and operation calls to MBeanHelper.
 * MBeanHelper reflects on the subclass's own public getters, setters and methods. Subclasses
 * describe themselves by filling dMBeanInfo in buildDynamicMBeanInfo, which getMBeanInfo calls on
 * first use.
 */
package com.ai.appframe2.jmx;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/**
 * Base of the framework's MBeans: attributes and operations are served by reflection through
 * MBeanHelper, and each subclass describes them in buildDynamicMBeanInfo().
 */
public abstract class AIMBeanBase implements DynamicMBean {
	protected MBeanInfo dMBeanInfo = null;

	public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		return MBeanHelper.getAttribute(this, attrName);
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		MBeanHelper.setAttribute(this, attribute);
	}

	public AttributeList getAttributes(String[] attrNames) {
		return MBeanHelper.getAttributes(this, attrNames);
	}

	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList resultList = new AttributeList();
		// Each attribute is set and then read back, so the result holds the values as the getters
		// report them; the first failure throws a RuntimeException, and attributes set before it
		// stay set.
		for (Iterator i = attributes.iterator(); i.hasNext();) {
			Attribute attr = (Attribute) i.next();
			try {
				setAttribute(attr);
				resultList.add(new Attribute(attr.getName(), getAttribute(attr.getName())));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return resultList;
	}

	public Object invoke(String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		return MBeanHelper.invoke(this, operationName, params, signature);
	}

	public MBeanInfo getMBeanInfo() {
		// buildDynamicMBeanInfo must assign dMBeanInfo; otherwise null is returned and the build
		// runs again on the next call.
		if (dMBeanInfo == null)
			buildDynamicMBeanInfo();
		return dMBeanInfo;
	}

	protected abstract void buildDynamicMBeanInfo();
}

/*
 * find looks up a public method by name and parameter count, optionally narrowed by type names.
 * call invokes it: an exception thrown by the method becomes MBeanException, and any other
 * reflection failure becomes ReflectionException. getAttribute, setAttribute and invoke derive the
 * method name and count from the JMX request. getRemoteMBeanServer stands apart and looks up a
 * server stub through RMI naming.
 */
package com.ai.appframe2.jmx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * Serves a dynamic MBean by reflection on its own methods: attribute "trace" is read through
 * getTrace() or isTrace() and written through setTrace(value); an operation is the public method
 * of that name and parameter count.
 */
public class MBeanHelper {
	/**
	 * The MBean server of another JVM, bound at its rmi://ip:port/appframe_server.
	 */
	public static AIRemoteMBeanServer getRemoteMBeanServer(String rmiUrl) {
		try {
			// Any lookup failure, such as a bad URL or nothing bound under it, is rethrown
			// unchecked.
			return (AIRemoteMBeanServer) java.rmi.Naming.lookup(rmiUrl);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private static Method find(Object obj, String name, int paramCount, String[] signature) {
		Method[] methods = obj.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class[] types = methods[i].getParameterTypes();
			if (!methods[i].getName().equals(name) || types.length != paramCount)
				continue;
			boolean same = true;
			// Only as many signature entries as both lists hold are compared, and a null entry
			// matches any type, so {null, "int"} picks op(String, int) over op(String, long); the
			// first match in getMethods order wins.
			for (int j = 0; signature != null && j < types.length && j < signature.length; j++)
				same = same && (signature[j] == null || types[j].getName().equals(signature[j]));
			if (same)
				return methods[i];
		}
		return null;
	}

	private static Object call(Method m, Object obj, Object[] args) throws MBeanException, ReflectionException {
		try {
			return m.invoke(obj, args);
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getTargetException();
			// An Error thrown by the method is wrapped in a RuntimeException, since MBeanException
			// carries only an Exception.
			throw new MBeanException(t instanceof Exception ? (Exception) t : new RuntimeException(t));
		} catch (Exception ex) {
			throw new ReflectionException(ex);
		}
	}

	private static String cap(String name) {
		// Only the first letter is raised, so "trace" becomes getTrace and "URL" stays URL; an
		// empty name throws.
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	public static Object getAttribute(Object obj, String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
		Method m = find(obj, "get" + cap(attrName), 0, null);
		// isX is tried only when there is no getX, and its return type is not checked to be
		// boolean.
		if (m == null)
			m = find(obj, "is" + cap(attrName), 0, null);
		if (m == null)
			throw new AttributeNotFoundException(attrName);
		return call(m, obj, new Object[0]);
	}

	public static void setAttribute(Object obj, Attribute attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		Method m = find(obj, "set" + cap(attribute.getName()), 1, null);
		if (m == null)
			throw new AttributeNotFoundException(attribute.getName());
		// The value is passed as it is; a type the setter cannot take fails inside Method.invoke
		// and surfaces as ReflectionException.
		call(m, obj, new Object[] { attribute.getValue() });
	}

	/**
	 * Attributes that cannot be read are left out of the list.
	 */
	public static AttributeList getAttributes(Object obj, String[] attrNames) {
		AttributeList list = new AttributeList();
		for (int i = 0; attrNames != null && i < attrNames.length; i++) {
			try {
				// A missing or failing attribute is swallowed, so the list can be shorter than
				// attrNames without saying why.
				list.add(new Attribute(attrNames[i], getAttribute(obj, attrNames[i])));
			} catch (Exception ex) {
			}
		}
		return list;
	}

	public static Object invoke(Object obj, String operationName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		// A null params array counts as no arguments and selects the zero-parameter method of that
		// name.
		int count = params == null ? 0 : params.length;
		Method m = find(obj, operationName, count, signature);
		if (m == null)
			throw new ReflectionException(new NoSuchMethodException(operationName));
		return call(m, obj, params == null ? new Object[0] : params);
	}
}

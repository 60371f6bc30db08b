package com.ai.appframe2.web.tag;

import java.lang.reflect.Method;

import javax.servlet.jsp.JspException;

/**
 * Hands a tag attribute to the setter of that name (any case) of the object behind the tag; a
 * boolean setter takes "true"/"false".
 */
public class TagAttributes {
	public static void set(Object target, String name, Object value) throws JspException {
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			// The name match ignores case, so "treeid" finds setTreeid or setTreeId; only
			// one-argument setters count.
			if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + name)) {
				Class type = m.getParameterTypes()[0];
				try {
					// Only boolean and String setters take the value; a setter of another type is
					// passed over and the search goes on. Boolean is true only for the text "true"
					// in any case, so a null value gives false.
					if (type == boolean.class)
						m.invoke(target, Boolean.valueOf(String.valueOf(value)));
					else if (type == String.class)
						m.invoke(target, value == null ? null : value.toString());
					else
						continue;
					return;
				} catch (Exception ex) {
					throw new JspException(name + "=" + value + ": " + ex, ex);
				}
			}
		}
		// Reached when no boolean or String setter of that name exists.
		throw new JspException("no attribute " + name + " in " + target.getClass().getName());
	}
}

package com.ai.appframe2.web.tag;

import com.ai.appframe2.set.FieldTypeSetDB;

import javax.servlet.jsp.PageContext;

import org.apache.velocity.VelocityContext;

/**
 * A page's own echo class of a DBAutoForm (templateEchoClassName): puts what its template needs into
 * the Velocity context before the template is merged.
 */
public interface IDBAutoFormEchoClass {
	/**
	 * Whatever is put into context can be referenced by the template; any exception goes back to
	 * the caller.
	 */
	public void invokeDBAutoFormEchoMethod(PageContext pageContext, VelocityContext context, FieldTypeSetDB fieldTypeSet)
			throws Exception;
}

/*
 * Stand-in for the management interface of JDMK's com.sun.jdmk.comm.HtmlAdaptorServer (see that
 * file): the port the adaptor serves.
 */
package com.sun.jdmk.comm;

public interface HtmlAdaptorServerMBean {
	int getPort();
}

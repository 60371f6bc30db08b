/*
 * Posts an Op request as XML to /OPBaseServer. The reply must echo the op's RowSetName and Name
 * with ResultType Message, followed by the localized no_data_oper text. The spacing in the
 * expected prefix, including the double space and "Name =", has to match the server's output
 * exactly.
 */
package com.ai.appframe2.web;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.ai.appframe2.test.WebTestSupport;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

public class OPBaseServerTest {
	@Test
	public void postedOpIsAnsweredWithAMessage() throws Exception {
		String xml = "<RootInfo><Op ID=\"1\" Name=\"save\" RowSetName=\"com.ai.frame.desktopui.bo.SysUserDesktop\">"
				+ "<Parameter Name=\"p\" Value=\"v\"/></Op></RootInfo>";
		String reply = WebTestSupport.request("POST", WebTestSupport.baseUrl() + "/OPBaseServer", "text/xml",
				xml.getBytes(StandardCharsets.UTF_8));
		assertTrue(reply, reply.startsWith("200\n"));
		assertTrue(reply, reply.contains("<RootInfo><Op RowSetName='com.ai.frame.desktopui.bo.SysUserDesktop'  Name ='save' ResultType='Message'> <ResultData>"
				+ AppframeLocaleFactory.getResource("com.ai.appframe2.web.OPBaseServer.no_data_oper")));
		assertTrue(reply, reply.endsWith("</Op></RootInfo>"));
	}
}

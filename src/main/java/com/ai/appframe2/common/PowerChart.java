package com.ai.appframe2.common;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Writes the HTML that shows a Flash chart: the player movie of the web application, fed with the
 * chart XML as its dataXML, and the info message above it when there is one.
 */
public class PowerChart {
	public static void createChart(String aContextPath, String aSwf, String aXmlData, int aWidth, int aHeight,
			String aInfo, HttpServletResponse aResponse) throws Exception {
		// Set before getWriter so the writer encodes in UTF-8.
		aResponse.setContentType("text/html; charset=UTF-8");
		String movie = StringEscapeUtils.escapeHtml(aContextPath + aSwf);
		// Escaped as an attribute value; the browser turns &amp; back into & before the player
		// reads the variables.
		String vars = StringEscapeUtils.escapeHtml("chartWidth=" + aWidth + "&chartHeight=" + aHeight + "&dataXML=" + aXmlData);
		PrintWriter out = aResponse.getWriter();
		out.println("<html><body>");
		// Nothing is written above the chart when the message is null or empty.
		if (aInfo != null && aInfo.length() > 0)
			out.println("<div>" + StringEscapeUtils.escapeHtml(aInfo) + "</div>");
		out.println("<embed src=\"" + movie + "\" FlashVars=\"" + vars + "\" width=\"" + aWidth + "\" height=\"" + aHeight
				+ "\" type=\"application/x-shockwave-flash\"/>");
		out.println("</body></html>");
		out.flush();
	}
}

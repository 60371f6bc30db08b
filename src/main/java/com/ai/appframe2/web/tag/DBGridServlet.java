package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.DBGridInterface;
import com.ai.appframe2.web.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The requests of a grid's page: action=refresh, turnpage (pageindex), toexcel or totxt. The grid
 * is the one registered under pk (the div's PK, or the textarea's excelOutputPK for an export), else
 * it is rebuilt from the posted &lt;TableInfo&gt; of its TableTagInfo textarea (followed, for an
 * ai:dbgridsimple grid, isSTable=true, by its &lt;Condition&gt;). As for a form's refresh, the
 * other parameters are the parameter map (request attribute parametername) of the condition in
 * parameter condition.
 */
public class DBGridServlet extends HttpServlet {
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String action = request.getParameter("action");
		HashMap paraList = new HashMap();
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// action and pk are dropped (case ignored); every other parameter, pageindex and
			// isSTable included, goes into the map.
			if (!name.equalsIgnoreCase("action") && !name.equalsIgnoreCase("pk"))
				paraList.put(name, request.getParameter(name));
		}
		// Set before the grid is found or rebuilt, so refresh reads the parameters of this
		// request.
		request.setAttribute("parametername", paraList);
		try {
			String pk = request.getParameter("pk");
			DBGridInterface grid;
			// Only a positive pk uses the registry; blank, "0" or negative rebuilds the grid from
			// the request. A non-numeric pk throws, and the catch block sends back the error XML.
			if (pk != null && pk.trim().length() > 0 && Long.parseLong(pk.trim()) > 0)
				grid = DBGridInterfaceManager.findDBGridInterface(Long.parseLong(pk.trim()));
			else if ("true".equalsIgnoreCase(request.getParameter("isSTable")))
				grid = DBGridSimpleImpl.getGridFromRequest(request, response);
			else
				grid = DBGridImpl.getGridFromRequest(request, response);
			if (grid == null)
				throw new Exception("no grid " + pk);
			if ("toexcel".equalsIgnoreCase(action) || "totxt".equalsIgnoreCase(action)) {
				boolean excel = "toexcel".equalsIgnoreCase(action);
				// TXT is written in the JVM default charset and labelled with it, so the client
				// decodes it the same way.
				response.setContentType(excel ? "application/vnd.ms-excel" : "text/plain; charset=" + Charset.defaultCharset().name());
				response.setHeader("Content-Disposition", "attachment; filename=" + grid.getTableid() + (excel ? ".xls" : ".txt"));
				OutputStream out = response.getOutputStream();
				if (excel)
					grid.toExcel(out);
				else
					grid.toTXT(out, -1, null, -1);
				out.flush();
				// The export is the whole response; no XML follows it.
				return;
			}
			response.setContentType(HttpUtil.getXmlContentType());
			if ("turnpage".equalsIgnoreCase(action))
				grid.turnPage(response.getWriter(), Integer.parseInt(request.getParameter("pageindex")));
			else
				grid.refresh(response.getWriter(), request);
		} catch (Exception ex) {
			// Unwraps one level of cause only, so an AITagException nested deeper is shown as a
			// plain error.
			AITagException tagEx = ex instanceof AITagException ? (AITagException) ex
					: ex.getCause() instanceof AITagException ? (AITagException) ex.getCause() : null;
			// Discards whatever the grid had written, so the client gets only the error XML.
			response.reset();
			response.setContentType(HttpUtil.getXmlContentType());
			try {
				if (tagEx != null)
					response.getWriter().write(HttpUtil.getXmlDeclare() + tagEx.toXmlString());
				else
					HttpUtil.showError(response, ex.getMessage() == null ? ex.toString() : ex.getMessage());
			} catch (Exception ex1) {
				throw new ServletException(ex1);
			}
		}
	}
}

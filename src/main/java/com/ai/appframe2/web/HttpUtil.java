package com.ai.appframe2.web;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.bo.ObjectTypeNull;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.web.RowSetXml.ColInterface;
import com.ai.appframe2.web.RowSetXml.RowInterface;
import com.ai.appframe2.web.RowSetXml.RowSet;
import com.ai.appframe2.web.RowSetXml.RowSetInterface;
import com.ai.appframe2.web.tag.AutoSet;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.XmlUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * Helpers of the actions: request parameters, the encoding and content types of the replies, the
 * info/error replies, and the posted row sets turned into data containers.
 */
public class HttpUtil {

	/** The encoding of the pages and XML replies. */
	private static final String ENCODING = "GBK";

	public static String getEncoding() {
		return ENCODING;
	}

	public static String getXmlDeclare() {
		return "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>";
	}

	public static String getXmlContentType() {
		return "text/xml; charset=" + ENCODING;
	}

	public static String getHtmlContentType() {
		return "text/html; charset=" + ENCODING;
	}

	public static String getParameter(ServletRequest request, String name) {
		return request.getParameter(name);
	}

	/** A parameter sent in the encoding enc; the container has already decoded it as UTF-8. */
	public static String getParameter(ServletRequest request, String name, String enc) {
		return request.getParameter(name);
	}

	public static String getAsString(ServletRequest request, String name) {
		return request.getParameter(name);
	}

	public static int getAsInt(ServletRequest request, String name) {
		// Throws NullPointerException for a missing parameter and NumberFormatException for
		// non-numeric text. Surrounding spaces are allowed.
		return Integer.parseInt(request.getParameter(name).trim());
	}

	public static long getAsLong(ServletRequest request, String name) {
		return Long.parseLong(request.getParameter(name).trim());
	}

	/** An object a page or action put in the request. */
	public static Object getObject(ServletRequest request, String name) {
		return request.getAttribute(name);
	}

	/** The whole request body as text. */
	public static String getStringFromBufferedReader(HttpServletRequest request) {
		try {
			BufferedReader reader = request.getReader();
			StringBuilder sb = new StringBuilder();
			// Reads to end of stream. The reader decodes with the request's character encoding.
			char[] buf = new char[4096];
			for (int n; (n = reader.read(buf)) != -1;)
				sb.append(buf, 0, n);
			return sb.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The field type set of a tag: an AutoSet the page put in the request under the set name,
	 * else the set of that name.
	 */
	public static FieldTypeSetDB getAutoFieldTypeSet(ServletRequest request, String setName) throws Exception {
		Object auto = request.getAttribute(setName);
		// An AutoSet the page put in the request wins over a set of the same name.
		if (auto instanceof AutoSet)
			return FieldTypeSetDBFactory.getFieldTypeSet(((AutoSet) auto).getName(), ((AutoSet) auto).getXmlInputStream());
		return FieldTypeSetDBFactory.getFieldTypeSet(setName, true);
	}

	public static FieldTypeSetDB getAutoFieldTypeSet(PageContext pageContext, String setName) throws Exception {
		return getAutoFieldTypeSet(pageContext.getRequest(), setName);
	}

	public static void showInfo(HttpServletResponse response, String msg) throws Exception {
		CustomProperty cp = CustomProperty.getInstance();
		cp.set("FLAG", "Y");
		cp.set("MESSAGE", msg);
		showInfo(response, cp);
	}

	public static void showError(HttpServletResponse response, String msg) throws Exception {
		CustomProperty cp = CustomProperty.getInstance();
		cp.set("FLAG", "N");
		cp.set("MESSAGE", msg);
		showInfo(response, cp);
	}

	public static void showInfo(HttpServletResponse response, CustomProperty cp) throws Exception {
		response.setContentType(getXmlContentType());
		// The content type is set before getWriter so its charset applies to the writer.
		response.getWriter().print(getXmlDeclare() + cp.toXmlString());
	}

	public static DataContainerList[] getDataContainerLists(String xml, Class[] dcClasses) throws Exception {
		return getDataContainerLists(XmlUtil.getDocRootElement(new StringReader(xml)), dcClasses);
	}

	public static DataContainerList[] getDataContainerLists(InputStream in, Class[] dcClasses) throws Exception {
		return getDataContainerLists(XmlUtil.getDocRootElement(in), dcClasses);
	}

	/**
	 * The posted document is one RowSet, or a root holding RowSets. Each row set, and after it each
	 * row set nested in its rows, gives one DataContainerList. Row attribute Sts gives the row's
	 * state by its first letter: N(ew), M(odified) or D(eleted); other rows are unchanged. A Col
	 * holds the new value in ID and the value read in OldID. dcClasses[i], when given, is the
	 * container class of the i-th business object of a row set.
	 */
	private static DataContainerList[] getDataContainerLists(Element root, Class[] dcClasses) throws Exception {
		List rowSets = new ArrayList();
		// A RowSet root is the only row set. Any other root contributes just its direct RowSet
		// children.
		if (root.getName().equals(RowSet._tagName))
			rowSets.add(RowSet.unmarshal(root));
		else
			for (Iterator it = root.getChildren(RowSet._tagName).iterator(); it.hasNext();)
				rowSets.add(RowSet.unmarshal((Element) it.next()));
		List result = new ArrayList();
		for (int i = 0; i < rowSets.size(); i++)
			addDataContainerList(result, (RowSetInterface) rowSets.get(i), dcClasses);
		return (DataContainerList[]) result.toArray(new DataContainerList[0]);
	}

	private static void addDataContainerList(List result, RowSetInterface rowSet, Class[] dcClasses) throws Exception {
		String fullName = rowSet.getFullName();
		// No FullName gives one business object without a type. Example: "pkg.A,Alias" gives two,
		// pkg.A and the business object of the field type set with alias Alias.
		String[] boNames = fullName == null || fullName.trim().length() == 0 ? new String[] { null } : fullName.split(",");
		RowInterface[] rows = rowSet.getRows();
		DataContainerInterface[][] dcs = new DataContainerInterface[boNames.length][];
		for (int b = 0; b < boNames.length; b++) {
			// a name without '.' is the alias of a field type set (as rendered): its business object
			String boName = boNames[b] == null || boNames[b].indexOf('.') >= 0 ? boNames[b] : FieldTypeSetDBFactory.getFieldTypeSetByAlias(boNames[b].trim()).getBOName();
			ObjectType type = boName == null ? null : ServiceManager.getObjectTypeFactory().getInstance(boName.trim());
			// A missing or null class entry falls back to DataContainer.
			Class cls = dcClasses != null && b < dcClasses.length && dcClasses[b] != null ? dcClasses[b] : DataContainer.class;
			// The array has the container class as its component type, so the result can be cast
			// to that class's array type.
			dcs[b] = (DataContainerInterface[]) Array.newInstance(cls, rows.length);
			for (int r = 0; r < rows.length; r++)
				dcs[b][r] = toDataContainer(rows[r], cls, type, boNames.length > 1);
		}
		result.add(new DataContainerList(dcs, rows.length));
		// Nested row sets follow their parent's list, depth first, and always use DataContainer.
		for (int r = 0; r < rows.length; r++) {
			RowSetInterface[] subSets = rows[r].getRowSets();
			for (int s = 0; s < subSets.length; s++)
				addDataContainerList(result, subSets[s], null);
		}
	}

	private static DataContainerInterface toDataContainer(RowInterface row, Class cls, ObjectType type, boolean onlyOwnCols) throws Exception {
		DataContainerInterface dc = (DataContainerInterface) cls.getDeclaredConstructor().newInstance();
		// A container class that already knows its type keeps it. A plain container gets the named
		// type.
		if (type != null && dc.getObjectType() instanceof ObjectTypeNull)
			((DataContainer) dc).setObjectType(type);
		// Only the first letter counts, ignoring case and surrounding spaces: " mod" is M.
		String sts = row.getSts() == null ? "" : row.getSts().trim().toUpperCase();
		boolean isNew = sts.startsWith("N");
		ColInterface[] cols = row.getCols();
		// Rows that are not new are loaded with their old values and marked unchanged, so later
		// sets count as modifications.
		if (!isNew) {
			for (int i = 0; i < cols.length; i++) {
				// Without an OldID, the new value is taken as the old one.
				String old = cols[i].getOldID() != null ? cols[i].getOldID() : cols[i].getID();
				if (isOwnCol(dc, cols[i], onlyOwnCols) && old != null)
					((DataContainer) dc).initProperty(cols[i].getName(), toValue(dc, cols[i].getName(), old));
			}
			dc.setStsToOld();
		}
		// A deleted row keeps only its old values; its new values are ignored.
		if (sts.startsWith("D")) {
			dc.delete();
			return dc;
		}
		for (int i = 0; i < cols.length; i++) {
			String value = cols[i].getID();
			if (!isOwnCol(dc, cols[i], onlyOwnCols) || value == null)
				continue;
			// New rows set every column. A modified row sets only the columns whose ID differs
			// from OldID. Other rows set nothing.
			if (isNew || (sts.startsWith("M") && !value.equals(cols[i].getOldID())))
				dc.set(cols[i].getName(), toValue(dc, cols[i].getName(), value));
		}
		return dc;
	}

	private static boolean isOwnCol(DataContainerInterface dc, ColInterface col, boolean onlyOwnCols) {
		return !onlyOwnCols || dc.getObjectType().hasProperty(col.getName());
	}

	/** The text of a column as a value of the property's type; empty text is no value. */
	private static Object toValue(DataContainerInterface dc, String name, String text) throws Exception {
		if (text.length() == 0)
			return null;
		// An untyped container keeps the text as it is.
		if (dc.getObjectType() instanceof ObjectTypeNull)
			return text;
		return DataType.transfer(text, dc.getPropertyType(name));
	}
}

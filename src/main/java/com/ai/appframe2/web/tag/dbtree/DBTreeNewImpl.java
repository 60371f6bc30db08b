/*
 * Renders a data-model tree as nested divs. doEndTag loads and initialises the model, registers
 * this object for the session, sets up the root and writes it. getDBTreeChildHtml later writes one
 * node's children from the same dataModel field. writeNode and writeChildren call each other,
 * passing deep down one step per level along with a copied per-level map of last-sibling flags, so
 * each branch sees only its own ancestors.
 */
package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.common.Util;
import com.ai.appframe2.web.WebClassLoader;

import java.io.Writer;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * An ai:dbtreenew tree. The tag registers it in DBTreeNewInterfaceManager (its number is the div's
 * pk) and writes the root node of its data model, opened one level when initial; DBTreeServlet
 * (action=getchild) asks it later for the HTML of a node's children. Each node is a div with its
 * id (parent id + "_" + index), level, value, text, user object and flags, and a div of its children.
 */
public class DBTreeNewImpl implements DBTreeNewInterface {
	private String treeid;
	private String datamodel;
	/**
	 * Built from datamodel in doEndTag when it was not set beforehand, then reused by every later
	 * child request to this object.
	 */
	private DBTreeNewDataModelInterface dataModel;
	private String width = "300";
	private String height = "400";
	private boolean multiselect = false;
	private String onclick;
	private String oncheckboxclick;
	private String ondblclick;
	private String onrightclick;
	private String onwillexpand;
	private boolean isHaveLine = false;
	private boolean isDrag = false;
	private boolean initial = true;
	private boolean explanonselect = true;
	private boolean fromRequest = false;

	public DBTreeNewImpl() {
	}

	/** A tree rebuilt from a request of a page that keeps it itself (isUseLocalCache): its model is
	 * initialised from the request that asks for children. */
	public DBTreeNewImpl(HttpServletRequest request) {
		// Makes getDBTreeChildHtml call the model's init with each child request before writing.
		this.fromRequest = true;
	}

	public int doEndTag(PageContext pageContext) throws Exception {
		// datamodel must name a class with a public no-argument constructor; surrounding spaces
		// are trimmed first.
		if (dataModel == null)
			setDataModel((DBTreeNewDataModelInterface) WebClassLoader.loadClass(datamodel.trim()).newInstance());
		dataModel.init(pageContext.getRequest());
		// Registered before the root is fetched, so the pk written into the div names this object;
		// only the same session can look it up.
		long pk = DBTreeNewInterfaceManager.addDBTreeInterface(pageContext.getSession().getId(), this);
		AIDBTreeNodeInterface root = dataModel.getRootNode();
		root.setTreeNodeId(treeid + "_0");
		root.setLevel(0);
		// The root counts as last, so every level-1 child's lines string starts with 0, meaning no
		// line runs down beside the root.
		root.setLastNode(true);
		Writer writer = pageContext.getOut();
		writer.write("<div id=\"" + treeid + "\" class=\"AIDBTreeNew\" pk=\"" + pk + "\" datamodel=\"" + datamodel
				+ "\" multiselect=\"" + multiselect + "\" ishaveline=\"" + isHaveLine + "\" isdrag=\"" + isDrag
				+ "\" explanonselect=\"" + explanonselect + "\"");
		// The onclick value goes out under the attribute name onselect.
		writeAttr(writer, "onselect", onclick);
		writeAttr(writer, "oncheckboxclick", oncheckboxclick);
		writeAttr(writer, "ondblclick", ondblclick);
		writeAttr(writer, "onrightclick", onrightclick);
		writeAttr(writer, "onwillexpand", onwillexpand);
		writer.write(" style=\"width:" + width + ";height:" + height + ";overflow:auto\">");
		HashMap levelToIsLast = new HashMap();
		// initial true gives deep 1, which writes the root and its direct children; false writes
		// the root alone with its children div empty.
		writeNode(writer, root, levelToIsLast, initial ? 1 : 0);
		writer.write("</div>");
		return 6;
	}

	public void getDBTreeChildHtml(HttpServletRequest request, Writer writer, AIDBTreeNode parentNode, HashMap levelToIsLast,
			int deep) throws Exception {
		if (fromRequest)
			dataModel.init(request);
		writeChildren(writer, parentNode, levelToIsLast, deep);
	}

	private void writeChildren(Writer writer, AIDBTreeNodeInterface parent, HashMap levelToIsLast, int deep) throws Exception {
		dataModel.getChildren(parent, deep);
		List children = parent.getChildren();
		// Copied rather than changed in place, so sibling subtrees never see each other's entries;
		// the copy adds the parent's level with its last flag.
		HashMap lines = new HashMap(levelToIsLast);
		lines.put(new Integer(parent.getLevel()), String.valueOf(parent.isLastNode()));
		for (int i = 0; i < children.size(); i++) {
			AIDBTreeNodeInterface child = (AIDBTreeNodeInterface) children.get(i);
			child.setTreeNodeId(parent.getTreeNodeId() + "_" + i);
			child.setLevel(parent.getLevel() + 1);
			// Only the final child is last. For example, three children get ids parent_0 to
			// parent_2, and only parent_2 has islastnode true.
			child.setLastNode(i == children.size() - 1);
			// deep drops by one per level, so with deep 2 the grandchildren are written but their
			// own children are not.
			writeNode(writer, child, lines, deep - 1);
		}
	}

	/** lines: for each ancestor level, 1 where a line goes on down (the ancestor is not last), else 0. */
	private void writeNode(Writer writer, AIDBTreeNodeInterface node, HashMap levelToIsLast, int deep) throws Exception {
		StringBuffer lines = new StringBuffer();
		// One character per ancestor level: '0' where that ancestor was last, '1' otherwise,
		// including when the entry is missing. For example, levels 0 to 2 mapped to true, false,
		// true give 010.
		for (int i = 0; i < node.getLevel(); i++)
			lines.append("true".equalsIgnoreCase((String) levelToIsLast.get(new Integer(i))) ? '0' : '1');
		writer.write("<div class=\"AIDBTreeNode\" id=\"" + node.getTreeNodeId() + "\" level=\"" + node.getLevel() + "\" lines=\""
				+ lines + "\" value=\"" + esc(node.getValue()) + "\" text=\"" + esc(node.getLabel()) + "\" userobj=\""
				+ esc(node.getUserObj()) + "\" isleaf=\"" + node.isLeaf() + "\" islastnode=\"" + node.isLastNode() + "\" checked=\""
				+ node.isChecked() + "\"");
		writeAttr(writer, "foldopenpic", node.getFoldOpenPicUrl());
		writeAttr(writer, "foldclosepic", node.getFoldClosePicUrl());
		writeAttr(writer, "leafpic", node.getLeafPicUrl());
		writer.write(">");
		if (multiselect)
			writer.write("<input type=\"checkbox\"" + (node.isChecked() ? " checked" : "") + "/>");
		// The children div is written for every node and is left empty for leaves or when deep has
		// reached 0.
		writer.write("<span>" + esc(node.getLabel()) + "</span><div id=\"" + node.getTreeNodeId() + "_children\">");
		if (deep > 0 && !node.isLeaf())
			writeChildren(writer, node, levelToIsLast, deep);
		writer.write("</div></div>");
	}

	private static String esc(String s) {
		// Null becomes an empty string, so no attribute or label ever shows the text null.
		return s == null ? "" : Util.checkAndTransStr(s);
	}

	private static void writeAttr(Writer writer, String name, String value) throws Exception {
		if (value != null && value.length() > 0)
			writer.write(" " + name + "=\"" + esc(value) + "\"");
	}

	public void setDatamodel(String datamodel) {
		this.datamodel = datamodel;
	}

	public void setDataModel(DBTreeNewDataModelInterface dataModel) {
		this.dataModel = dataModel;
		// datamodel follows the instance's class, so the div's datamodel attribute names the class
		// actually in use.
		this.datamodel = dataModel.getClass().getName();
	}

	public void setTreeid(String treeid) {
		this.treeid = treeid;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setMultiselect(String multiselect) {
		// Any value other than true, in any case, gives false, and so does null.
		this.multiselect = "true".equalsIgnoreCase(multiselect);
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOncheckboxclick(String oncheckboxclick) {
		this.oncheckboxclick = oncheckboxclick;
	}

	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}

	public void setOnrightclick(String onrightclick) {
		this.onrightclick = onrightclick;
	}

	public void setOnwillexpand(String onwillexpand) {
		this.onwillexpand = onwillexpand;
	}

	public void setIsHaveLine(boolean isHaveLine) {
		this.isHaveLine = isHaveLine;
	}

	public void setIsDrag(boolean isDrag) {
		this.isDrag = isDrag;
	}

	public void setInitial(boolean initial) {
		this.initial = initial;
	}

	public void setExplanonselect(boolean explanonselect) {
		this.explanonselect = explanonselect;
	}
}

/*
 * Collects tab items that nested tags add through addItem and, at the end tag, renders them by
 * merging a Velocity template with the items array, the tag itself and a locale helper. The
 * template is the vmfile property unless type is blank, which forces tab_h.vm. Otherwise a blank
 * vmfile is chosen by type. Loaded templates are cached in a static map shared by all instances.
 * The item list is cleared in setPageContext, so a reused instance does not carry tabs over.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.HttpUtil;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * 分页标签
 */
public class AITabTag extends BodyTagSupport {
	private static transient Log log = LogFactory.getLog(AITabTag.class);

	// 存放标签的各个分页
	private ArrayList m_items = new ArrayList();

	private String width;

	private String height;

	private String getParameter;

	private String type;

	private String vmfile = "";

	private String beforeSetTab;
	
	private String afterSetTab ;

	private String tagTypeH = "H";

	private String tagTypeV = "V";

	private String tagTypeB = "B";
	
	private String tagTypeVV = "VV";
	
	/**
	 * Cache of loaded templates keyed by template path, shared across all tag instances and
	 * guarded by synchronizing on the map.
	 */
	private static HashMap templateTabMap=new HashMap();


	//////////////////////////////doEndTag///////////////////////////////////////////

	public int doEndTag() throws JspException {

		try {

			String aTemplateFile = this.getVmFile();

			// A blank type overrides even an explicit vmfile: vmfile "x.vm" with no type still
			// renders tab_h.vm.
			if (this.getType() == null || "".equals(this.getType().trim())) {
				aTemplateFile = "template/tab_h.vm";
				setType(tagTypeH);
			} 
			
			VelocityContext context = new VelocityContext();

			context.put("items", m_items.toArray(new AITabItem[0]));

			context.put("tag", this);
			// Type matching ignores case: V, VV and B pick their templates, and anything else,
			// such as "Z", falls back to tab_h.vm.
			if (aTemplateFile == null || "".equals(aTemplateFile.trim())) {
				if (this.getType().equalsIgnoreCase(tagTypeV)) {
					aTemplateFile = "template/tab_v.vm";
				} else if(this.getType().equalsIgnoreCase(tagTypeVV)){
					aTemplateFile = "template/tab_vv.vm";
				}else if (this.getType().equalsIgnoreCase(tagTypeB)) {
					aTemplateFile = "template/tab_b.vm";
				} else {
					aTemplateFile = "template/tab_h.vm";
				}
			}
			
			Template aVmTemplate =null;
			// The lock is held across the load, so concurrent first requests load each template
			// only once. After that the same Template object is reused for every later request.
			synchronized (templateTabMap) {
			aVmTemplate=(Template)templateTabMap.get(aTemplateFile);
			if(aVmTemplate==null){
				 aVmTemplate = Velocity.getTemplate(aTemplateFile,HttpUtil.getEncoding());
				 templateTabMap.put(aTemplateFile,aVmTemplate);
			}
			}
			
			// A fresh AppframeLocaleFactory instance is exposed to templates as LocaleFunction.
			context.put("LocaleFunction", AppframeLocaleFactory.class.newInstance());
			Writer writer = pageContext.getOut();
			aVmTemplate.merge(context, writer);

		} catch (Exception ex) {
			// Errors are only logged, so the page continues and may contain partial tab output.
			log.error(ex);

		}
		return EVAL_PAGE;
	}

	/**
	 * 设置PageContext实例时中清空子节点集合
	 * 
	 * @param context
	 *            : PageContext实例
	 */
	public void setPageContext(PageContext context) {
		this.m_items.clear();
		super.setPageContext(context);
	}

	public void addItem(String id, String src, String title, String isdeletable,
			String width, String initial, String mo, String operator) {
		// The permission check runs only when both mo and operator are non-empty. A denied check
		// or an exception from it leaves the tab out.
		boolean flag = true;
		if (mo != null && operator != null && !mo.equals("")
				&& !operator.equals("")) {
			try {
				if (!SessionManager.getSecurityFactory().checkPermission(mo,
						operator, SessionManager.getUser(), null))
					flag = false;
			} catch (Exception e) {
				flag = false;
				log.error(e.getMessage(), e);
			}
		}
		if (flag)
			m_items.add(new AITabItem(id, src, title, isdeletable, width,
					initial));
	}

	////////////////////////////////////GetBeanMethod/////////////////////////

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getGetParameter() {
		return getParameter;
	}

	public void setGetParameter(String getParameter) {
		this.getParameter = getParameter;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;

	}

	public String getVmFile() {
		return this.vmfile;
	}

	public void setVmFile(String vmfile) {
		this.vmfile = vmfile;
	}

	public String getBeforeSetTab() {
		return beforeSetTab;
	}

	public void setBeforeSetTab(String beforeSetTab) {
		this.beforeSetTab = beforeSetTab;
	}
	public String getAfterSetTab() {
		return this.afterSetTab;
	}
	public void setAfterSetTab(String afterSetTab){
		this.afterSetTab=afterSetTab;
	}

	/**
	 * EVAL_BODY_INCLUDE lets nested item tags run and call addItem before doEndTag renders.
	 */
	public int doStartTag() throws JspException {
		JSHelper.processJS(this.pageContext, (HttpServletRequest) pageContext.getRequest(), "AITab_Tag_Js");
		return EVAL_BODY_INCLUDE;
	} 
}

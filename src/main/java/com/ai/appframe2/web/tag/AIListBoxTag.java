/*
 * Renders a select element inside a span when the tag closes, taking its attributes from the tag
 * properties. Unless initial is turned off, it also fills the options from the list-source factory
 * for the data source named by ds. doStartTag first has JSHelper process the listbox script
 * resource. doEndTag then writes the opening select, adds the optional multiple, class, item-event
 * and null-option attributes, and hands option output to the factory along with a map parsed from
 * the parameters string. The getters for showtype, multiselect and listsize store defaults in
 * their fields, so reading them changes state.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.Writer;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AIListBoxTag extends BodyTagSupport {
	

	private static transient Log log = LogFactory.getLog(AIListBoxTag.class);
	
	private String onchange;//OnItemChange

    private String onclick;//OnItemClick

    private String ondblclick;//OnItemDblClick
	
	private String width;

	private String ds;

	private String nullid;

	private String nulltext;

	private String parameters;

	/**
	 * Only "list", in any case, survives getShowtype; any other value, including null, is replaced
	 * with "listbox".
	 */
	private String showtype; //显示类型，是下拉框还是列表框

	private String listsize; // 列表大小
	
	private String multiselect;  //是否为多选择的列表框

	private String styleclass;
	
	/**
	 * Stays true unless setInitial receives "false" in any letter case.
	 */
	private boolean initial = true; // default initialize with DB

	public int doEndTag() throws JspException {
		try {
			Writer writer = pageContext.getOut();
			writer.write("<span class='selectspan'>");
			// The size attribute is written only for the list display type; otherwise a single
			// space stands in. A non-numeric listsize makes getListsize throw JspTagException,
			// which the outer catch rewraps. The global change, click and double-click handlers
			// are always wired with this id.
			writer.write("<select id=\"" + getId() + "\""
					+ " class='DBListBox_normal_style'" + 
					" showtype=\""+getShowtype()+"\"" +
					" ds=\""+getDs() +"\""+ 
					(getShowtype().equalsIgnoreCase("list") ? " size=\"" +getListsize() +"\"" :" ") + //列表框，多一个列表大小属性
					" style=\"width:" + getWidth() + "px\" "
					+ "onchange='g_ListBoxTag_OnChange(\""
					+ this.getId() + "\")' " 
					+ "onclick='g_ListBoxTag_OnClick(\""
					+ this.getId() + "\")' " 
					+ "ondblclick='g_ListBoxTag_OnDblClick(\""
					+ this.getId()	+ "\")' " 
					);

			// multiselect normalises to "false" unless it is "true", so multiple needs both
			// multiselect true and showtype list.
			if( getMultiselect().equalsIgnoreCase("true")&&getShowtype().equalsIgnoreCase("list")){
				writer.write(" multiple=\"true\" ") ;
			}
			//添加CSS样式
			if( !StringUtils.isBlank(getStyleclass()) ){
				writer.write(" class=\"" +getStyleclass()+ "\" ");
			}
			// 添加事件响应的属性
			if (getOnchange() != null && !getOnchange().equals("")) {
				writer
						.write("OnItemChange='" + getOnchange()+ "' ");
			}
			
			if (getOnclick() != null && !getOnclick().equals("")) {
				writer
						.write("OnItemClick='" + getOnclick()+ "' ");
			}
			if (getOndblclick() != null && !getOndblclick().equals("")) {
				writer
						.write("OnItemDblClick='" + getOndblclick()+ "' ");
			}
			// hasNull is set whenever nullid is non-null, even when it is empty. With nullid=""
			// the element gets hasNull=true but no nullId attribute.
			boolean hasNull = false;

			if (getNullid() != null) {
				hasNull = true;
				writer.write("hasNull=true ");
			}

			String nullId = getNullid();
			String nullText = getNulltext();

			if (nullId != null && !nullId.equals("")) {
				writer.write("nullId=" + nullId + " ");
			}
			if (nullText != null && !nullText.equals("")) {
				writer.write("nullText=" + nullText + " ");
			}
			
			
			writer.write(">\n");

			if(initial) {// 初始化页面下拉框内容. 否则延至ondemand
				// The string is split on '&', and each token is split at its first '='. For
				// example, "a=1& b = 2&c&x=y=z" gives {a=1, b=2, x=y=z}: "c" is skipped because it
				// has no '=', and keys and values are trimmed.
				HashMap param = new HashMap();
				if (getParameters() != null) {
					String[] list = StringUtils.split(getParameters(), '&');
					for (int i = 0; i < list.length; i++) {
						int index = list[i].indexOf("=");
						if (index != -1) {
							String key = list[i].substring(0, index);
							String value = list[i].substring(index + 1,list[i].length());
							param.put(key.trim(), value.trim());
						}
					}
				}

				// The factory writes the option elements into the same writer before the select is
				// closed, using the null-option flag, id and text gathered above.
				SessionManager.getListSrcFactory()
						.getStaticOutputOptions(writer, getDs(),
								param, hasNull, nullId, nullText);
			}
			

			writer.write("</select>\n");
			writer.write("</span>");
			return EVAL_PAGE;
		} catch (Exception ex) {
			log.error(ex);
			// The cause of the caught exception is passed as the root cause, not the exception
			// itself.
			throw new JspException(ex.getMessage(), ex.getCause());
		}
	}

	public int doStartTag() throws JspException {
        JSHelper.processJS(this.pageContext, (HttpServletRequest) this.pageContext.getRequest(), "AIListbox_Tag_Js");
		return EVAL_PAGE;
	}

	public String getOnchange() {
		return onchange;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public String getWidth() {
		return width;
	}

	/**
	 * A blank value or one that is not positive becomes "100": "0" and "-5" both give "100", while
	 * "250" is kept. A non-numeric value makes parseLong throw, which is logged, and the field
	 * keeps its previous value.
	 */
	public void setWidth(String width) {
		try {
			long lWidth = 0;
			if (width != null && width.trim().length() != 0) {
				lWidth = Long.parseLong(width);
			}

			if (lWidth <= 0)
				this.width = "100";
			else
				this.width = width;
		} catch (Exception ex) {
			log.error(ex);
		}
	}

	public String getDs() {
		return ds;
	}

	public void setDs(String ds) {
		this.ds = ds;
	}

	public String getNullid() {
		return nullid;
	}

	public void setNullid(String nullid) {
		this.nullid = nullid;
	}

	public String getNulltext() {
		return nulltext;
	}

	public void setNulltext(String nulltext) {
		this.nulltext = nulltext;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getShowtype() {
		if (this.showtype == null || !this.showtype.equalsIgnoreCase("list")) {
			this.showtype = "listbox";
		}
		return showtype;
	}

	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}

	/**
	 * A null or blank value defaults to "2". parseInt only validates, and the stored string is
	 * returned as it is. A value such as "abc" raises JspTagException with a localized
	 * property-check message naming list_size.
	 */
	public String getListsize() throws JspTagException {
		try {
			if (this.listsize == null || StringUtils.isBlank(this.listsize)) {
				this.listsize = "2";
			}
			Integer.parseInt(this.listsize);
		} catch (Exception ex) {
			String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.tag.prop_check_error",new String[]{"list_size"});
			throw new JspTagException(msg);
		}
		return listsize;
	}

	public void setListsize(String listsize) {
		this.listsize = listsize;
	}

	public String getMultiselect() {
		if( multiselect == null || !multiselect.equalsIgnoreCase("true")){
			multiselect = "false";
		}
		return multiselect;
	}

	public void setMultiselect(String multiselect) {
		this.multiselect = multiselect;
	}
	public String getStyleclass() {
		return this.styleclass;
	}
	public void setStyleclass(String styleClass) {
		this.styleclass = styleClass;
	}

	public void setInitial(String pInitStr) {
		// Only a case-insensitive "false" disables initial option loading; null, blank or any
		// other text enables it.
		if (StringUtils.isNotBlank(pInitStr) && StringUtils.equalsIgnoreCase(pInitStr, Boolean.toString(false))) {
			initial = false ;
		} else {
			initial = true ;
		}
	}
	public String getOnclick() {
		return onclick;
	}
	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}
	public String getOndblclick() {
		return ondblclick;
	}
	public void setOndblclick(String ondblclick) {
		this.ondblclick = ondblclick;
	}
	
	
}

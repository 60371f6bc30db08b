/*
 * JSP tag handler that forwards every attribute to a fresh AIDBTreeImpl and delegates start and
 * end processing to it. setPageContext creates the delegate, so the attribute setters, which the
 * container calls after it, land on the new instance. doStartTag first emits the tree's shared
 * script through JSHelper, then lets the delegate render. doEndTag drops the delegate.
 */
package com.ai.appframe2.web.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AIDBTreeTag extends BodyTagSupport
{
    private static transient Log log = LogFactory.getLog(AIDBTreeTag.class);
    /**
     * Non-null only between setPageContext and doEndTag. Calling a setter or isMultiSel outside
     * that span throws NullPointerException.
     */
    AIDBTreeImpl dbTreeImpl = null;
    public AIDBTreeTag()
    {
    }

    public void setPageContext(PageContext pageContext)
    {
        // A new delegate for each page context keeps the cached model and pk_seq from one use out
        // of the next.
        dbTreeImpl = new AIDBTreeImpl();
        super.setPageContext(pageContext);
    }

    public int doEndTag() throws JspException
    {
        int reVal = dbTreeImpl.doEndTag(this.pageContext);
        // Releasing the delegate lets its model and registration state go once the tag is done.
        dbTreeImpl = null;
        return reVal;// Continue processing this page.
    }

    public int doStartTag() throws JspException
    {
        // The script under key "DBTree_Tag_Js" goes out before the tree markup that uses it.
        JSHelper.processJS(pageContext, (HttpServletRequest)pageContext.getRequest(), "DBTree_Tag_Js");
        return dbTreeImpl.doStartTag(this.pageContext);
    }

    public void setTreeid(String treeid)
    {
        dbTreeImpl.setTreeid(treeid);
    }


    public void setRootid(String rootid)
    {
        dbTreeImpl.setRootid(rootid);
    }

    public void setRoottext(String roottext)
    {
        dbTreeImpl.setRoottext(roottext);
    }

    public void setIdcolname(String idcolname)
    {
        dbTreeImpl.setIdcolname(idcolname);
    }

    public void setTextcolname(String textcolname)
    {
        dbTreeImpl.setTextcolname(textcolname);
    }

    public void setHiberarchycols(String hiberarchycols)
    {
        dbTreeImpl.setHiberarchycols(hiberarchycols);
    }

    public void setDatamodel(String datamodel)
    {
        dbTreeImpl.setDatamodel(datamodel);
    }

    public void setConditionname(String conditionname)
    {
        dbTreeImpl.setConditionname(conditionname);
    }

    public void setParametersname(String parametersname)
    {
        dbTreeImpl.setParametersname(parametersname);
    }


    public void setWidth(String treewidth)
    {
        dbTreeImpl.setWidth(treewidth);
    }

    public void setHeight(String treeheight)
    {
        dbTreeImpl.setHeight(treeheight);
    }

    public void setOnchange(String onchange)
    {
        dbTreeImpl.setOnchange(onchange);
    }

    public void setSetname(String setname)
    {
        dbTreeImpl.setSetname(setname);
    }

    public void setMultiselect(String multiselect){
        dbTreeImpl.setMultiselect( multiselect);
    }

    public boolean isMultiSel(){
        return dbTreeImpl.isMultiSel();
    }

}

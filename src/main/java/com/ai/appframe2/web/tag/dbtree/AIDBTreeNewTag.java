/*
 * JSP tag that renders a tree by forwarding its attributes to a DBTreeNewImpl. setPageContext
 * creates a new impl, and the attribute setters that the container then calls fill it in.
 * doStartTag writes the scripts configured for "DBTreeNew_Tag_Js" and skips the body, and doEndTag
 * has the impl write the tree. Afterwards it drops the impl, so the next use needs setPageContext
 * again.
 */
package com.ai.appframe2.web.tag.dbtree;

import com.ai.appframe2.web.tag.JSHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** <p>代表树结构的标签类</p>
 */
public class AIDBTreeNewTag extends TagSupport
{
    /** 存储树标签的HTML元素的实现类*/
    private DBTreeNewImpl treeImpl = null;

    private static transient Log log = LogFactory.getLog(AIDBTreeNewTag.class);
    /**
     * <p>设置pageContext
     * @param pageContext 页面上下文信息对象
     */
    public void setPageContext(PageContext pageContext)
    {
    	// A new impl on each page context means settings from an earlier use of a pooled handler
    	// do not carry over.
    	treeImpl = new DBTreeNewImpl();
        super.setPageContext(pageContext);
    }

    /**
     * <p>标签的开始
     * @return 不含标签体的标签，返回TagSupport.SKIP_BODY
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
    	JSHelper.processJS(pageContext,(HttpServletRequest)pageContext.getRequest(),"DBTreeNew_Tag_Js");
        return TagSupport.SKIP_BODY;
    }

    /**
     * <p>标签的结束
     * @return 继续处理页面，返回TagSupport.EVAL_PAGE
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspException
    {
    	int reVal = TagSupport.EVAL_PAGE;
    	try
        {
    		// The impl writes the tree markup to the page here, after the start tag has already
    		// written the scripts it needs.
    		treeImpl.doEndTag(pageContext);
    		reVal = TagSupport.EVAL_PAGE;
        }catch(Exception ex)
        {
        	log.error(ex.getMessage(),ex.getCause());
        	// Logs and rethrows with the exception's message and its cause, not the exception
        	// itself, so the JspException's cause is null when ex has no cause.
        	throw new JspException(ex.getMessage(), ex.getCause());
        }
        finally
        {
        	// Runs on success and on failure, so a setter called before the next setPageContext
        	// would find no impl.
        	treeImpl = null;
        }
        return reVal;
    }

    public void release()
    {
        super.release();
    }
    
    /**
     * 为了减轻软件的复杂性，我们将其分为xml和非xml两种情况：
     * xml：给定一个xsl属性，在生成页面时只要将xml和xsl一结合，再加上一些客户化的通过标签参数的设置就完成了树。
     * 非xml：给定一个DataModel属性,该标签会返回一个DataSet对象,是不是将该对象返回到客户端,我们不得而知,
     * 但在生成页面时,我们可以将一个[]形式的字符串返回到客户端,然后再赋到Tree上面
     */
    public void setDatamodel(String datamodel)
    {
        treeImpl.setDatamodel(datamodel);
    }


    public void setWidth(String width) throws Exception
    {
    	treeImpl.setWidth(width);
    }


    public void setHeight(String height)
    {
    	treeImpl.setHeight(height);
    }

    public void setMultiselect(String multiselect)
    {
    	treeImpl.setMultiselect(multiselect);
    }

    public void setOnselect(String onclick)
    {
    	// The page attribute "onselect" is stored as the impl's onclick handler.
    	treeImpl.setOnclick(onclick);
    }
    public void setOncheckboxclick(String oncheckboxclick)
    {
    	treeImpl.setOncheckboxclick(oncheckboxclick);
    }
    public void setOndblclick(String ondblclick)
    {
    	treeImpl.setOndblclick(ondblclick);
    }
    public void setOnrightclick(String onrightclick)
    {
    	treeImpl.setOnrightclick(onrightclick);
    }
    public void setOnwillexpand(String onwillexpand)
    {
    	treeImpl.setOnwillexpand(onwillexpand);
    }
    public void setIshaveline(String ishaveline)
    {
    	// Only "true" in any case turns lines on; a null, blank or other value turns them off.
    	if(StringUtils.isNotBlank(ishaveline)&&ishaveline.equalsIgnoreCase("true"))
    	{
    		treeImpl.setIsHaveLine(true);
    	}else{
    		treeImpl.setIsHaveLine(false);
    	}
    }
    
    public void setIsdrag(String isdrag)
    {
    	// Only "true" in any case turns dragging on; a null, blank or other value turns it off.
    	if(StringUtils.isNotBlank(isdrag)&&isdrag.equalsIgnoreCase("true"))
    	{
    		treeImpl.setIsDrag(true);
    	}else{
    		treeImpl.setIsDrag(false);
    	}
    }
    /**
     * 默认是立即加载(true)
     * @param pInistial
     */
    public void setInitial(String pInistial)
    {
    	// Only "false" in any case turns immediate loading off; a null, blank or other value keeps
    	// it on, which matches the default.
    	if(StringUtils.isNotBlank(pInistial)&&pInistial.equalsIgnoreCase("false"))
    	{
    		treeImpl.setInitial(false);
    	}else{
    		treeImpl.setInitial(true);
    	}
    }
    /**
     * 是否展开当前节点
     */
    public void setExplanonselect(String isexplanoselect){
    	// Only "false" in any case turns this off; a null, blank or other value leaves it on.
    	if(StringUtils.isNotBlank(isexplanoselect)&&isexplanoselect.equalsIgnoreCase("false"))
    	{
    		treeImpl.setExplanonselect(false);
    	}else{
    		treeImpl.setExplanonselect(true);
    	}
    }
    public void setId(String id)
    {
    	// The id goes only to the impl as the tree id; TagSupport's own id is not set by this
    	// override.
    	treeImpl.setTreeid(id);
    }
}

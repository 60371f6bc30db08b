/*
 * Wraps the tag body in a multipart upload form that posts into a hidden iframe. doStartTag writes
 * the iframe and the opening form tag, then includes the body. doEndTag appends hidden fields for
 * the save path, the form XML parameter name and the save path style, then closes the form. Both
 * calls must run for balanced markup. Attribute values are concatenated as they are, so an unset
 * one appears as the text "null".
 */
package com.ai.appframe2.web.tag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述：上传标签
 */

public class AIFileUploadTag  extends BodyTagSupport {
    private static transient Log log = LogFactory.getLog(AIFileUploadTag.class);
    
    @SuppressWarnings("unused")
	private String name;
    private String submitFuncName;
    private String fileSavePath;
    private String formXmlParamName;
    private String savePathStyle;
    private String onFinishFuncName;
    private String showProcessBar;
    
    public void setName(String name)
    {
        this.name = name;
    }
    public void setSubmitFuncName(String submitFuncName)
    {
        this.submitFuncName = submitFuncName;
    }
    public void setFileSavePath(String fileSavePath)
    {
        this.fileSavePath = fileSavePath;
    }
    public void setFormXmlParamName(String formXmlParamName)
    {
        this.formXmlParamName = formXmlParamName;
    }
    public void setSavePathStyle(String savePathStyle)
    {
        this.savePathStyle = savePathStyle;
    }
    public void setonFinishFuncName(String onFinishFuncName)
    {
        this.onFinishFuncName = onFinishFuncName;
    }
    public String getName()
    {
        return name;
    }
    public String getSubmitFuncName()
    {
        return submitFuncName;
    }
    public String getFileSavePath()
    {
        return fileSavePath;
    }
    public String getFormXmlParamName()
    {
        return formXmlParamName;
    }
    public String getSavePathStyle()
    {
        return savePathStyle;
    }
    public String getonFinishFuncName()
    {
        return onFinishFuncName;
    }
    public int doStartTag() throws JspException {
        try
        {
            JSHelper.processJS(pageContext, (HttpServletRequest)pageContext.getRequest(), "AIFile_Upload_Js");
            String aContextPath = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
            StringBuffer aCont = new StringBuffer();
            // This iframe's name matches the form's target below, so the submit response loads in
            // the hidden frame instead of the page.
            aCont.append("<iframe id='APPFRAME_UPLOAD_TARGET_IFRAME' name='APPFRAME_UPLOAD_TARGET_IFRAME' src='' \n");
            // The onFinishFuncName attribute is added to the iframe only when it is non-blank.
            if(onFinishFuncName != null && !onFinishFuncName.trim().equals(""))
            {
                aCont.append(" onFinishFuncName='" +onFinishFuncName+"' ");
            }
            aCont.append(" mainformid='"+getName()+"' ");
            aCont.append(" style='display: none'>\n" );
            aCont.append("</iframe>\n");
            aCont.append("<form enctype='multipart/form-data' name='"+getName()+"' method='post' " );
            aCont.append("\n");
            // The action runs the parent window's function named by submitFuncName.
            aCont.append("action='javascript:parent."+getSubmitFuncName()+"();' ");
            aCont.append("\n");
            String onsubmitFunc = "";
            // Only "false", in any case, turns the progress check off. Null or any other value
            // makes onsubmit call startAppUploadStatusCheck with the context path.
            if(StringUtils.equalsIgnoreCase(this.showProcessBar, "false"))
            {            	
            	onsubmitFunc ="";
            }
            else
            {
            	onsubmitFunc = "return startAppUploadStatusCheck(\"" +aContextPath+"\");";
            }            
            aCont.append("onsubmit='" + onsubmitFunc +"' target='APPFRAME_UPLOAD_TARGET_IFRAME' >");
            aCont.append("\n");
            this.pageContext.getOut().write(aCont.toString());
        }
        catch (Exception ex)
        {
            // Errors while opening are only logged, and the body is still included.
            log.error(ex);
        }

        // EVAL_BODY_INCLUDE puts the body's inputs inside the form opened above.
        return (Tag.EVAL_BODY_INCLUDE);
    }
    
    public int doEndTag()  throws JspException
    {
        try
        {
        // The field names written here are fixed; only their values come from the attributes.
        StringBuffer aCont = new StringBuffer();
        //文件保存路径
        aCont.append( "<input type='hidden' name='APPFRAME_TARGET_UPLOAD_PATH'  value ='" +getFileSavePath()+"' >");
        aCont.append("\n");
        // Both id and name take the formXmlParamName value, and the field is written with no
        // value.
        aCont.append( "<input type='hidden' id='" + getFormXmlParamName() + "' name='" +getFormXmlParamName()+"'>");
        aCont.append("\n");
        aCont.append("<input type='hidden' id='APPFRAME_SAVE_PATH_STYLE' name='APPFRAME_SAVE_PATH_STYLE' value='"+getSavePathStyle()+"'>");
        aCont.append("\n");
        aCont.append("</form>\n");
        this.pageContext.getOut().write(aCont.toString());
        }
        catch (IOException ex)
        {
            // Unlike doStartTag, a write failure here is rethrown as JspException.
            throw(new JspException(ex.getMessage()));
        }
        return Tag.EVAL_PAGE;
    }

	public String getShowProcessBar() {
		return showProcessBar;
	}
	public void setShowProcessBar(String showProcessBar) {
		this.showProcessBar = showProcessBar;
	}
    
}

/*
 * Renders a date field: a text input plus a button whose click calls client-side getNewDate with
 * that input. All output is written in doEndTag. width controls the input's style width.
 */
package com.ai.appframe2.web.tag;

import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AIDateTag extends BodyTagSupport
{
  private static transient Log log = LogFactory.getLog(AIDateTag.class);
  private String width = "100";
  private String value ;

  public AIDateTag()
  {

  }

  public int doEndTag() throws JspException
  {
    try {
      Writer writer = this.pageContext.getOut();
      // The input is 20 narrower than the width setting, for example "100" gives width:80. If
      // width fails Integer.parseInt, the exception is logged and neither element is written.
      writer.write("<input id=\""+this.getId()+"\" type=\"text\"  size=\"13\" value=\""+ (this.getValue()==null?"":this.getValue())+"\" style=\"width:" +(Integer.parseInt(this.getWidth())-20)+"\"/>");
      writer.write("<button  id=\""+this.getId()+"_button\" "+" onclick=\"getNewDate(document.all('"+this.getId()+"'));\">→</button>");
    }
    catch (Exception ex) {
      log.error(ex);
    }
    return (Tag.EVAL_PAGE);

  }

  public int doStartTag() throws JspException
  {
    return (Tag.EVAL_PAGE);
  }

  public String getWidth()
  {
      return width;
  }
   public void setWidth(String width)
  {
      try {
     // Null, blank, zero or negative values fall back to "100".
     if(width==null || width.trim().length()==0 || Long.parseLong(width)<=0)
        this.width = "100";
      else
         this.width = width;
      }
      catch (Exception ex) {
          // Non-numeric input makes parseLong throw, so the previous width, "100" by default, is
          // kept.
          log.error(ex);
      }
  }

  public String getValue()
  {
      return this.value;
  }
   public void setValue(String value)
  {
   this.value = value;
  }
 }

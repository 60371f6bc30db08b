/*
 * Writes a self-closing USER element for the current user, found by BaseServer from the request,
 * carrying the id, name, code and organisation attributes. Name, code and organisation name are
 * HTML-escaped, while the ids are written as they are. With no user it logs an error and writes
 * nothing. Any exception is logged and swallowed, so the page always continues.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.web.BaseServer;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AILoginUserTag extends BodyTagSupport
{

    private static transient Log log = LogFactory.getLog(AILoginUserTag.class);

    public AILoginUserTag()
    {
    }

    public int doEndTag() throws JspException
    {
        Writer writer = pageContext.getOut();
        try
        {
            UserInfoInterface user = BaseServer.getCurUser((HttpServletRequest) pageContext.getRequest());
            if (user != null)
            {
                writer.write("<USER ID=\"AIFRAME2_LOGIN_USER\" ");
                writer.write("STAFF_ID=\"" + user.getID() + "\" ");
                writer.write("STAFF_NAME=\"" + StringEscapeUtils.escapeHtml(user.getName()) + "\" ");
                writer.write("STAFF_CODE=\"" + StringEscapeUtils.escapeHtml(user.getCode()) + "\" ");
                writer.write("ORG_ID=\"" + user.getOrgId() + "\" ");
                // A null organisation name produces an empty ORG_NAME attribute rather than
                // skipping the attribute.
                if (user.getOrgName() == null)
                {
                    writer.write("ORG_NAME=\"" + "\"");
                }
                    else
                    {
                        writer.write("ORG_NAME=\"" + StringEscapeUtils.escapeHtml(user.getOrgName()) + "\" ");
                    }
                writer.write("/>");
            } else
            {
                log.error("LogingUserTag obtain user information error.user=null");
            }
        }
        catch (Exception ex)
        {
            log.debug("get log user information error");
            log.error(ex);
        }
        // EVAL_PAGE is returned even after a failure, so a missing user never stops page
        // rendering.
        return EVAL_PAGE;
    }
}

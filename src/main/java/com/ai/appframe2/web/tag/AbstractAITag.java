/*
 * Base for tags with optional translation. When i18nRes is set, getI18nText looks the value up
 * through AppframeLocaleFactory with i18nRes and the value; otherwise, or when the lookup fails,
 * it returns the value unchanged.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract public class AbstractAITag extends BodyTagSupport {

    private static transient Log log = LogFactory.getLog(AbstractAITag.class);

    private String i18nRes;

    public String getI18nRes()
    {
        return i18nRes;
    }

    public void setI18nRes(String value)
    {
        this.i18nRes = value;
    }

    public String getI18nText(String value)
    {
        if (StringUtils.isBlank(this.i18nRes))
        {
            return value;
        }
        try
        {
            return AppframeLocaleFactory.getResource(this.i18nRes, value);
        }
        catch (Throwable t)
        {
            // Any Throwable, including errors, is logged by its message only, and the untranslated
            // value is returned.
            log.error(t.getMessage());
        }
        return value;
    }
}

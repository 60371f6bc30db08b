/*
 * Formats a date as the four-digit year followed by the two-digit month, taking either a
 * java.util.Date or a yyyy-MM-dd string.
 */
package com.ai.appframe2.subtable.function;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class YYYYMMFunctionImpl implements ISubTableFunction {

    public String convert(Object source) throws Exception
    {
        String rtn = null;
        // Built per call, so no formatter is shared between calls; a date in month 3 ends in "03".
        DateFormat objDateFormat=new SimpleDateFormat("yyyyMM");
        if(source instanceof java.util.Date)
        {
            rtn = objDateFormat.format(source);
        }
        else if(source instanceof String)	//按字符串处理
        {
            // The string is parsed before formatting; text not starting in yyyy-MM-dd form throws
            // ParseException.
            SimpleDateFormat dateTimeFormat =
                new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date date = dateTimeFormat.parse((String)source);
            rtn = objDateFormat.format(date);
        }
        else
        {
            // Null and every type other than Date or String end here with a localized message.
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.subtable.function.illegal_date");
            throw new Exception(msg);
        }
        return rtn;
    }
}

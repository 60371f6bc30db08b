/*
 * Formats the month of a date as two digits, accepting either a java.util.Date or a yyyy-MM-dd
 * string.
 */
package com.ai.appframe2.subtable.function;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

public class MMFunctionImpl implements ISubTableFunction{

    public String convert(Object source) throws Exception {
        String rtn = null;
        // A new format is created on every call, so no SimpleDateFormat instance is shared between
        // calls.
        java.text.DateFormat objDateFormat=new java.text.SimpleDateFormat("MM");
        if(source instanceof java.util.Date)
        {
            rtn = objDateFormat.format(source);
        }
        else if(source instanceof String)	//按字符串处理
        {
            // A string is parsed first, so month 7 yields "07"; text that doesn't begin in this
            // pattern throws ParseException.
            java.text.SimpleDateFormat dateTimeFormat =
                new java.text.SimpleDateFormat("yyyy-MM-dd");
            java.util.Date date = dateTimeFormat.parse((String)source);
            rtn = objDateFormat.format(date);
        }
        else
        {
            // Null also lands here, since instanceof is false for null.
            String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.subtable.function.illegal_date");
            throw new Exception(msg);
        }
        return rtn;
    }
}

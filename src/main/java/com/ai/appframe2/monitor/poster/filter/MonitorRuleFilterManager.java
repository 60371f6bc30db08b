/*
 * Keeps a process-wide, ordered list of MonitorRuleFilter objects and hands each batch of raw
 * monitoring records to every one of them in that order. The list is an array that is replaced
 * rather than edited in place: add and remove build a new array inside a synchronized block and
 * swap it in, while getFilters and filterAndPostAll read whichever array is current without
 * locking.
 */
package com.ai.appframe2.monitor.poster.filter;

import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.monitor.poster.rule.MonitorRuleFilter;

public class MonitorRuleFilterManager
{

    private static MonitorRuleFilter[] filters = new MonitorRuleFilter[0]; 
    
    public static void addMonitorRuleFilter(MonitorRuleFilter filter)
    {
        synchronized (filters)
        {
            MonitorRuleFilter[] temp = new MonitorRuleFilter[filters.length+1];
            System.arraycopy(filters,0,temp,0,filters.length);
            temp[temp.length-1] = filter;
            filters = temp;
        }
    }
    
    public static void removeMonitorRuleFilter(String filtername)
    {
        synchronized (filters)
        {
            for(int i=0;i<filters.length;i++)
            {
                // filtername must not be null. Only the first filter with that name is destroyed
                // and dropped, and a name that matches nothing leaves the list as it was.
                if(filtername.equals(filters[i].getName()))
                {
                    filters[i].destroy();
                    MonitorRuleFilter[] temp = new MonitorRuleFilter[filters.length-1];
                    System.arraycopy(filters,0,temp,0,i);
                    // Example: with three filters and i = 1, the first copy moves filters[0] and
                    // the second moves filters[2] into temp[1].
                    System.arraycopy(filters,i+1,temp,i,filters.length-1-i);
                    filters = temp;
                    return;
                }
            }
        }
    }
    
    public static MonitorRuleFilter[] getFilters()
    {
        return filters;
    }
    
    public static void filterAndPostAll(MonitorDataRawStruct[] datas)
    {
        
        for(int i=0;i<filters.length;i++)
        {
            filters[i].doFilter(datas);
        }
    }
}

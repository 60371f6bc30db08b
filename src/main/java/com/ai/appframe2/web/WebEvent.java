/*
 * Captures one HTTP request's parameters when it is constructed: the viewname and eventid
 * parameters become fields, and every other parameter is copied into a table of string arrays
 * keyed by its original name. The getters then read only these captured values.
 */
package com.ai.appframe2.web;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class WebEvent { 
    private String webEventID="-1";
    private String viewName="";
    private String[] paramObject=null;
    /**
     * Holds every parameter except viewname and eventid; each value array is a new array,
     * re-decoded from ISO-8859-1 bytes as GB2312 when DecodeFlag is set.
     */
    private Hashtable aParaTable=new Hashtable();
    private boolean DecodeFlag =true;
    public WebEvent(HttpServletRequest aRequest) throws Exception {
    	String flag="Y";
    	if(flag!=null&&flag.equalsIgnoreCase("N"))
    		DecodeFlag=false;
		java.util.Enumeration e = aRequest.getParameterNames();
		while (e.hasMoreElements()) {
			String tmpNameStr = e.nextElement().toString();
			// Names match case-insensitively, so a parameter named "VIEWNAME" or "EventId" also
			// fills the field and is kept out of the table.
			if (tmpNameStr.equalsIgnoreCase("viewname")&& aRequest.getParameter(tmpNameStr) != null) {
				if(DecodeFlag)
					viewName=new String(aRequest.getParameter(tmpNameStr).getBytes("8859_1"),"GB2312");
				else
					viewName=aRequest.getParameter(tmpNameStr);
			} else if (tmpNameStr.equalsIgnoreCase("eventid")&& aRequest.getParameter(tmpNameStr) != null) {
				webEventID = aRequest.getParameter(tmpNameStr);
			}else {
				String[] tmp=aRequest.getParameterValues(tmpNameStr);
				String[] tmpValueStr = new String[tmp.length];
				for(int i =0;i<tmpValueStr.length;i++){
					if(DecodeFlag)
						tmpValueStr[i]= new String(tmp[i].getBytes("8859_1"),"GB2312");
					else
						tmpValueStr[i]=tmp[i];
				}
				aParaTable.put(tmpNameStr, tmpValueStr);
			}
		}
    }

    public String getTragetViewName() {
        return viewName;
    }

    public String getEventID() {
        return webEventID;
    }
    

    public Enumeration getParas() {
        return aParaTable.elements();
    }

    public Enumeration getParaNames() {
        return aParaTable.keys();
    }
    
    /**
     * Returns null when the name was never sent or was viewname or eventid; lookups are
     * case-sensitive, unlike the constructor's name matching.
     */
    public String[] getParaByNames(String aPataKey) {
	    if(aParaTable.containsKey(aPataKey)) 
	        return (String[])aParaTable.get(aPataKey);
	    return null;
	}

    public String getParameter(String aPataKey) {
	    if(aParaTable.containsKey(aPataKey)) 
	        return ((String[])aParaTable.get(aPataKey))[0];
	    return null;
	}

    public String toString(){
        StringBuffer str= new StringBuffer();
        if(!viewName.equalsIgnoreCase(""))
        	str.append("ViewName:").append(viewName);
        // No separator follows the label, so the default event renders as "EventID-1".
        str.append("EventID").append(webEventID);
        return str.toString();
    }
}

/*
 * Displays text streamed from one or more URLs in a single text area. startTrace starts one
 * TraceThread per URL and records it in threadList. Each thread appends every line it reads,
 * remembers the latest line starting with "hashcode=", and ends on an "offline" line. When the
 * applet stops, stopTrace() empties the list and has each thread request the stop URL with that
 * remembered line appended. threadList is changed both by callers of the applet and by each worker
 * thread as its run method ends.
 */
package com.ai.monitor;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TraceApplet extends Applet {
    boolean isStandalone = false;
    String stopUrl = "";
    BorderLayout borderLayout1 = new BorderLayout();
    TextArea textAreaContent = new TextArea();
    CardLayout cardLayout1 = new CardLayout();
    
    /**
     * Running trace threads, at most one per URL compared case-insensitively; a thread leaves the
     * list when its run ends or when stopTrace() drains the list.
     */
    private List threadList = new ArrayList();
    
    //Get a parameter value
    public String getParameter(String key, String def) {
        return isStandalone ? System.getProperty(key, def) :
            (getParameter(key) != null ? getParameter(key) : def);
    }

    //Construct the applet
    public TraceApplet() {
    }

    //Initialize the applet
    public void init() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void stop()
	{
    	stopTrace();
	}
    
    //Component initialization
    private void jbInit() throws Exception {
    	// Style 0 is plain and the size is 18; the family name comes from the locale resources.
    	textAreaContent.setFont(new java.awt.Font(AppframeLocaleFactory.getResource("com.ai.appframe2.analyse.web.tag.font_family"), 0, 18));
        setLayout(cardLayout1);        
        add(textAreaContent, "textArea1");
    }

    /**
     * Base of every stop request; while it is still empty, the URL built in TraceThread.stopTrace
     * is not a valid URL, so that request fails and is only printed.
     */
    public void setStopURL(String url)
    {
        stopUrl = url;
    }

    public void startTrace(String aUrl)
    {
    	// A URL already being traced is ignored, so repeated calls do not start duplicate readers.
    	for(int i=0;i<threadList.size();i++)
    	{
    		TraceThread tmpThread = (TraceThread)threadList.get(i);
    		if(tmpThread.url.equalsIgnoreCase(aUrl))
    		{
    			return;
    		}    		
    	}
    	TraceThread tmpThread = new TraceThread(this,aUrl,textAreaContent);    	
    	tmpThread.start();
    	threadList.add(tmpThread);
    }
    
    public void stopTrace(TraceThread trace)
    {
    	threadList.remove(trace);
    }
    
    public void stopTrace()
    {
    	System.out.println("Applet - stopTrace start :" + System.currentTimeMillis());
    	// Each thread is taken off the list before its blocking stop request, so its own later
    	// call to stopTrace(trace) finds nothing to remove.
    	while(threadList.size() > 0)
    	{
    		TraceThread t = (TraceThread)threadList.remove(threadList.size() -1);
    	    t.stopTrace(stopUrl);
    	}
    	threadList.clear();
    	System.out.println("Applet - stopTrace end :" + System.currentTimeMillis());
    }
    
    //Clear some content
    public String clearContent()
    {
    	textAreaContent.setText("");
    	return "true";
    }

    //Get Applet information
    public String getAppletInfo() {
        return "Applet Information";
    }

    //Get parameter info
    public String[][] getParameterInfo() {
        return null;
    }
    
    class TraceThread extends Thread
    {
    	TraceApplet applet;
    	public String url;
    	TextArea textAreaContent;
    	boolean isRunning = true;
    	InputStream in = null;
    	String monitorHashCode = "";
    	
    	public TraceThread(TraceApplet aApplet,String aUrl,TextArea aTextAreaContent)
    	{
    		applet = aApplet;
    		url = aUrl;
    		textAreaContent = aTextAreaContent;
    	}
    	
    	public void stopTrace(String url)
    	{
    		try
    		{  
    			// The flag is read only at the top of run's loop, so a reader blocked in readLine
    			// notices it only after the next line or the end of the stream.
    			isRunning = false;
    			// The whole remembered line is appended, so a stop URL "stop.jsp?id=1" with
    			// "hashcode=42" becomes "stop.jsp?id=1&hashcode=42"; before any such line arrives
    			// it ends in a bare "&".
    			url += "&" + monitorHashCode;
    			System.out.println("stopTrace :"+url + ":" + System.currentTimeMillis());
    			InputStream tmpIn = new URL(url).openStream(); 
    			tmpIn.close();
    		}
    		catch(Throwable ex)
    		{
    			ex.printStackTrace();
    		}
    	}
    	
    	public void run()
    	{
    		try
    		{
    			in = new URL(url).openStream();
    			BufferedReader inputStream = new BufferedReader(new InputStreamReader(in),10);
    			String result = null;
    			int point = 0; 
    			while (true)
    			{    
    				System.out.println("while :" + System.currentTimeMillis());
    				if( !isRunning)
    				{
    					in.close();
    					break;
    				}
    				result = inputStream.readLine();    				
    				// A null line means the stream has ended; rather than exiting, the loop
    				// retries every second until isRunning is cleared.
    				if(result == null)
    				{
    					Thread.currentThread().sleep(1000);
    					continue;
    				}
    				point++;
    				textAreaContent.append(result + "\n");    				
    				if((result != null) && (result.startsWith("hashcode=")))
    				{
    					monitorHashCode = result;
    				}
    				else if((result != null) && (result.equals("offline")))
    				{
    					in.close();
    					break;
    				}    				
    			}			
    		}
    		catch(Throwable ex)
    		{
    			ex.printStackTrace();			
    		}
    		System.out.println("end one :" + System.currentTimeMillis());
    		// Whether the loop ends by the flag, by "offline" or by an exception, the thread
    		// removes itself from the applet's list.
    		applet.stopTrace(TraceThread.this);
    		System.out.println("end two :" + System.currentTimeMillis());
    	}
    }
}

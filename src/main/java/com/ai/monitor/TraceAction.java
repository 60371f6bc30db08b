/*
 * Streams trace output for one trace id to an HTTP client and keeps the request open until the
 * trace ends. When the rmiurl resolves to a non-blank server, trace asks that server's trace MBean
 * to add a socket trace, accepts one connection on a free local port and passes it to a SocketRun
 * on its own thread. Otherwise trace registers this action as a listener with the local trace
 * manager. stopTrace writes "offline", clears the saved response and ends the polling loop in
 * trace. The two-argument stopTrace removes a trace from a separate request, using the values that
 * trace printed.
 */
package com.ai.monitor;

import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIRemoteMBeanServer;
import com.ai.appframe2.monitor.trace.ITraceListener;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;

import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TraceAction extends BaseAction implements ITraceListener
{
    protected static transient Log log =
        LogFactory.getLog(TraceAction.class);
        
    public static String S_HASHCODENAME = "monitorHashCode";
		
	/**
	 * These fields hold the state of the single trace this instance serves: trace sets them and
	 * stopTrace clears them.
	 */
	HttpServletResponse localResponse = null;
	PrintWriter localWriter = null;
	boolean isRunning = false;
	ServerSocket server = null;
	SocketRun socketRun = null;
	boolean isLocal = false;
	String traceId;
		
	public synchronized boolean printTraceInfoLocal(String content)
	{
	    try
	    {
	        // This is null once stopTrace has run, so later calls return false instead of writing.
	        if(localResponse == null)
	            return false;       
	        localResponse.getWriter().println(content);
	        localResponse.flushBuffer();
	        return true;
	    }
	    catch(Throwable ex)
	    {
	    	// Any write failure, such as a closed client connection, ends the whole trace.
	    	log.error(ex);
	        stopTrace();
		    return false;
	    }
	}
	@Override
	public synchronized boolean printTraceInfo(String content)
	{
		// The thread name is prefixed to each line, so content "x" sent on thread "main" prints
		// "main:x".
		return printTraceInfoLocal(Thread.currentThread().getName() + ":" + content);
	}
		
	/**
	 * Sends the offline marker to the client and releases the socket resources.
	 */
	@Override
    public boolean stopTrace()
	{
	   try
	    {
		    localResponse.getWriter().println("offline");
		    localResponse.flushBuffer();
	    }
	    catch(Throwable ex)
	    {
	    }
		try
		{
			// A server socket and its SocketRun exist only when trace took the remote branch.
			if( !isLocal )
			{
				socketRun.stop();
				server.close();
			}
		}
		catch(Throwable ex)
		{
		}
		localResponse = null;
		localWriter = null;
	    isRunning = false;
	    return true;
	}
		
	@Override
	public boolean isRepeat(ITraceListener listener)
	{
	    if(listener instanceof TraceAction)
	    {
	        if(((TraceAction)listener).traceId.equalsIgnoreCase(traceId))
	            return true;
	    }
	    return false;
	}
	
	public static int getLocalPort() throws Exception
	{
		// Binding to port 0 lets the system pick a free port, which is read and released so trace
		// can open a ServerSocket on that number.
		Socket tmpSocket = new Socket();
		tmpSocket.bind(new InetSocketAddress(0));
		int result = tmpSocket.getLocalPort();
		tmpSocket.close();
		return result;
	}
	
	public void stopTrace(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		// A null or blank result selects the local trace manager instead of the remote MBean.
		String rmiUrl = RMIClientManager.checkOnlineServer(HttpUtil.getAsString(request,"rmiurl"));
		String tmpTraceId = HttpUtil.getAsString(request,"traceid");
		response.setContentType("text/plan; charset=GBK");
		if((rmiUrl != null) && (rmiUrl.trim().length() != 0))
		{
			String localIp = Util.getLocalIP();
			int localPort = HttpUtil.getAsInt(request,"port");
			AIRemoteMBeanServer rmiConn =                        
				 RMIClientManager.getMBeanServer(rmiUrl);			
			// The trace id, address and port must match what trace sent in addSocketTrace.
			Object[] params = {tmpTraceId,localIp, new Integer(localPort)};							
			String obj = (String)rmiConn.invoke(
					 new ObjectName(TraceManagerFactory.S_BeanName),
					 "removeSocketTrace", params, null);
		}
		else
		{
			String tmpHashCode = HttpUtil.getAsString(request,"hashcode");							
			ITraceManager traceManager = TraceManagerFactory.getTraceManager(tmpTraceId);
			// hashcode is the value trace printed from hashCode(), and parseInt throws if it is
			// missing or not numeric.
			traceManager.removeTraceListener(Integer.parseInt(tmpHashCode));
		}
	}
			
	public void trace(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		String rmiUrl = RMIClientManager.checkOnlineServer(HttpUtil.getAsString(request,"rmiurl"));
		traceId = HttpUtil.getAsString(request,"traceid");
		response.setContentType("text/plan; charset=GBK");
		isRunning = true;
		localResponse = response;
		// The response is saved before either branch so that printTraceInfo can write to it from
		// any thread.
		localWriter = response.getWriter();	
				
		if((rmiUrl != null) && (rmiUrl.trim().length() != 0))
		{ 
			int localPort = getLocalPort();
				
			String localIp = Util.getLocalIP();
			server = new ServerSocket(localPort);
			Socket socket;
			try
			{
			AIRemoteMBeanServer rmiConn =                        
				 RMIClientManager.getMBeanServer(rmiUrl);
			Object[] params = {traceId,localIp, new Integer(localPort)};							
			Object obj = rmiConn.invoke(
					 new ObjectName(TraceManagerFactory.S_BeanName),
					 "addSocketTrace", params, null);
			printTraceInfo((String)obj);
			response.getWriter().println("hashcode="+hashCode()+"&traceid="+traceId+"&port="+localPort);
			// The remote connects back inside addSocketTrace, or never (unknown or repeated trace id,
			// unreachable address), so accept waits only a short time.
			server.setSoTimeout(10000);
			socket = server.accept();
			}
			catch(Exception ex)
			{
				// The listening port is closed on any failure, including the accept timeout,
				// before the exception is rethrown.
				server.close();
				throw ex;
			}
			printTraceInfo("Monitoring Point: " + 
					socket.getPort() + ":" +
					socket.getLocalPort() + ":" +
					socket.getRemoteSocketAddress().toString()); 
			// Handling of the accepted socket runs on its own thread, while this request thread
			// falls through to the polling loop.
			socketRun = new SocketRun(this,socket);				
			Thread t = new Thread(socketRun);
			t.setName("Trace-"+traceId +":"+localPort);
			t.start();
		}
		else
		{               
			ITraceManager traceManager = TraceManagerFactory.getTraceManager(traceId);
			// Both early returns skip the polling loop, so the response ends at once.
			if(traceManager == null)
			{
				response.getWriter().println("Not found object to trace:" + traceId);
				response.getWriter().println("offline");
				return;
			}
			if(!traceManager.addTraceListener(this))
			{
				response.getWriter().println("Duplicate trace:" + traceId + " ......exit");
				localResponse.getWriter().println("offline");
			    localResponse.flushBuffer();
				return;
			}
			synchronized(this)
			{
				response.getWriter().println("Start Trace ：" + traceId + " ...............");					
				response.getWriter().println("hashcode="+hashCode()+"&traceid="+traceId);
				response.flushBuffer();
			}
	   }
	   try
		{		
			// The HTTP response stays open while output streams. isRunning is checked every 2000
			// ms, so a request can return up to two seconds after stopTrace clears it.
			while(isRunning == true )
			{
				Thread.currentThread().sleep(2000);				
			}
		}
		catch(InterruptedException ex)
		{
			stopTrace();
		}
	}
		
	public static String[] getTraceIds(String rmiUrl) throws Exception
	{
		// A blank url lists local trace ids. Otherwise the remote MBean's getTraceIds is called
		// with no arguments.
		if((rmiUrl != null) && (rmiUrl.trim().length() != 0))
		{   
			AIRemoteMBeanServer rmiConn =                        
				RMIClientManager.getMBeanServer(rmiUrl);
			return (String[])rmiConn.invoke(
					new ObjectName(TraceManagerFactory.S_BeanName),
					"getTraceIds", null, null);			
		}
		else
			return TraceManagerFactory.getTraceIds();		
	}
}

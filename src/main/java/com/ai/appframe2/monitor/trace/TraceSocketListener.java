/*
 * A trace listener that connects in its constructor and sends trace lines over a TCP socket to a
 * given host and port. Each line is the calling thread's name, a colon and the content, then a
 * newline, flushed at once. A failed connection leaves no writer, so every print returns false and
 * the manager removes the listener.
 */
package com.ai.appframe2.monitor.trace;

import com.ai.appframe2.common.AIRootConfig;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class TraceSocketListener implements ITraceListener {

	BufferedWriter writer;

	Socket socket;
    String name;
	String hostName;

	int port;

	public static void main(String[] args) throws Exception {
		TraceSocketListener l = new TraceSocketListener("qh","localhost", 2187);
		for (int i = 0; i < 100; i++) {
			l.printTraceInfo("line" + i);
		}
	}

    public TraceSocketListener(String aName,String aHostName,int aPort) {
        try{
            name=aName;
            hostName = aHostName;
            port = aPort;
            // Any failure from here on is printed and ignored, so construction never throws; the
            // writer stays null if the connect fails.
            socket  = new Socket(hostName, port);
            
            writer = new BufferedWriter(new OutputStreamWriter(socket
                    .getOutputStream()),10);
            printTraceInfo("Start trace: "+name+" of server "+AIRootConfig.getInstance().getUniqueServerId()+" ............");
        }catch(Throwable ex){
            ex.printStackTrace();
        }
    }
	public boolean isSame(String hostName,int aPort) {
		// Host names compare ignoring case, so "LOCALHOST" and "localhost" on the same port match;
		// isRepeat applies the same test to another listener.
		if (this.hostName.equalsIgnoreCase(hostName) && this.port == aPort) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Synchronized so lines from threads sharing this listener are not mixed. A write error stops
	 * the trace and returns false, so the manager drops this listener.
	 */
	public synchronized boolean printTraceInfo(String content) {
		try {
			if (writer==null) {
				return false;
			}
            writer.write(Thread.currentThread().getName());
            writer.write(":");
			writeContent(content);
			return true;
		} catch (Throwable ex) {
            stopTrace();
			return false;
		}
	}
	protected void writeContent(String s) throws Exception {
		writer.write(s);
		writer.write("\n");
        writer.flush();
	}

	/* (non-Javadoc)
	 * @see com.ai.appframe2.monitor.trace.ITraceListener#stopTrace()
	 */
	public boolean stopTrace() {
		try {
            // "offline" is sent before the socket closes so the receiver sees the end. Errors here
            // are ignored and true is always returned.
            writeContent("offline");
            writer=null;
			socket.close();
		} catch (Throwable e) {
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see com.ai.appframe2.monitor.trace.ITraceListener#isRepeat(com.ai.appframe2.monitor.trace.ITraceListener)
	 */
	public boolean isRepeat(ITraceListener listener) {
		if (listener instanceof TraceSocketListener) {
			TraceSocketListener tmp=(TraceSocketListener)listener;
			if (this.hostName.equalsIgnoreCase(tmp.hostName) && this.port==tmp.port){
				return true;
			}
		} 
		return false;
	}
}

package com.ai.monitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Reads trace lines from one socket and hands each to the TraceAction until the line "offline"
 * arrives.
 */
class SocketRun implements Runnable
{
    Socket              socket;
    TraceAction        action;

    SocketRun(TraceAction action,Socket socket)
    {
        this.action=action;
        this.socket=socket;
    }

    public void stop()
    {
        try
        {
            socket.close();
        }
        catch(IOException ex)
        {
        	TraceAction.log.error(ex);
        }
    }

    public void run()
    {
        try
        {
            InputStream in=socket.getInputStream();
            // 100 is the character buffer size of the reader.
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(in), 100);

            while(true)
            {
                String tmpStr=inputStream.readLine();
                // A null line means end of stream; the remote side has closed, so the trace ends
                // just as it does for "offline".
                if(tmpStr==null)
                {
                    this.action.stopTrace();
                    break;
                }
                // "offline" ends the action's trace: it sends the line on and ends its request.
                if(tmpStr.equals("offline"))
                {
                    this.action.stopTrace();
                    break;
                }
                this.action.printTraceInfoLocal(tmpStr);
            }
        }
        catch(java.lang.Throwable ex)
        {
        	TraceAction.log.error(ex);
        }
    }

}

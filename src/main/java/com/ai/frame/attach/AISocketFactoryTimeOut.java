/*
 * Builds client sockets for the commons-net FTP client that apply one millisecond limit both to
 * connecting and to each blocking read, so a stalled server raises a timeout instead of hanging.
 * Server sockets are created without any timeout.
 */
package com.ai.frame.attach;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.net.SocketFactory;

/**
 * 执行ＦＴＰ远程命令时，设置连接和读取的超时时间
 */
public class AISocketFactoryTimeOut implements SocketFactory
{

    /**
     * Milliseconds used for both the connect limit and SO_TIMEOUT; 0 means wait without limit, and
     * a negative value is rejected with IllegalArgumentException.
     */
    private int __timeout ;
    
    public AISocketFactoryTimeOut(int timeout){
        __timeout= timeout;
    }
    
    public Socket createSocket(String host, int port) throws UnknownHostException, IOException
    {
        Socket socket = new Socket();
        // The read timeout is set before connecting so it is in force from the first read; with
        // 30000, a read that gets no data for 30 seconds throws SocketTimeoutException.
        socket.setSoTimeout(__timeout) ;
        socket.connect(new InetSocketAddress(host, port),__timeout);
        return socket;
    }

    public Socket createSocket(InetAddress address, int port) throws IOException
    {
        Socket socket = new Socket();
        socket.setSoTimeout(__timeout) ;
        socket.connect(new InetSocketAddress(address, port),__timeout);
        return socket;
    }

    /**
     * Delegates to createSocket(host, port) so the same connect and read timeouts apply.
     */
    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws UnknownHostException, IOException
    {
        return createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException
    {
        return createSocket(address, port);
    }

    public ServerSocket createServerSocket(int port) throws IOException
    {
        return new ServerSocket(port);
    }

    public ServerSocket createServerSocket(int port, int backlog) throws IOException
    {
        return new ServerSocket(port, backlog);
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException
    {
        return new ServerSocket(port, backlog, bindAddr);
    }

}

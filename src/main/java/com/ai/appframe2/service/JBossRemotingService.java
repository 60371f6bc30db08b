/*
 * Starts a JBoss Remoting server on a background thread when the module is initialised, and runs
 * each incoming request as a reflective call on a service from ServiceFactory. initial() replaces
 * an empty transport, host or zero port with defaults and then starts the thread. run() builds a
 * locator URI from those fields, registers a ServiceInvocationHandler under a fixed subsystem name
 * and starts the connector. The setters should be called before initial(), because run() reads the
 * fields once when the thread begins. Each request carries a RemoteCallDefine naming the service
 * id, method, parameter class names and argument values.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.service.proxy.RemoteCallDefine;

import java.lang.reflect.Method;

import javax.management.MBeanServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.remoting.InvocationRequest;
import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.ServerInvocationHandler;
import org.jboss.remoting.ServerInvoker;
import org.jboss.remoting.callback.InvokerCallbackHandler;
import org.jboss.remoting.transport.Connector;

/**
* JBoss remoting服务
* 
*/
public class JBossRemotingService implements ModuleInitial,Runnable{
	
	private static transient Log log = LogFactory.getLog(JBossRemotingService.class);
	
	private String transport = "socket";
    private String host = "localhost";
    private int port = 5400;
    
    public void initial() {
    	if(transport==null||transport.length()==0){
    		transport = "socket";
    		log.info("Not set transport,use default:socket");
    	}
    	if(host==null||host.length()==0){
    		host = "localhost";
    		log.info("Not set host,use default:localhost");
    	}
    	// Only zero is replaced, so a negative port from setPort passes through to the locator
    	// URI.
    	if(port==0){
    		port = 5400;
    		log.info("Not set port,use default:5400");
    	}
    	// The server runs on its own thread so that initial() returns at once, while run() blocks
    	// for as long as the server lives.
    	Thread t = new Thread(this);
    	t.start();
    }
    
    public void run(){
    	String locatorURI = new StringBuilder(String.valueOf(transport)).append("://").append(host).append(":").append(port).toString();
        Connector connector=null;
        
        try
        {
        	InvokerLocator locator = new InvokerLocator(locatorURI);
        	connector = new Connector(locator);
            connector.create();
            
            ServiceInvocationHandler invocationHandler = new ServiceInvocationHandler();
            // Clients must name this same subsystem string to reach the handler.
            connector.addInvocationHandler("JBOSS REMOTING APP SERVICE", invocationHandler);
            connector.start();

            log.info(new StringBuilder("Starting remoting server with locator uri of: ").append(locatorURI).toString());
            // keep the server thread alive
            while(true){
            	// The loop only keeps this thread alive and never ends by itself; an interrupt
            	// raises InterruptedException, which the catch below handles like any other
            	// failure.
            	Thread.sleep(1000);
            }
        }
        catch (Exception e)
        {
            // A failure at any step is logged with its stack trace and the thread ends, so the
            // server does not run.
            log.error(e.getMessage(),e);
            return;
        }
    }

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}
	
	/**
	 * Stateless handler: only invoke does work, and the listener and setup callbacks are ignored.
	 */
	public static class ServiceInvocationHandler implements ServerInvocationHandler
    {
	    /**
	     * No-op since we don't care about the MBeanServer.
	     */
	    public void setMBeanServer(MBeanServer server)
	    {
	    }
	
	    /**
	     * No-op; callbacks are not used.
	     */
	    public void addListener(InvokerCallbackHandler callbackHandler)
	    {
	    }
	
	    /**
	     * No-op; callbacks are not used.
	     */
	    public void removeListener(InvokerCallbackHandler callbackHandler)
	    {
	    }
	    
	    /**
	     * callback to set Invoker responsible for ServerInvocationHandler.
	     */
	    public void setInvoker(ServerInvoker invoker)
	    {
	    	
	    }
	    
	    /**
	     * Calls the requested service method by reflection.
	     *
	     * @param invocation the InvocationRequest
	     * @return Object
	     */
	    public Object invoke(InvocationRequest invocation) throws Throwable {
			
			// The request parameter must be a RemoteCallDefine, otherwise the cast throws
			// ClassCastException out of invoke.
			RemoteCallDefine define = (RemoteCallDefine)(invocation.getParameter());
			String serviceId = define.getClassName();
			String methodName = define.getMethodName();
			String[] paramClassNames = define.getParameterClassNames();
			Object[] params = define.getParameterObjects();
			
			// Each parameter class name is turned into a Class so that getMethod can match the
			// exact signature; for example, two names yield a two-element array.
			Class[] pClasses = new Class[paramClassNames.length];
			
			for(int i=0;i<paramClassNames.length;i++){
				pClasses[i] = DataType.getJavaClass(paramClassNames[i]);
			}			
			
			Object service = ServiceFactory.getService(serviceId);
			// getMethod finds only public methods, declared or inherited, on the service's runtime
			// class whose parameter types match exactly.
			Method tmpMethod = service.getClass().getMethod(methodName,pClasses);
			// An exception thrown by the service method arrives wrapped in
			// InvocationTargetException and is rethrown from invoke unchanged.
			Object result = tmpMethod.invoke(service,params);
			return result;
		}
    }
}

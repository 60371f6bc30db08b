/*
 * Client side of the servlet call. It serializes a RemoteCallDefine, POSTs it to ServiceServlet
 * under a web context and reads back one object. A Throwable reply is stored as the call's error
 * and rethrown as an unchecked exception. Any other reply becomes the define's return object,
 * which the argument-list overload returns.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.service.ServiceFactory;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet 远程调用客户端接口
 */
public class ServiceServletClient {

    private static transient Log log = LogFactory
            .getLog(ServiceServletClient.class);

    public ServiceServletClient() {
    }

    public static void execute(RemoteCallDefine define) {
        // Passing null as the context name makes the service factory resolve the web context.
        execute(define, null);
    }

    public static Object execute(String className, String methodName,
                                 String contextName,
                                 String[] parameterClassNames,
                                 Object[] parameterObjects) {
        RemoteCallDefine define = new RemoteCallDefine();
        define.setClassName(className);
        define.setMethodName(methodName);
        define.setParameterClassNames(parameterClassNames);
        define.setParameterObjects(parameterObjects);
        execute(define, contextName);
        // The define carries the result back, because execute fills it in place instead of
        // returning a value.
        return define.getReturnObject();
    }

    public static void execute(RemoteCallDefine define, String contextName) {
        boolean hasError = false;
        //URL,urlConnection
        HttpURLConnection urlConn = null;
        try {
            if (contextName == null || contextName.indexOf("http://") < 0) {
                contextName = ServiceFactory.getServiceFactoryInterface().getWebContext(contextName);
            }
            contextName = contextName+"/" + "ServiceServlet";

            log.debug(define.getClassName() + ":" + contextName);
            URL url = new URL(contextName);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-Type", "multipart/form-data");
            // The request object is written and the stream closed before the response stream is
            // opened. Opening the response stream sends the request, so the later connect() call
            // has no further effect.
            ObjectOutputStream oos = new ObjectOutputStream(urlConn.
                    getOutputStream());
            oos.writeObject(define);
            oos.close();
            ObjectInputStream ino = new ObjectInputStream(urlConn.getInputStream());
            urlConn.connect();
            Object r = ino.readObject();
            if (r instanceof Throwable) {
                //Error
                hasError = true;
                define.setError((Throwable) r);
            } else {
                define.setReturnObject(r);
            }
        }
        catch (Exception e) {
            log.error("Call the remote service " + define.getClassName()+":"+contextName+
                      " failed:" + e.getMessage());
            // Transport and deserialization failures reach the caller unchecked: a
            // RuntimeException is rethrown as it is, and any other exception is wrapped.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RuntimeException(e);
            }
        }
        finally {
            // The connection is released on every path before a remote error is rethrown below.
            if(urlConn != null)
                urlConn.disconnect();
        }
        // A remote RuntimeException is thrown as it is, and a checked one is wrapped in a
        // RuntimeException.
        if (hasError) {
            if (define.getError() instanceof RuntimeException) {
                throw (RuntimeException) define.getError();
            } else {
                throw new RuntimeException(define.getError());
            }
        }
    }
}

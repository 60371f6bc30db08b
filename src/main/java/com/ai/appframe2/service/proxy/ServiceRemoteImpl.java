/*
 * Server side of a remote service call. It reads one RemoteCallDefine from the stream and looks up
 * the service by name in ServiceFactory. It then resolves the method from the parameter class
 * names, invokes it, and writes back either the result or the failure as a single object. The
 * caller tells the two apart only by whether the object it reads back is a Throwable.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.service.ServiceFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 远程接口调用实现类
 */
public class ServiceRemoteImpl {

    private static transient Log log = LogFactory
            .getLog(ServiceRemoteImpl.class);

    public ServiceRemoteImpl() {

    }

    public static void execute(ObjectInputStream in, ObjectOutputStream out)
            throws IOException {
        try {

            RemoteCallDefine define = (RemoteCallDefine) in.readObject();
            Object service = null;
            Class tmpClass = null;
            try {
                service = ServiceFactory.getService(define
                        .getClassName());
                tmpClass = service.getClass();
            } catch (Exception e) {
                log.warn("Failed to get service named "
                        + define.getClassName());
                // Rethrown so that the outer handler sends the failure back to the caller.
                throw e;
            }
            //Get method
            String[] pClassNames = define.getParameterClassNames();
            Class[] pClasses = new Class[pClassNames.length];
            for (int i = 0; i < pClassNames.length; i++) {
                // Parameter types are rebuilt from the names the caller sent, so both sides must
                // spell each type the way DataType.getJavaClass expects.
                pClasses[i] = DataType.getJavaClass(pClassNames[i]);
            }

            // getMethod finds only public methods whose parameter types match exactly.
            Method tmpMethod = tmpClass.getMethod(define.getMethodName(),
                    pClasses);
            Object result = tmpMethod.invoke(service, define
                    .getParameterObjects());
            define.setReturnObject(result);
            out.writeObject(result);
        } catch (Throwable ex) {
            // An exception thrown by the service reaches this point wrapped by Method.invoke, so
            // its cause is what gets sent back, and the caller sees the service's own exception.
            if (ex.getCause() != null) {
                log.error("Remote request failed:", ex.getCause());
                out.writeObject(ex.getCause());
            } else {
                log.error("Remote request failed:", ex);
                out.writeObject(ex);
            }
        }
    }
}

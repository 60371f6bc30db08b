/*
 * Builds, at run time, the bytecode of an interface that copies the public method signatures of
 * another interface and adds a call-context parameter in front of each one. createInterface asks
 * the shared class pool for an empty interface and has addInterfaceClass fill in the methods as
 * Javassist source text. It then compiles the class and returns the bytes. When debug logging is
 * on, it also writes the class file under the temp folder of the working directory.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.AIClassPool;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.common.DataType;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javassist.CtClass;
import javassist.CtMethod;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SRVInterfaceCreate {

    private static transient Log log = LogFactory
            .getLog(SRVInterfaceCreate.class);

    public SRVInterfaceCreate() {
    }

    public byte[] createInterface(String proxyName, Class interfaceClass)
            throws Exception {
        AIClassPool pool = AIClassLoader.getInstance().getAIClassPool();
        CtClass ctProxyClass = pool.makeInterface(proxyName);
        addInterfaceClass(ctProxyClass, interfaceClass);
        // Stops Javassist from pruning the class's internal data when it is written out, so that
        // in the debug branch the class can still be turned into bytecode after writeFile.
        ctProxyClass.stopPruning(true);
        if (log.isDebugEnabled()) {
            ctProxyClass.writeFile(System.getProperty("user.dir") + "/"
                    + ClassLoaderUtil.tmpDir);
        }

        byte code[] = ctProxyClass.toBytecode();
        return code;
    }

    public void addInterfaceClass(CtClass ctProxyClass, Class interfaceClass)
            throws Exception {
        createMethods(ctProxyClass, interfaceClass);
    }

    private static void createMethods(CtClass ctProxyClass, Class clazz)
            throws Exception {
        // getMethods returns every public method, so for an interface this includes the methods it
        // inherits from its superinterfaces.
        java.lang.reflect.Method[] methods = clazz.getMethods();
        for (int i = 0; i < methods.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(DataType.getModifyName(methods[i].getModifiers()) + " ");
            sb.append(DataType.getClassName(methods[i].getReturnType()) + " ");
            sb
                    .append(methods[i].getName() + "(");
            Class[] parameterClazz = methods[i].getParameterTypes();
            // every generated method takes the call context as its first parameter
            sb.append(SrvEjbObject.class.getName()).append(" srvParam");
            // The original parameters follow the context parameter as var0, var1 and so on; a
            // method taking (String, int) gets the list (SrvEjbObject srvParam, String var0, int
            // var1), with fully qualified type names.
            for (int j = 0; j < parameterClazz.length; j++) {
                sb
                        .append(",")
                        .append(
                                DataType.getClassName(parameterClazz[j]) + " ")
                        .append("var" + j);
            }
            sb.append(")");
            //exception
            Class[] exceptionClazz = methods[i].getExceptionTypes();
            // RemoteException is always declared first, and any declared exception whose name ends
            // in "RemoteException" is skipped, so it is not listed twice.
            sb.append("throws ").append(RemoteException.class.getName());
            if (exceptionClazz != null && exceptionClazz.length != 0) {
                for (int j = 0; j < exceptionClazz.length; j++) {
                    if (!exceptionClazz[j].getName().endsWith("RemoteException")) {
                        sb.append(",").append(exceptionClazz[j].getName());
                    }
                }
            }
            // Ending the signature with a semicolon and no body makes CtMethod.make compile it as
            // an abstract interface method.
            sb.append(";\n\n");
            CtMethod ctMethod = CtMethod.make(sb.toString(), ctProxyClass);
            ctProxyClass.addMethod(ctMethod);
        }
    }
}

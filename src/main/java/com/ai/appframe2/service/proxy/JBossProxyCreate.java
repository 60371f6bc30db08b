/*
 * Generates Java source text for a proxy class that forwards each service method over JBoss
 * Remoting. getInterfaces, getFields and getInterfaceMethods extend what the base creator produces
 * with the JBossProxy interface, a contextName field and its getter and setter, and fillMethodBody
 * writes each method's body. The generated body packs the call into a RemoteCallDefine, opens a
 * Client on an InvokerLocator built from contextName, invokes it, disconnects and casts the
 * response into resultReal. Generated methods therefore need setContextName to have been called
 * with a locator string before they run.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.DataType;

import java.lang.reflect.Method;

import org.jboss.remoting.Client;
import org.jboss.remoting.InvokerLocator;

/**
 * 创建通过JBoss Remoting远程调用的代理
 */
public class JBossProxyCreate extends BaseProxyCreate {

    /**
     * 返回该代理类实现的接口字符串
     * @param interfaceClass
     */
    public String getInterfaces(Class interfaceClass) {
        // Yields a comma-separated interface list: for a service interface com.x.IOrder the result
        // is com.ai.appframe2.service.proxy.JBossProxy,com.x.IOrder.
        return new StringBuilder().append(JBossProxy.class.getName()).append(",").append(interfaceClass.getName()).toString();
    }

    /**
     * 该代理类需要定义的域，返回成员变量字符串
     */
    public String getFields(Class interfaceClass, String packageName, String proxyClassName,
                            Class serviceInterface)
        throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(super.getFields(interfaceClass, packageName, proxyClassName, serviceInterface))
            .append("protected String contextName = null;");
        return sb.toString();
    }
    
    public String getInterfaceMethods(Class interfaceClass,String packageName,String proxyClassName,Class serviceInterface)throws Exception{
        StringBuffer sb = new StringBuffer();
        sb.append(super.getInterfaceMethods(interfaceClass, packageName, proxyClassName, serviceInterface));
        // The getter and setter let the caller supply the locator string that every generated
        // method reads on each call.
        sb.append("public String getContextName(){return this.contextName;}\n");
        sb.append("public void setContextName(String aContextName){this.contextName =aContextName;}\n");
        return sb.toString();
    }

    /**
     * 填充方法体：生成通过JBoss Remoting远程调用服务并转换返回值的代码
     */
    public void fillMethodBody(StringBuffer sb, Method method,
                               String parameterClassStr,
                               String parameterObjectStr,Class serviceInterface) throws Exception {

        Class parameterClazz[] = method.getParameterTypes();
        sb.append("\n")
            .append(RemoteCallDefine.class.getName())
            .append(" define = new ")
            .append(RemoteCallDefine.class.getName())
            .append("();\n");
        
        // The class name is not a literal, because the generated code calls getServiceName() on
        // the proxy at run time.
        sb 
            .append(" define.setClassName(")
            .append("getServiceName()")
            .append("); \n");
        
        sb 
            .append(" define.setMethodName(")
            .append("\"")
            .append(method.getName())
            .append("\"")
            .append("); \n");
        // With no parameters, the caller-built lists are not used and empty arrays are written
        // directly. Otherwise both lists are pasted into array initializers, so their entries must
        // match in count and order.
        if(parameterClazz.length ==0){
            sb.append(" define.setParameterClassNames(new String[0]);\n");
            sb.append(" define.setParameterObjects(new Object[0]);\n");
        }else{
            sb.append(" define.setParameterClassNames(new String[]{").append(parameterClassStr).append("});\n");
            sb.append(" define.setParameterObjects(new Object[]{").append(parameterObjectStr).append("});\n");
        }
        
        sb.append("\n");
        // A fresh locator and client are built for each call, so no connection is shared between
        // calls.
        sb
            .append(InvokerLocator.class.getName())
            .append(" locator = new ")
            .append(InvokerLocator.class.getName())
            .append("(contextName);\r\n");
        sb.append(Client.class.getName())
            .append(" remotingClient = new ")
            .append(Client.class.getName())
            .append("(locator);\r\n");
        // Disconnect is generated in a finally block, so it runs whether invoke returns or throws.
        sb.append("Object response = null;\r\n");
        // connect runs before the try, so disconnect is reached only once connect has returned.
        sb.append("remotingClient.connect();\r\n");
        sb.append("try{\r\n");
        sb.append("response = remotingClient.invoke(define);\r\n"); 
        sb.append("}finally{\r\n");
        sb.append("remotingClient.disconnect();\r\n");
        sb.append("}\r\n");
        if (!method.getReturnType().equals(void.class)) {
            // Primitive results come back boxed, so the response is cast to the object type that
            // DataType names and unwrapped with the method it names.
            if (method.getReturnType().isPrimitive()) {
                sb
                    .append(" resultReal = ((")
                    .append(DataType.getJavaObjectType(DataType.
                                                       getClassName(method.getReturnType()))).
                    append(")")
                    .append("response).").
                    append(DataType.getToSimpleDataTypeFunction(DataType.
                                                                getClassName(method.
                                                                             getReturnType()))).
                    append("();")
                    .append("\n");
            } else {
                sb.append(" resultReal = (")
                    .append(DataType.getClassName(method.getReturnType()))
                    .append(")response;")
                    .append("\n");
            }
        }


    }


}

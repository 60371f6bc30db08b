/*
 * Supplies the servlet-specific parts of the generated proxy source to BaseProxyCreate. The proxy
 * also implements ServletProxy and gets a contextName field with a getter and a setter. Each
 * interface method's body puts the method name and its arguments into a RemoteCallDefine and sends
 * it through ServiceServletClient. Every string returned here is Java source text, so it must stay
 * valid once the base class adds it to the proxy class.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.DataType;

import java.lang.reflect.Method;

public class ServletProxyCreate extends BaseProxyCreate {
    public ServletProxyCreate() {

    }

    public String getInterfaces(Class interfaceClass) {
        // The base class receives the interfaces as one comma-separated list.
        return ServletProxy.class.getName() + "," + interfaceClass.getName();
    }
    public String getFields(Class interfaceClass,String packageName,String proxyClassName,Class serviceInterface) throws Exception{
        StringBuffer sb = new StringBuffer();
        sb.append( super.getFields(interfaceClass,packageName,proxyClassName,serviceInterface));
        // contextName starts as null, so until setContextName is called, every call resolves its
        // web context through the service factory.
        sb.append("protected String contextName = null;");
        return sb.toString();
    }
    public String getInterfaceMethods(Class interfaceClass,String packageName,String proxyClassName,Class serviceInterface) throws Exception{
        StringBuffer sb = new StringBuffer();
        sb.append(super.getInterfaceMethods(interfaceClass,packageName,proxyClassName,serviceInterface));
        sb.append("public String getContextName(){return this.contextName;}\n");
        sb.append("public void setContextName(String aContextName){this.contextName =aContextName;}\n");
        return sb.toString();
    }
    /**
     * parameterClassStr and parameterObjectStr are ready-made, comma-separated source fragments
     * that go inside array initializers. The generated code assigns to resultReal without
     * declaring it, so the surrounding method source must declare that variable whenever the
     * method returns a value.
     */
    public void fillMethodBody(StringBuffer sb ,Method method,String parameterClassStr,String parameterObjectStr,Class serviceInterface) throws Exception{
        Class[] parameterClazz = method.getParameterTypes();
        sb.append("\n").append(RemoteCallDefine.class.getName()).append(" define = new ").append(RemoteCallDefine.class.getName()).append("();\n");
        sb.append(" define.setClassName(getServiceName()); \n");
        sb.append(" define.setMethodName(\"" + method.getName() + "\"); \n");
        // A method with no parameters gets explicit empty arrays, so no initializer is generated
        // from empty fragments.
        if (parameterClazz.length == 0) {
            sb.append(" define.setParameterClassNames(new String[0]);\n");
            sb.append(" define.setParameterObjects(new Object[0]);\n");
        } else {
            sb.append(" define.setParameterClassNames(new String[]{" +
                      parameterClassStr + "});\n");
            sb.append(" define.setParameterObjects(new Object[]{" +
                      parameterObjectStr + "});\n");
        }

        sb.append("\n").append(ServiceServletClient.class.getName()).append(".execute(define,contextName);\n");
        sb.append("if(define.getError() != null){\n");
        sb.append(" throw define.getError();\n");
        sb.append(" }\n");
        if (!method.getReturnType().equals(void.class)) {
            // A primitive result comes back boxed, so the generated line casts it to the wrapper
            // type that DataType names and calls the conversion method that DataType gives for
            // that primitive.
            if (method.getReturnType().isPrimitive()) {
                sb.append(" resultReal = ((" +
                           DataType.getJavaObjectType(DataType.getClassName(method.getReturnType())) +
                          ")" + "define.getReturnObject())." +
                          DataType.getToSimpleDataTypeFunction(
                                  DataType.getClassName(method.getReturnType())) + "();").
                        append("\n");
            } else {
                // A reference result is cast directly to the declared return type.
                sb.append(" resultReal = (" +
                          DataType.getClassName(method.getReturnType()) +
                          ")define.getReturnObject();").
                        append("\n");
            }
        }
    }
}

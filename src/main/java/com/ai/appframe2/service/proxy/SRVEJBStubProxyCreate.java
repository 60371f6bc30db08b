/*
 * Generates source for a proxy that holds a service implementation in _impl and forwards each
 * method to it. The proxy implements AOPProxy and the service interface, and getTargetObject and
 * setTargetObject expose _impl, casting it on set. Each method body starts with fixed text
 * rendered from a Velocity template, then calls the same method on _impl with srvParam followed by
 * var0 to varN-1.
 */
package com.ai.appframe2.service.proxy;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;

/**
 * SRV对ejb服务的远程访问代理类创建
 * 
 */
public class SRVEJBStubProxyCreate extends BaseProxyCreate {
    /**
     * Holds the rendered template text, shared by every instance and filled on the first
     * fillMethodBody call.
     */
    private static String EJB_BEFORE_METHOD_BODY =null;
    //远程ejb访问方法体的velocity模板
    private static String EJBSTUB_METHOD_BEFORE_BODY = "template/ServiceEjbStubMethodBody.vm";

    public SRVEJBStubProxyCreate() {
    }

    /**
     * 返回该代理类实现的接口字符串
     * @param interfaceClass
     */
    public String getInterfaces(Class interfaceClass) {
        return new StringBuilder().append(AOPProxy.class.getName()).append(",")
            .append(interfaceClass.getName()).toString();
    }

    /**
     * 该aop代理类需要定义的域，返回成员变量字符串 
     */
    public String getFields(Class interfaceClass, String packageName,
                            String proxyClassName, Class serviceInterface)
        throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(super.getFields(interfaceClass,packageName, proxyClassName,serviceInterface));
        sb.append("protected ").append(serviceInterface.getName()).append(" _impl = null;");
        return sb.toString();
    }
    
    public String getInterfaceMethods(Class interfaceClass,String packageName,String proxyClassName,Class serviceInterface)throws Exception{
        StringBuffer sb = new StringBuffer();
        sb.append(super.getInterfaceMethods(interfaceClass, packageName, proxyClassName, serviceInterface));
        sb.append("public Object getTargetObject(){\n return _impl ; \n}\n");
        // The setter casts to the service interface, so an object of another type fails with
        // ClassCastException when it is set, not when a method is called.
        sb.append("public void setTargetObject(Object obj){\n  _impl =(")
            .append(serviceInterface.getName()).append(")obj; \n}");
        return sb.toString();
    }


    /**
     * 填充方法体：先加入模板生成的代码，再调用_impl上的同名方法
     */
    public void fillMethodBody(StringBuffer sb, Method method,
                               String parameterClassStr,
                               String parameterObjectStr,Class serviceInterface) throws Exception {

        // The first use initializes Velocity with a classpath resource loader and renders the
        // template in GBK; later calls reuse the cached text.
        if(EJB_BEFORE_METHOD_BODY ==null){
            Properties p = new Properties();
            p.put("resource.loader", "class");
            p.put("class.resource.loader.class",
                  "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            Velocity.init(p);

            StringWriter sw = new StringWriter();
            Template template = Velocity.getTemplate(EJBSTUB_METHOD_BEFORE_BODY, "GBK");
            // No context is given, so the rendered text is the same for every method.
            template.merge(null, sw);
            sw.flush();
            EJB_BEFORE_METHOD_BODY = sw.getBuffer().toString();
            sw.close();            
        }
        sb.append(EJB_BEFORE_METHOD_BODY);

        Class parameterClazz[] = method.getParameterTypes();
        if (method.getReturnType().equals(void.class))
            sb.append("_impl.").append(method.getName()).append("(");
        else
            sb.append(" resultReal = _impl.").append(method.getName()).append("(");
        // srvParam is not declared in this method, so the template text or the surrounding
        // generated code must provide it. For example, a method m with two parameters yields
        // _impl.m(srvParam,var0,var1).
        sb.append("srvParam");
        for (int j = 0; j < parameterClazz.length; j++) {
            sb.append(",");
            sb.append("var").append(j);
        }
        sb.append(");\n");
    }
}

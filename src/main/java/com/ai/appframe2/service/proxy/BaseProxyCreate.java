/*
 * Generates Java source for a service proxy class from an interface with two Velocity templates,
 * then compiles the source to bytes or writes it to a file. createProxyClass first asks
 * ClassLoaderUtil for existing bytes and generates source only when there are none. getProxySource
 * fills the class template from overridable hooks and appends one block per interface method, each
 * produced by filling the method template in getProxyMethodSource. Subclasses must implement
 * getInterfaces and must override fillMethodBody, whose default throws. Both templates are loaded
 * once into static fields shared by all instances.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.service.ServiceModuleDefine;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public abstract class BaseProxyCreate {
    /**
     * Read once at construction. When true, route data from the method definition is passed to the
     * method template.
     */
    private boolean isMultCenter =false;//是否多中心数据模式

    public BaseProxyCreate() {
        this.isMultCenter = CenterFactory.isMultCenter();
    }
    /**
     * 返回代理的类的公共类型
     * @return
     */
    public String getProxyType() {
        return BaseProxy.class.getName();

    }
    /**
     * 根据类信息生成代理类的二进制代码，如果代码需要保存，可以通过writeJavaFile方法写到源码文件
     * @param proxyName 生成代理类的包名和类名
     * @param interfaceClass 接口类
     * @param define 服务定义信息
     * @return
     * @throws Exception
     */
    public byte[] createProxyClass(String proxyName, Class interfaceClass,ServiceModuleDefine.ServicItemDefine define)
            throws Exception {
        // Passes a null service interface through to the hooks.
        return createProxyClass(proxyName, interfaceClass, null,define);
    }

    /**
     * 根据类信息生成代理类的二进制代码
     * @param proxyName 生成代理类的包名和类名
     * @param interfaceClass 接口类
     * @param serviceInterface 服务的接口类
     * @param define 服务定义信息
     * @return
     * @throws Exception
     */
    public byte[] createProxyClass(String proxyName, Class interfaceClass,Class serviceInterface,ServiceModuleDefine.ServicItemDefine define)
            throws Exception {
        // Bytes that already exist for proxyName are returned as they are, without building source
        // or reading define.
        byte[] value = ClassLoaderUtil.getClassByte(proxyName);
        if (value != null)
            return value;
        String source = getProxySource(interfaceClass, proxyName, serviceInterface,define);
        return ClassLoaderUtil.complieJavaCode(proxyName, source);
    }

    /**
     * 根据类信息生成代理类的源代码，然后把它写到源码文件
     * @param proxyName
     * @param interfaceClass
     * @param serviceInterface
     * @param define
     * @throws Exception
     */
    public void createJavaFile(String proxyName, Class interfaceClass,Class serviceInterface,
                              ServiceModuleDefine.ServicItemDefine define) throws
            Exception {
        String source = getProxySource(interfaceClass, proxyName, serviceInterface,define);
        ClassLoaderUtil.writeJavaFile(proxyName, source);
    }


    /**
     * 根据类信息生成代理类的源代码
     * @param interfaceClass 接口类
     * @param proxyName 代理类名
     * @return
     * @throws Exception
     */
    public String getProxySource(Class interfaceClass, String proxyName,ServiceModuleDefine.ServicItemDefine define) throws Exception {
        return this.getProxySource(interfaceClass, proxyName, null,define);
    }

    /**
     * 根据类信息生成代理类的源代码
     * @param interfaceClass 接口类
     * @param proxyName 代理类名
     * @param serviceInterface 服务的接口类
     * @param define
     * @return
     * @throws Exception
     */
    public String getProxySource(Class interfaceClass, String proxyName,Class serviceInterface,ServiceModuleDefine.ServicItemDefine define) throws Exception {
        VelocityContext context = new VelocityContext();

        String vmPackage = "";//包名
        String vmClassName = proxyName;
        // For example, "com.a.FooProxy" gives "package com.a;" and "FooProxy"; a name with no dot
        // keeps an empty package and is used whole as the class name.
        int index = proxyName.lastIndexOf(".");
        if (index > 0) {
            vmPackage = "package " + proxyName.substring(0, index) + ";";
            vmClassName = proxyName.substring(index + 1);
        }
        context.put("VM_PACKAGE", vmPackage);
        context.put("VM_CLASS_NAME", vmClassName);

        context.put("VM_SUPER_CLASS", geSuperClass(interfaceClass));
        context.put("VM_INTERFACES", getInterfaces(interfaceClass));

        context.put("VM_INTERFACE_NAME", interfaceClass.getName());

        // packageName here receives the full "package ...;" statement, not the bare package name.
        context.put("VM_FIELDS", getFields(interfaceClass, vmPackage, vmClassName, serviceInterface));
        context.put("VM_METHODS", getInterfaceMethods(interfaceClass, vmPackage, vmClassName, serviceInterface));

        //取得接口查询方法的源码
        Method[] methods = interfaceClass.getMethods();

        StringBuffer sb = new StringBuffer();
        // getMethods includes public methods inherited from superinterfaces. The blocks are
        // concatenated in reflection's order, which is not fixed.
        for (int i = 0; i < methods.length; i++) {
            String methodString = getProxyMethodSource(methods[i], define,serviceInterface);
            sb.append(methodString);
        }
        context.put("VM_INTERFACE_METHODS", sb.toString());

        String body = "";
        StringWriter sw = null;
        BufferedWriter writer = null;
        try {
            sw = new StringWriter();
            writer = new BufferedWriter(sw);
            getClassTemplate().merge(context, writer);
            writer.flush();
            body = sw.getBuffer().toString();
        }
        finally {
            // The BufferedWriter is closed first so its close runs before the StringWriter
            // underneath it is closed.
            if (writer != null)
                writer.close();
            if (sw != null)
                sw.close();
        }
        return body;
    }

    /**
     * Gives an empty VM_SUPER_CLASS unless a subclass overrides it.
     */
    public String geSuperClass(Class interfaceClass){
        return "";
    }

    public abstract String getInterfaces(Class interfaceClass);

    /**
     * 获得类的成员变量
     * @param interfaceClass
     * @param packageName
     * @param proxyClassName
     * @param serviceInterface
     * @return
     * @throws Exception
     */
    public String getFields(Class interfaceClass, String packageName,
                            String proxyClassName, Class serviceInterface) throws Exception {
        // With the default canUnion this emits "protected boolean canUnion = false;\n"; subclasses
        // append their own fields after it.
        return "protected boolean canUnion = " + canUnion() + ";\n";
    }
    public boolean canUnion(){
        return false;
    }

    public String getInterfaceMethods(Class interfaceClass, String packageName, String proxyClassName, Class serviceInterface) throws Exception {
        return "";
    }
    /**
     * 获得接口查询方法的源码
     * @param method
     * @param define
     * @param serviceInterface
     * @return
     * @throws Exception
     */
    public String getProxyMethodSource(Method method, ServiceModuleDefine.ServicItemDefine define,Class
                                       serviceInterface) throws Exception {
        VelocityContext context = new VelocityContext();

        // 方法描述
        String vmMethodModify = DataType.getModifyName(method.getModifiers());

        // The result is used for the declared return type and, later, for the resultReal
        // declaration.
        String vmReturnType = DataType.getClassName(method.getReturnType());
        String vmMethodName = method.getName();
        Class[] parameterClazz = method.getParameterTypes();
        List vmParamList = new ArrayList();
        for (int j = 0; j < parameterClazz.length; j++) {
            vmParamList.add(DataType.getClassName(parameterClazz[j]));
        }


        Class[] exceptionClazz = method.getExceptionTypes();
        // The exceptions are sorted in place before their names are collected, so the throws list
        // follows that order. vmHasThrowable is set only when Throwable itself is declared.
        ClassLoaderUtil.sortExceptions(exceptionClazz);

        List vmExceptions = new ArrayList();
        boolean vmHasThrowable = false;
        if (exceptionClazz != null && exceptionClazz.length != 0) {
            for (int j = 0; j < exceptionClazz.length; j++){
                if (exceptionClazz[j].equals(Throwable.class)){
                    vmHasThrowable = true;
                }
                vmExceptions.add(exceptionClazz[j].getName());
            }
        }


        StringBuffer tmp = new StringBuffer();
        // Output of the beforeMethodBody hook; the base version writes nothing.
        beforeMethodBody(tmp,method);
        String vmBeforeMethod = tmp.toString();
        tmp = new StringBuffer();

        String parameterClassStr = "";
        String parameterObjectStr = "";
        // Parameters are named var0, var1, and so on. Primitives are boxed into their wrapper
        // types and objects are passed as they are. For two object parameters this builds
        // "var0,var1" and "args[0] = var0;\nargs[1] = var1;\n".
        for (int j = 0; j < parameterClazz.length; j++) {
            if (j > 0) {
                parameterClassStr += ",";
                parameterObjectStr += ",";
            }
            parameterClassStr += "\"" + DataType.getClassName(parameterClazz[j]) + "\"";
            if (parameterClazz[j].isPrimitive())
                parameterObjectStr += " new " + DataType.getJavaObjectType(DataType.getClassName(parameterClazz[j])) + "(var" + j + ")";
            else
                parameterObjectStr += "var" + j;
            //给args赋值
            tmp.append("args[" + j + "] = ");
            if (parameterClazz[j].isPrimitive())
                tmp.append("new "+DataType.getPrimitiveClass(parameterClazz[j]).getName()+"(var" + j+")");
            else
                tmp.append("var" + j);
            tmp.append(";\n");
        }


        String vmArgs = tmp.toString();

        // The same code is used for VM_METHOD_HASHCODE and in the cache map name.
        int vmMethodHashCode = getMethodHashCode(method);
        String vmResultReal = "";
        if (!method.getReturnType().equals(void.class)) {
            // Declares "resultReal", which fillMethodBody implementations assign to.
            vmResultReal = DataType.getClassName(method.getReturnType()) + " resultReal;";
        }

        // define is dereferenced here, so a null define fails as soon as the interface has any
        // method.
        ServiceModuleDefine.ServiceMethod defineMethod =  define.getServiceMethod(method);

        boolean vmIsVoid = method.getReturnType().equals(void.class);
        boolean vmIsCache = false;
        String vmCacheMap = "";
        boolean vmIsPrimitive = method.getReturnType().isPrimitive();
        String vmNullValue = "null";
        String vmPrimitiveClass = "";
        String vmToSimpleFunc =DataType.getToSimpleDataTypeFunction(method.getReturnType());

        // Caching needs all three conditions: the method has a definition, the service impl
        // definition enables caching, and the method is flagged for caching.
        if (defineMethod != null && define.getUseServicImplDefine().isCache() && defineMethod.isIsCache()){
            vmIsCache = true;
            vmCacheMap = getCacheMapName(method);
        }

        // Reflection treats void as primitive, so the !vmIsVoid guard keeps "null" as the null
        // value for void methods.
        if (method.getReturnType().isPrimitive() ) {
            if (!vmIsVoid)
                vmNullValue= DataType.getNullValueString(method.getReturnType());

            vmPrimitiveClass = DataType.getPrimitiveClass(method.getReturnType()).getName();
        }

        String vmRouteType = "";
        String vmRouteValueType = "";   //路由参数类型
        String vmRouteParam ="null";  //路由参数
        if( isMultCenter && defineMethod!=null ){
               vmRouteType = defineMethod.getRouteType();
               vmRouteValueType = defineMethod.getRouteValueType();
               // A route parameter of 1, for example, gives "var1", the generated name of the
               // second parameter.
               vmRouteParam = "var"+defineMethod.getRouteParameter();
        }
        // The checks run in order and at most one flag is set: array first, then Map, then List.
        // isAssignableFrom is true for Map or List itself and for their supertypes such as Object,
        // but not for implementations such as HashMap.
        boolean vmIsComponentPrimitive = false;
        boolean vmIsReturnArray = false;
        boolean vmIsReturnMap = false;
        boolean vmIsReturnList = false;

        if (method.getReturnType().isArray()){
            vmIsReturnArray = true;
            // The component type is unwrapped fully, so int[][] gives int; a primitive component
            // replaces vmPrimitiveClass with its wrapper class name.
            Class comType = getComponentType(method.getReturnType());
            vmIsComponentPrimitive = comType.isPrimitive();
            if (vmIsComponentPrimitive){
                vmPrimitiveClass = DataType.getPrimitiveClass(comType).getName();
            }
        }
        else if (method.getReturnType().isAssignableFrom(Map.class))
            vmIsReturnMap = true;
        else if (method.getReturnType().isAssignableFrom(List.class))
            vmIsReturnList = true;





        String vmMethodBody = "";
        tmp = new StringBuffer();
        // Subclasses supply the method body here; the base version throws.
        fillMethodBody(tmp,method,parameterClassStr,parameterObjectStr,serviceInterface);
        vmMethodBody = tmp.toString();


        context.put("VM_METHOD_MODIFY", vmMethodModify);
        context.put("VM_PARAMS", vmParamList);
        context.put("VM_METHOD_NAME", vmMethodName);
        context.put("VM_ARGS", vmArgs);
        context.put("VM_METHOD_HASHCODE", new Integer(vmMethodHashCode));
        context.put("VM_BEFORE_METHOD", vmBeforeMethod);


        context.put("VM_RESULT_REAL", vmResultReal);

        context.put("VM_IS_VOID", new Boolean(vmIsVoid));
        context.put("VM_IS_CACHE", new Boolean(vmIsCache));
        context.put("VM_CACHE_MAP", vmCacheMap);
        context.put("VM_IS_PRIMITIVE", new Boolean(vmIsPrimitive));
        context.put("VM_NULL_VALUE", vmNullValue);
        context.put("VM_PRIMITIVE_CLASS", vmPrimitiveClass);
        context.put("VM_TO_SIMPLE_FUNC",vmToSimpleFunc);

        context.put("VM_RETURN_TYPE", vmReturnType);
        context.put("VM_ROUTE_TYPE", vmRouteType);
        context.put("VM_ROUTE_VALUE_TYPE", vmRouteValueType);
        context.put("VM_ROUTE_PARAM", vmRouteParam);
        context.put("VM_METHOD_BODY", vmMethodBody);

        context.put("VM_EXCEPTIONS", vmExceptions);
        context.put("VM_HAS_THROWABLE", new Boolean(vmHasThrowable));

        context.put("VM_IS_RETURN_ARRAY", new Boolean(vmIsReturnArray));

        context.put("VM_RETURN_MAP", new Boolean(vmIsReturnMap));

        context.put("VM_RETURN_LIST", new Boolean(vmIsReturnList));
        context.put("VM_IS_COMPONENT_PRIMITIVE", new Boolean(vmIsComponentPrimitive));

        String body = "";
        StringWriter sw = null;
        BufferedWriter writer = null;
        try {
            sw = new StringWriter();
            writer = new BufferedWriter(sw);
            // The merged method text is returned to getProxySource, which concatenates it into
            // VM_INTERFACE_METHODS.
            getMethodTemplate().merge(context, writer);
            writer.flush();
            body = sw.getBuffer().toString();
        }
        finally {
            if (writer != null)
                writer.close();
            if (sw != null)
                sw.close();
        }
        return body;
    }




    //////////////////////velocity的模版////////////////////////
    //代理类的模版
    public final static String VM_FILE_SERVICE_PROXY =
            "template/ClassProxyTemplate.vm";
    //服务方法的模版
    public final static String VM_FILE_SERVICE_METHOD =
            "template/ServiceProxyTemplate.vm";

    protected static Template SERVICE_METHOD_TEMPLATE = null;
    protected static Template SERVICE_PROXY_TEMPLATE = null;

    public static Template getMethodTemplate() throws Exception {

        // The first call initialises Velocity and loads the template; later calls reuse the static
        // field.
        if (SERVICE_METHOD_TEMPLATE != null)
            return SERVICE_METHOD_TEMPLATE;

        Properties p = new Properties();
        p.put("resource.loader", "class");
        p.put("class.resource.loader.class",
                ClasspathResourceLoader.class.getName());
        // The class-path loader finds the template as a class-path resource, and the file is read
        // as GBK.
        Velocity.init(p);
        SERVICE_METHOD_TEMPLATE = Velocity.getTemplate(VM_FILE_SERVICE_METHOD, "GBK");
        return SERVICE_METHOD_TEMPLATE;
    }

    public static Template getClassTemplate() throws Exception {

        if (SERVICE_PROXY_TEMPLATE != null)
            return SERVICE_PROXY_TEMPLATE;

        Properties p = new Properties();
        p.put("resource.loader", "class");
        p.put("class.resource.loader.class",
                ClasspathResourceLoader.class.getName());
        Velocity.init(p);
        SERVICE_PROXY_TEMPLATE = Velocity.getTemplate(VM_FILE_SERVICE_PROXY, "GBK");
        return SERVICE_PROXY_TEMPLATE;
    }

    //////////////////// 公用的方法///////////////////
    /**
     * 得到方法的hashcode
     * @param m
     * @return
     */
    public static int getMethodHashCode(Method m) {
        Class[] pList = m.getParameterTypes();
        // Each parameter type's hash is XORed into Method.hashCode, so repeated types cancel:
        // m(String,String) gives just m.hashCode(). Math.abs makes the result non-negative except
        // for Integer.MIN_VALUE, which it returns unchanged.
        int code = m.hashCode();
        for (int i = 0; i < pList.length; i++) {
            code = code ^ pList[i].hashCode();
        }
        return Math.abs(code);

    }

    /**
     * 得到方法的表示方式 如  m(int,int)
     * @param className
     * @param m
     * @return
     */
    public static String getMethodStatement(String className, Method m) {
        // For example, className "Svc" and m(int,String) give "Svc.m(int,java.lang.String)".
        StringBuffer buffer = new StringBuffer();
        buffer.append(className).append(".").append(m.getName());
        Class[] pList = m.getParameterTypes();
        buffer.append("(");
        for (int i = 0; i < pList.length; i++) {
            if (i > 0)
                buffer.append(",");
            buffer.append(pList[i].getName());
        }
        buffer.append(")");
        return buffer.toString();
    }

    public String getCacheMapName(Method m){
        // Combines the method name with getMethodHashCode, so overloads with the same name still
        // get distinct names unless their codes collide.
        return "_resultMap_" + m.getName() + "_" + getMethodHashCode(m);
    }
    //////////////////////交给其它类完成的方法///////////////////////
    public void fillMethodBody(StringBuffer sb, Method method, String parameterClassStr,
                               String parameterObjectStr, Class serviceInterface) throws
            Exception {
        // The default throws a RuntimeException carrying a localized message, so every concrete
        // creator must override this.
        String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",
                new String[]{"fillMethodBody"});
        throw new RuntimeException(msg);
    }

    /**
     * 整理方法体，将方法的前部分做处理
     * @param sb
     * @param method
     * @throws Exception
     */
    public void beforeMethodBody(StringBuffer sb, Method method) throws Exception {
    }

    public static Class getComponentType(Class clazz) throws Exception {
        Class tmp = clazz;
        // Strips every array level, so String[][] gives String, and a class that is not an array
        // is returned as it is.
        while (tmp.isArray()) {
            if (tmp.getComponentType() == null)
                break;
            tmp = tmp.getComponentType();

        }
        return tmp;

    }

}

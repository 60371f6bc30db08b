/*
 * Serializable carrier for one remote call. The caller fills in the class and method names,
 * parameter type names and values; the reply carries a return object or a throwable. Parameter and
 * return objects must themselves be serializable, or writing this object fails with
 * NotSerializableException.
 */
package com.ai.appframe2.service.proxy;

import java.io.Serializable;

/**
 * 一次远程服务调用的描述：服务名、方法名、参数类型和参数，以及返回值或异常
 */
public class RemoteCallDefine implements Serializable {
    private String className;
    private String methodName;
    /**
     * Parameter types are held as class names rather than Class objects.
     */
    private String[] parameterClassNames;
    private Object[] parameterObjects;
    private Object returnObject;
    /**
     * Throwable implements Serializable, so a failure from the call can travel back inside this
     * object.
     */
    private Throwable error;

    /**
     * Every field starts null until its setter is called.
     */
    public RemoteCallDefine() {
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String[] getParameterClassNames() {
        return parameterClassNames;
    }

    public void setParameterClassNames(String[] parameterClassNames) {
        this.parameterClassNames = parameterClassNames;
    }

    public Object[] getParameterObjects() {
        return parameterObjects;
    }

    public void setParameterObjects(Object[] parameterObjects) {
        this.parameterObjects = parameterObjects;
    }

    public Object getReturnObject() {
        return returnObject;
    }

    public void setReturnObject(Object returnObject) {
        this.returnObject = returnObject;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}

/*
 * Lets callers read or replace the object a generated proxy delegates to.
 */
package com.ai.appframe2.service.proxy;

/**
 * AOP方式动态生成的服务代理，调用转给目标对象
 */
public interface AOPProxy extends BaseProxy {
    public Object getTargetObject();

    public void setTargetObject(Object obj);
}

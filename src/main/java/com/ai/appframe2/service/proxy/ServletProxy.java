/*
 * Generated remote proxy whose target server is chosen by a settable context name.
 */
package com.ai.appframe2.service.proxy;

/**
 * 远程(Servlet)方式动态生成的服务代理，调用发往上下文名所指的服务器
 */
public interface ServletProxy extends BaseProxy {
    public String getContextName();

    public void setContextName(String contextName);
}

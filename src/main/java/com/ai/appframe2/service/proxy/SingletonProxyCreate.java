/*
 * Creates proxies exactly as AOPProxyCreate does, except that canUnion returns true.
 */
package com.ai.appframe2.service.proxy;

/**
 * 单例模式服务代理创建器
 */
public class SingletonProxyCreate extends AOPProxyCreate {


    public boolean canUnion() {
        return true;
    }
}
